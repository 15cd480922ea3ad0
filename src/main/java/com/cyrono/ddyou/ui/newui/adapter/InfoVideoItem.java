/*
 * Binds a video row with a coloured label, a title and a thumbnail. The thumbnail address is built
 * at high quality from the id taken out of the item's video link.
 */
package com.cyrono.ddyou.ui.newui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.cyrono.ddyou.R;
import com.cyrono.ddyou.ui.newui.bean.InfoMultiItem;
import com.cyrono.ddyou.utils.ImageUtil;
import com.thefinestartist.ytpa.enums.Quality;
import com.thefinestartist.ytpa.utils.YouTubeThumbnail;

public class InfoVideoItem {

    private final Context mContext;

    public InfoVideoItem(Context context) {
        mContext = context;
    }

    public void bind(BaseViewHolder helper, InfoMultiItem item) {
        TextView label = helper.getView(R.id.video_label);
        label.setText(item.mInfoBean.label);
        try {
            // A hash is prepended to the stored colour. Color.parseColor throws on invalid text,
            // and the catch leaves the default background.
            label.setBackgroundColor(Color.parseColor("#" + item.mInfoBean.color));
        } catch (Exception e) {
            //颜色格式无效时保持默认背景
        }
        helper.setText(R.id.video_title, item.mInfoBean.title);
        //显示视频图片
        String vid = ImageUtil.getVideoId(item.mInfoBean.videoUrl);
        String videoUrl = YouTubeThumbnail.getUrlFromVideoId(vid, Quality.HIGH);
        ImageView videoImg = helper.getView(R.id.video_img);
        ImageUtil.displayVideoImage(mContext, videoImg, videoUrl);
    }
}
