/*
 * Binds info list items into a multi-type list: the constructor registers one layout each for the
 * coupon, news and video row types. convert then picks a binder by InfoMultiItem.getItemType,
 * which is worked out from each item's type string.
 */
package com.cyrono.ddyou.ui.newui.adapter;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyrono.ddyou.R;
import com.cyrono.ddyou.ui.newui.bean.InfoMultiItem;

/**
 * 标签列表适配器
 */
public class LabelAdapter extends BaseMultiItemQuickAdapter<InfoMultiItem, BaseViewHolder> {

    /**
     * Each of the three item types has its own layout and binder.
     */
    public LabelAdapter() {
        // Passing null starts the adapter with an empty list, and items are supplied later through
        // the base adapter's data setters.
        super(null);
        addItemType(InfoMultiItem.INFO_COUPON_ITEM, R.layout.item_info_coupon);
        addItemType(InfoMultiItem.INFO_NEWS_ITEM, R.layout.item_info_news);
        addItemType(InfoMultiItem.INFO_VIDEO_ITEM, R.layout.item_info_video);
    }

    @Override
    protected void convert(BaseViewHolder helper, InfoMultiItem item) {
        int itemType = item.getItemType();
        switch (itemType) {
            case InfoMultiItem.INFO_COUPON_ITEM:
                bindCoupon(helper, item);
                break;
            case InfoMultiItem.INFO_NEWS_ITEM:
                // A new binder is built with the adapter's context on every bind call, so nothing
                // a binder holds carries over from one row to the next.
                new InfoNewsItem(mContext).bind(helper, item);
                break;
            case InfoMultiItem.INFO_VIDEO_ITEM:
                new InfoVideoItem(mContext).bind(helper, item);
                break;
        }
    }

    private void bindCoupon(BaseViewHolder helper, InfoMultiItem item) {
        InfoCouponItem infoCouponItem = new InfoCouponItem(mContext);
        infoCouponItem.bind(helper, item);
    }

}
