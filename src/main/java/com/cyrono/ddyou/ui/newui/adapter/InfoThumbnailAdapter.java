/*
 * Binds a compact information row for each InfoBean: a coloured label, the title, and either a
 * video thumbnail or the first picture. A deadline line appears only for coupons. The item's type
 * string decides both the media area and whether the deadline shows.
 */
package com.cyrono.ddyou.ui.newui.adapter;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyrono.ddyou.R;
import com.cyrono.ddyou.ui.newui.bean.InfoListBean;
import com.cyrono.ddyou.ui.newui.bean.InfoMultiItem;
import com.cyrono.ddyou.utils.DateTimeUtil;
import com.cyrono.ddyou.utils.ImageUtil;
import com.thefinestartist.ytpa.enums.Quality;
import com.thefinestartist.ytpa.utils.YouTubeThumbnail;

/**
 *  资讯缩略图列表
 */
public class InfoThumbnailAdapter extends BaseQuickAdapter<InfoListBean.InfoBean, BaseViewHolder> {

    public InfoThumbnailAdapter() {
        super(R.layout.item_info_thumbnail);
    }

    @Override
    protected void convert(BaseViewHolder helper, InfoListBean.InfoBean item) {
        TextView label = helper.getView(R.id.item_label);
        label.setText(item.label);
        try {
            // A hash is prepended to the stored colour. Values that Color.parseColor rejects
            // throw, and the catch keeps the default background.
            label.setBackgroundColor(Color.parseColor("#" + item.color));
        } catch (Exception e) {
            //颜色格式无效时保持默认背景
        }
        helper.setText(R.id.item_title, item.title);
        ViewGroup videoLayout = helper.getView(R.id.video_layout);
        ImageView videoImg = helper.getView(R.id.video_img);
        ImageView itemImage = helper.getView(R.id.item_img);
        // Video rows hide the picture view. ImageUtil.getVideoId extracts an id from the video
        // link, and YouTubeThumbnail builds the high-quality thumbnail address that gets loaded.
        if (InfoMultiItem.VIDEO_TYPE.equals(item.type)) {
            videoLayout.setVisibility(View.VISIBLE);
            itemImage.setVisibility(View.GONE);
            String vid = ImageUtil.getVideoId(item.videoUrl);
            String videoUrl = YouTubeThumbnail.getUrlFromVideoId(vid, Quality.HIGH);
            ImageUtil.displayVideoImage(mContext, videoImg, videoUrl);
        } else {
            // Non-video rows load only the first picture, and only when there is one.
            if (item.imageList != null && item.imageList.size() > 0) {
                ImageUtil.displaySquareImage(mContext, itemImage, "https://app-server.example:8071/api/pic/" + item.imageList.get(0).informationImageUrl);
            }
            videoLayout.setVisibility(View.GONE);
            itemImage.setVisibility(View.VISIBLE);
        }
        TextView deadLine = helper.getView(R.id.dead_line);
        if (InfoMultiItem.COUPON_TYPE.equals(item.type)) {
            //优惠券显示截止时间
            deadLine.setVisibility(View.VISIBLE);
            // The deadline text is parsed to milliseconds and then reformatted by formatCouponTime
            // before the prefix is added.
            long unFormateTime = DateTimeUtil.unFormateTime(item.deadlineTime);
            String timeFormat = DateTimeUtil.formatCouponTime(unFormateTime);
            String couponTime = mContext.getString(R.string.coupon_time_pre) + timeFormat;
            deadLine.setText(couponTime);
        } else {
            // Hidden for every type other than coupons, so a recycled row does not keep a coupon
            // deadline.
            deadLine.setVisibility(View.GONE);
        }

    }
}
