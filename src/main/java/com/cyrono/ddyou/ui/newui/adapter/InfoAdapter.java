package com.cyrono.ddyou.ui.newui.adapter;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyrono.ddyou.R;
import com.cyrono.ddyou.ui.newui.bean.InfoMultiItem;

public class InfoAdapter extends BaseMultiItemQuickAdapter<InfoMultiItem, BaseViewHolder> {

    public InfoAdapter() {
        super(null);
        addItemType(2, R.layout.item_info_coupon);
        addItemType(3, R.layout.item_info_ad);
        addItemType(0, R.layout.item_info_news);
        addItemType(1, R.layout.item_info_video);
        addItemType(4, R.layout.empty_list_layout);
    }

    @Override
    protected void convert(BaseViewHolder helper, InfoMultiItem item) {
        switch (item.getItemType()) {
            case 0:
                bindNews(helper, item);
                break;
            case 1:
                bindVideo(helper, item);
                break;
            case 2:
                bindCoupon(helper, item);
                break;
            case 3:
                bindAd(helper, item);
                break;
        }
    }

    private void bindAd(BaseViewHolder helper, InfoMultiItem item) {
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
