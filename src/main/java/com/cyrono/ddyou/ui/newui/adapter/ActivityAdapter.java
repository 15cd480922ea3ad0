/*
 * Binds each activity entry of a brand to a list item, loading its picture from the server picture
 * path and capping the image height.
 */
package com.cyrono.ddyou.ui.newui.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyrono.ddyou.R;
import com.cyrono.ddyou.ui.newui.bean.BrandListBean;
import com.cyrono.ddyou.utils.DimenUtil;
import com.cyrono.ddyou.utils.ImageUtil;
import com.shehuan.niv.NiceImageView;

public class ActivityAdapter extends BaseQuickAdapter<BrandListBean.BrandBean.ActivityBean, BaseViewHolder> {

    public ActivityAdapter() {
        super(R.layout.item_home_list);
    }

    @Override
    protected void convert(BaseViewHolder helper, BrandListBean.BrandBean.ActivityBean item) {
        NiceImageView imageView = helper.getView(R.id.item_img);
        ImageUtil.displayImage(mContext, imageView, "https://app-server.example:8071/api/pic/" + item.imageUrl);
        //计算image的宽高
        int innerWidth = DimenUtil.getScreenWidth(mContext) - DimenUtil.dp2px(mContext, 6) * 4 * 2;
        // innerWidth takes eight 6dp gaps off the screen width, and a third of it caps the height.
        // For example, with a 1080px screen and 6dp equal to 18px: 1080 - 144 = 936, and 936 / 3 =
        // 312px.
        int imageWidth = innerWidth / 3;
        imageView.setMaxHeight(imageWidth);
    }
}
