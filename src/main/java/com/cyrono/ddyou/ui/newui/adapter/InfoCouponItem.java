/*
 * Binds a coupon row: its first picture, title, deadline text, an overlay after expiry, and either
 * a grab icon or a star icon whose image depends on the coupon state. InfoAdapter creates it for
 * each bind with a context.
 */
package com.cyrono.ddyou.ui.newui.adapter;

import android.content.Context;
import android.text.format.DateUtils;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.cyrono.ddyou.R;
import com.cyrono.ddyou.ui.newui.bean.InfoMultiItem;
import com.cyrono.ddyou.utils.DateTimeUtil;
import com.cyrono.ddyou.utils.ImageUtil;

/**
 * 优惠券Item
 */
public class InfoCouponItem {
    final Context context;

    public InfoCouponItem(Context context) {
        this.context = context;
    }

    public void bind(BaseViewHolder helper, InfoMultiItem item) {
        ImageView iconImg = helper.getView(R.id.item_img);
        // Only the first picture of the list is used, and only when the list is non-empty.
        if (item.mInfoBean.imageList != null && item.mInfoBean.imageList.size() > 0) {
            ImageUtil.displaySquareImage(context, iconImg, "https://app-server.example:8071/api/pic/" + item.mInfoBean.imageList.get(0).informationImageUrl);
        }
        helper.setText(R.id.item_title, item.mInfoBean.title);
        String timeFormat = context.getString(R.string.coupon_time_pre) + item.mInfoBean.deadlineTime;
        helper.setText(R.id.item_time, timeFormat);
        //设定日期
        long time = DateTimeUtil.unFormateTime(item.mInfoBean.deadlineTime);
        // The overlay shows once more than a week has passed since the deadline. A deadline ten
        // days ago gives over true, three days ago gives false, and a future deadline gives a
        // negative difference and false.
        boolean over = System.currentTimeMillis() - time > DateUtils.WEEK_IN_MILLIS;
        if (over) {
            helper.setVisible(R.id.item_shape, true);
        } else {
            helper.setVisible(R.id.item_shape, false);
        }
        // Limited coupons show the grab icon in one of three states, checked in order: starred,
        // then remain, then used up. Other coupons show only the star icon, which reflects isStar.
        if(item.mInfoBean.limited){
            //是否限量优惠券
            helper.setVisible(R.id.item_grab, true);
            helper.setVisible(R.id.item_star, false);
            if (item.mInfoBean.isStar()) {
                helper.setImageResource(R.id.item_grab, R.mipmap.ic_grab_complete);
            } else if(item.mInfoBean.remain){
                helper.setImageResource(R.id.item_grab, R.mipmap.ic_coupon_to_have);
            } else {
                helper.setImageResource(R.id.item_grab, R.mipmap.ic_coupon_had);
            }

        }else{
            helper.setVisible(R.id.item_grab, false);
            helper.setVisible(R.id.item_star, true);
            if (item.mInfoBean.isStar()) {
                helper.setImageResource(R.id.item_star, R.mipmap.ic_coupon_star);
            } else {
                helper.setImageResource(R.id.item_star, R.mipmap.ic_coupon_unstar);
            }
        }

        // Both ids are registered on every row, whichever icon is visible, so the adapter's child
        // click listener receives taps on either one.
        helper.addOnClickListener(R.id.item_grab, R.id.item_star);
    }
}
