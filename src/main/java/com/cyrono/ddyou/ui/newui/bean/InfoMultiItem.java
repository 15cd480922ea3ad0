/*
 * Wraps an InfoBean so a multi-type adapter can ask it for a row type, which is worked out again
 * from the bean's type string on every call.
 */
package com.cyrono.ddyou.ui.newui.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class InfoMultiItem implements MultiItemEntity {

    public static final int INFO_NEWS_ITEM = 0;
    public static final int INFO_VIDEO_ITEM = 1;
    public static final int INFO_COUPON_ITEM = 2;
    public static final int INFO_AD_ITEM = 3;
    public static final int INFO_EMPTY_ITEM = 4;


    public static final String AD_TYPE = "ad";
    public static final String COUPON_TYPE = "coupon";
    public static final String EMPTY_TYPE = "empty";
    public static final String NEWS_TYPE = "news";
    public static final String VIDEO_TYPE = "video";

    /**
     * The bean is fixed at construction and must be non-null, because getItemType reads its type
     * field.
     */
    public final InfoListBean.InfoBean mInfoBean;

    public InfoMultiItem(InfoListBean.InfoBean infoBean) {
        mInfoBean = infoBean;
    }

    @Override
    public int getItemType() {
        String type = mInfoBean.type;
        // Switching on a String throws NullPointerException when type is null, so type must be
        // set. For example, "ad" gives INFO_AD_ITEM (3).
        switch (type) {
            case NEWS_TYPE:
                return INFO_NEWS_ITEM;
            case EMPTY_TYPE:
                return INFO_EMPTY_ITEM;
            case VIDEO_TYPE:
                return INFO_VIDEO_ITEM;
            case AD_TYPE:
                return INFO_AD_ITEM;
            case COUPON_TYPE:
                return INFO_COUPON_ITEM;
        }
        // Any unrecognized type string falls back to a news row.
        return INFO_NEWS_ITEM;
    }
}
