/*
 * Fills one video news item in a list with its label, title, text, optional comment, YouTube
 * thumbnail and optional link, and lets the user claim points for viewing it. init must run first
 * to find the views and attach one shared click listener. bind then stores the item in mInfo,
 * which the click handlers read later. Each bind asks the server whether the points were already
 * claimed. If they were not, the claim button appears disabled, counts down for five seconds and
 * then becomes tappable. A successful claim hides it again.
 */
package com.cyrono.ddyou.ui.newui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubePlayer;
import com.cyrono.ddyou.R;
import com.cyrono.ddyou.common.AppConfig;
import com.cyrono.ddyou.entity.IntegralStateEntity;
import com.cyrono.ddyou.ui.newui.bean.InfoListBean;
import com.cyrono.ddyou.ui.newui.bean.InfoMultiItem;
import com.cyrono.ddyou.ui.newui.controller.HttpAction;
import com.cyrono.ddyou.utils.ImageUtil;
import com.cyrono.ddyou.utils.LogUtil;
import com.cyrono.ddyou.utils.NetworkUtil;
import com.thefinestartist.ytpa.YouTubePlayerActivity;
import com.thefinestartist.ytpa.enums.Orientation;
import com.thefinestartist.ytpa.enums.Quality;
import com.thefinestartist.ytpa.utils.YouTubeThumbnail;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class InfoDetailVideo extends InfoDetailBase {

    /**
     * Root of the video layout; bind hides all of it when the item type is not one this holder
     * shows.
     */
    private ViewGroup mVideoLayout;
    private TextView mLabel;
    private TextView mTitle;
    private TextView mComment;
    private TextView mContent;
    private ImageView mVideoThumbnail;
    private TextView mJumpUrl;
    private TextView mGetIntegral;

    /**
     * Item from the most recent bindView; the click handlers and syncStatus read it, so a click
     * before any matching bind would find it null.
     */
    private InfoListBean.InfoBean mInfo;
    /**
     * Seconds left on the claim countdown; bindIntegral sets it to 5 and mCountDown lowers it once
     * per run.
     */
    private int mCount;

    public InfoDetailVideo(Context context) {
        super(context, InfoMultiItem.INFO_VIDEO_ITEM);
    }

    @Override
    public void init(View parent) {
        mVideoLayout = parent.findViewById(R.id.video_item);
        mLabel = parent.findViewById(R.id.video_item_label);
        mTitle = parent.findViewById(R.id.video_item_title);
        mComment = parent.findViewById(R.id.video_comment_content);
        mContent = parent.findViewById(R.id.video_item_content_text);
        mVideoThumbnail = parent.findViewById(R.id.video_video_thumbnail);
        mJumpUrl = parent.findViewById(R.id.video_item_jump);
        mGetIntegral = parent.findViewById(R.id.video_integral);

        // Stays hidden until syncStatus reports that the points for this item have not been
        // claimed yet.
        mGetIntegral.setVisibility(View.GONE);

        parent.findViewById(R.id.video_item_jump).setOnClickListener(mClickListener);
        parent.findViewById(R.id.video_integral).setOnClickListener(mClickListener);
        parent.findViewById(R.id.video_item_content_video).setOnClickListener(mClickListener);
    }

    private final View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.video_integral:
                    // Only onSuccess acts, through bindIntegral(true), which hides the button; a
                    // failure leaves the button as it is.
                    HttpAction.doGetIntegral(mInfo.brandId, mInfo.informationId, mHttpListener);
                    break;
                case R.id.video_item_jump:
                    jumpWeb(mContext, mInfo.another_url);
                    break;
                case R.id.video_item_content_video:
                    playVideo();
                    break;
            }
        }
    };

    /**
     * Turns the stored video URL into an id and opens the YouTube player screen with it.
     * FLAG_ACTIVITY_NEW_TASK lets startActivity work when mContext is not an Activity.
     */
    private void playVideo() {
        String id = ImageUtil.getVideoId(mInfo.videoUrl);
        Intent intent = new Intent(mContext, YouTubePlayerActivity.class);
        intent.putExtra("video_id", id);
        intent.putExtra("player_style", YouTubePlayer.PlayerStyle.DEFAULT);
        intent.putExtra("orientation", Orientation.AUTO);
        intent.putExtra("show_audio_ui", true);
        intent.putExtra("handle_error", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    private final HttpAction.HttpListener mHttpListener = new HttpAction.HttpListener() {
        @Override
        public void onSuccess() {
            bindIntegral(true);
        }

        @Override
        public void onFailure(String error) {
        }
    };

    @Override
    public void bind(InfoMultiItem item) {
        // If this holder does not show the item type, only the visibility changes, so mInfo keeps
        // the previously bound item.
        if (isNeed(item.getItemType())) {
            mVideoLayout.setVisibility(View.VISIBLE);
            bindView(item);
        } else {
            mVideoLayout.setVisibility(View.GONE);
        }
    }

    private void bindView(InfoMultiItem item) {
        mInfo = item.mInfoBean;

        mLabel.setText(item.mInfoBean.label);
        try {
            // The stored colour has no leading '#', so "FF0000" becomes "#FF0000". A null or
            // malformed value makes parseColor throw, and the label then keeps its previous
            // background.
            mLabel.setBackgroundColor(Color.parseColor("#" + item.mInfoBean.color));
        } catch (Exception ignore) {
        }
        mTitle.setText(item.mInfoBean.title);
        mContent.setText(item.mInfoBean.content);
        // The comment row is shown only when the comment text is non-empty; otherwise it is hidden
        // so no stale text from an earlier item remains.
        if (!TextUtils.isEmpty(item.mInfoBean.commentList)) {
            mComment.setVisibility(View.VISIBLE);
            mComment.setText(item.mInfoBean.commentList);
        } else {
            mComment.setVisibility(View.GONE);
        }
        String videoId = ImageUtil.getVideoId(item.mInfoBean.videoUrl);
        // The thumbnail image comes from the id taken out of the video URL, at HIGH quality.
        String url = YouTubeThumbnail.getUrlFromVideoId(videoId, Quality.HIGH);
        ImageUtil.displayVideoImage(mContext, mVideoThumbnail, url);

        // The jump link appears only when the item has another_url.
        if (TextUtils.isEmpty(mInfo.another_url)) {
            mJumpUrl.setVisibility(View.GONE);
        } else {
            mJumpUrl.setVisibility(View.VISIBLE);
        }

        syncStatus();
    }

    /**
     * Posts the user id, login key and item id. Only a parsed reply with result 1 reaches
     * bindIntegral; a network error is just logged, and the button stays as it was.
     */
    private void syncStatus() {
        Map<String, String> params = new HashMap<>();
        params.put("userId", AppConfig.getUserId());
        params.put("loginKey", AppConfig.getLoginKey());
        params.put("informationId", mInfo.informationId);
        OkHttpUtils.post().url("https://server.example:8071/app/user/getInformationIntegral").params(params).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                LogUtil.log("查询是否获取积分失败 e= " + e.getMessage());
            }

            @Override
            public void onResponse(String json, int i) {
                IntegralStateEntity entity = NetworkUtil.parse(json, IntegralStateEntity.class);
                if (entity != null && entity.result == 1) {
                    bindIntegral(entity.getIntegral);
                }
            }
        });
    }

    private void bindIntegral(boolean getIntegral) {
        if (!getIntegral) {
            mGetIntegral.setVisibility(View.VISIBLE);
            mGetIntegral.setEnabled(false);
            mCount = 5;
            // Removing any pending run first means a re-bind restarts the countdown instead of
            // starting a second, overlapping chain.
            mHandler.removeCallbacks(mCountDown);
            mHandler.post(mCountDown);
        } else {
            mGetIntegral.setVisibility(View.GONE);
        }
    }

    private Runnable mCountDown = new Runnable() {
        @Override
        public void run() {
            // Trace from mCount = 5: the first run shows 5 and schedules the next run one second
            // later. The runs then show 4, 3, 2 and 1. About five seconds after the start, mCount
            // is 0, so the button is enabled with the action text and mCount is reset to 5.
            if (mCount > 0) {
                mGetIntegral.setText(String.format(mContext.getString(R.string.get_integral), "" + mCount));
                --mCount;
                mHandler.postDelayed(mCountDown, 1000);
            } else {
                mCount = 5;
                mGetIntegral.setEnabled(true);
                mGetIntegral.setText(R.string.get_integral_action);
            }
        }
    };
}
