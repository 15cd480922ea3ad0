/*
 * Shows the information feed as a mixed list. The constructor maps each InfoMultiItem type to its
 * layout, and convert dispatches by type to a small binder object created for that one call. The
 * adapter starts with no data, and empty-type rows show their layout unchanged.
 */
package com.cyrono.ddyou.ui.newui.adapter;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyrono.ddyou.R;
import com.cyrono.ddyou.ui.newui.bean.InfoMultiItem;

public class InfoAdapter extends BaseMultiItemQuickAdapter<InfoMultiItem, BaseViewHolder> {

    public InfoAdapter() {
        super(null);
        addItemType(InfoMultiItem.INFO_COUPON_ITEM, R.layout.item_info_coupon);
        addItemType(InfoMultiItem.INFO_AD_ITEM, R.layout.item_info_ad);
        addItemType(InfoMultiItem.INFO_NEWS_ITEM, R.layout.item_info_news);
        addItemType(InfoMultiItem.INFO_VIDEO_ITEM, R.layout.item_info_video);
        addItemType(InfoMultiItem.INFO_EMPTY_ITEM, R.layout.empty_list_layout);
    }

    @Override
    protected void convert(BaseViewHolder helper, InfoMultiItem item) {
        // Item types other than the four listed get no binding, which includes INFO_EMPTY_ITEM.
        switch (item.getItemType()) {
            case InfoMultiItem.INFO_NEWS_ITEM:
                bindNews(helper, item);
                break;
            case InfoMultiItem.INFO_VIDEO_ITEM:
                bindVideo(helper, item);
                break;
            case InfoMultiItem.INFO_COUPON_ITEM:
                bindCoupon(helper, item);
                break;
            case InfoMultiItem.INFO_AD_ITEM:
                bindAd(helper, item);
                break;
        }
    }

    private void bindAd(BaseViewHolder helper, InfoMultiItem item) {
        // A new binder is made for each bind and holds only the context, so no state carries from
        // one row to the next.
        InfoAdItem adItem = new InfoAdItem(mContext);
        adItem.bind(helper, item);
    }

    private void bindVideo(BaseViewHolder helper, InfoMultiItem item) {
        InfoVideoItem videoItem = new InfoVideoItem(mContext);
        videoItem.bind(helper, item);
    }

    private void bindCoupon(BaseViewHolder helper, InfoMultiItem item) {
        InfoCouponItem couponItem = new InfoCouponItem(mContext);
        couponItem.bind(helper, item);
    }

    private void bindNews(BaseViewHolder helper, InfoMultiItem item) {
        InfoNewsItem newsItem = new InfoNewsItem(mContext);
        newsItem.bind(helper, item);
    }

}
