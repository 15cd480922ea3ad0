/*
 * Shows a coupon entry and a QR code built from the user, the entry and a time aligned to the
 * server clock. bind decides visibility, and bindView fills the views and then asks the server for
 * its time. When that answer succeeds, the clock offset is stored in AppConfig and bindTimeView
 * starts a 30-second countdown on the update button and encodes the code off the main thread.
 * mHandler, mContext, isNeed and jumpWeb are inherited members that the countdown and the click
 * handlers share.
 */
package com.cyrono.ddyou.ui.newui.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;

import com.google.gson.Gson;
import com.cyrono.ddyou.R;
import com.cyrono.ddyou.common.AppConfig;
import com.cyrono.ddyou.ui.MyApplication;
import com.cyrono.ddyou.ui.newui.bean.InfoListBean;
import com.cyrono.ddyou.ui.newui.bean.InfoMultiItem;
import com.cyrono.ddyou.ui.newui.bean.ServiceTimeBean;
import com.cyrono.ddyou.utils.DimenUtil;
import com.cyrono.ddyou.utils.ImageUtil;
import com.cyrono.ddyou.utils.LogUtil;
import com.cyrono.ddyou.utils.ShareUtil;
import com.thefinestartist.ytpa.enums.Quality;
import com.thefinestartist.ytpa.utils.YouTubeThumbnail;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.ref.WeakReference;

import okhttp3.Call;

public class InfoDetailCoupon extends InfoDetailBase {
    private ViewGroup mCouponLayout;
    private ImageView mLogo;
    private TextView mLabel;
    private TextView mTitle;
    private TextView mTC;
    private TextView mComment;
    private TextView mJumpUrl;
    private TextView mContentText;
    private ImageView mContentImg;
    private ViewGroup mContentVideo;
    private ImageView mVideoThumbnail;
    private ImageView mQRcode;

    private TextView mUpdateBtn;
    /**
     * Ticks left on the update-button countdown; each tick is one second, so 30 blocks
     * regeneration for about 30 seconds.
     */
    private int mCount = 30;
    /**
     * Entry last passed to bindView; every click branch reads its fields, so it stays null until a
     * matching item has been bound.
     */
    private InfoListBean.InfoBean mInfo;

    public InfoDetailCoupon(Context context) {
        super(context, InfoMultiItem.INFO_COUPON_ITEM);
    }

    @Override
    public void init(View root) {
        mCouponLayout = root.findViewById(R.id.coupon_item);
        mLogo = root.findViewById(R.id.coupon_item_logo);
        mLabel = root.findViewById(R.id.coupon_item_label);
        mTitle = root.findViewById(R.id.coupon_item_title);
        mTC = root.findViewById(R.id.coupon_item_tc);
        mComment = root.findViewById(R.id.coupon_comment_content);
        mJumpUrl = root.findViewById(R.id.coupon_item_jump);
        mContentText = root.findViewById(R.id.coupon_item_content_text);
        mContentImg = root.findViewById(R.id.coupon_item_content_img);
        mContentVideo = root.findViewById(R.id.coupon_item_content_video);
        mVideoThumbnail = root.findViewById(R.id.coupon_video_thumbnail);
        mQRcode = root.findViewById(R.id.coupon_item_qrcode);
        mUpdateBtn = root.findViewById(R.id.coupon_coupon_update);

        // All three buttons share one listener that switches on the view id.
        root.findViewById(R.id.coupon_item_jump).setOnClickListener(mClickListener);
        root.findViewById(R.id.coupon_coupon_update).setOnClickListener(mClickListener);
        root.findViewById(R.id.coupon_coupon_share).setOnClickListener(mClickListener);
    }

    private final View.OnClickListener mClickListener = (v)->{
        switch(v.getId()){
            case R.id.coupon_item_jump:
                jumpWeb(mContext, mInfo.another_url);
                break;
            case R.id.coupon_coupon_update:
                bindTimeView(mInfo);
                break;
            case R.id.coupon_coupon_share:
                // Shares the title, plus the full address of the first image, or null when the
                // entry has no images.
                ShareUtil.shareCoupon(mInfo.title, mInfo.imageList == null || mInfo.imageList.isEmpty() ? null
                        : "https://api.example:8071/ddys/pic/" + mInfo.imageList.get(0).informationImageUrl);
                break;
            default:
                break;
        }
    };

    @Override
    public void bind(InfoMultiItem item) {
        // Item types that isNeed rejects only hide the coupon layout and leave the earlier binding
        // and mInfo as they were.
        if (isNeed(item.getItemType())) {
            mCouponLayout.setVisibility(View.VISIBLE);
            bindView(item);
        } else {
            mCouponLayout.setVisibility(View.GONE);
        }
    }

    private void bindView(InfoMultiItem item) {
        mInfo = item.mInfoBean;
        mLabel.setText(item.mInfoBean.label);
        try {
            mLabel.setBackgroundColor(Color.parseColor("#" + item.mInfoBean.color));
        } catch (Exception e) {
            // invalid colour: keep the default background
        }
        mTitle.setText(item.mInfoBean.title);
        mTC.setText(item.mInfoBean.TC);
        if (!TextUtils.isEmpty(item.mInfoBean.commentList)) {
            mComment.setVisibility(View.VISIBLE);
            mComment.setText(item.mInfoBean.commentList);
        } else {
            mComment.setVisibility(View.GONE);
        }

        if (item.mInfoBean.imageList != null && item.mInfoBean.imageList.size() > 0) {
            mContentImg.setVisibility(View.VISIBLE);
            ImageUtil.displaySquareImage(mContext, mContentImg, "https://api.example:8071/ddys/pic/" + item.mInfoBean.imageList.get(0).informationImageUrl);
        } else {
            mContentImg.setVisibility(View.GONE);
        }
        // Only the first entity of type text is shown; getTextContent walks the list twice here,
        // once to test and once to read.
        if (getTextContent(item) != null) {
            mContentText.setVisibility(View.VISIBLE);
            mContentText.setText(getTextContent(item).data);
        } else {
            mContentText.setVisibility(View.GONE);
        }
        if (getVideoContent(item) != null) {
            mContentVideo.setVisibility(View.VISIBLE);
            // The video entity only decides visibility; the thumbnail comes from the entry's
            // videoUrl, turned into an id and looked up at high quality.
            String url = YouTubeThumbnail.getUrlFromVideoId(ImageUtil.getVideoId(item.mInfoBean.videoUrl), Quality.HIGH);
            ImageUtil.displayVideoImage(mContext, mVideoThumbnail, url);
        } else {
            mContentVideo.setVisibility(View.GONE);
        }

        ImageUtil.displaySquareImage(mContext, mLogo, "https://api.example:8071/ddys/pic/" + item.mInfoBean.logo);

        // The QR code is filled in asynchronously, only after the server time request succeeds.
        getServiceTime(item.mInfoBean);

        if (TextUtils.isEmpty(item.mInfoBean.another_url)) {
            mJumpUrl.setVisibility(View.GONE);
        } else {
            mJumpUrl.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the first entity whose type is video, or null when none matches.
     */
    private InfoListBean.InfoBean.EntityBean getVideoContent(InfoMultiItem item) {
        for (InfoListBean.InfoBean.EntityBean entityBean : item.mInfoBean.entityList) {
            if ("video".equals(entityBean.entityType)) {
                return entityBean;
            }
        }
        return null;
    }

    private InfoListBean.InfoBean.EntityBean getTextContent(InfoMultiItem item) {
        for (InfoListBean.InfoBean.EntityBean entityBean : item.mInfoBean.entityList) {
            if ("text".equals(entityBean.entityType)) {
                return entityBean;
            }
        }
        return null;
    }

    /**
     * On error this only logs, so this bind produces no code and no countdown.
     */
    private void getServiceTime(InfoListBean.InfoBean infoBean) {
        OkHttpUtils.post()
                .url("https://api.example:8071/ddys/getServiceTime")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtil.log("获取服务器时间失败 e= " + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        ServiceTimeBean timeBean = new Gson().fromJson(response, ServiceTimeBean.class);
                        // Any result other than 1 leaves the stored offset and the QR image
                        // unchanged.
                        if (timeBean.result == 1) {
                            // store the offset between server and local clock
                            AppConfig.setTimeDiff(timeBean.serviceTime - System.currentTimeMillis());
                            bindTimeView(infoBean);
                        }
                    }
                });
    }

    /**
     * Called after the time sync and by the update button; the button uses whatever offset was
     * stored last.
     */
    private void bindTimeView(InfoListBean.InfoBean infoBean) {
        mUpdateBtn.setEnabled(false);
        mCount = 30;
        // Clearing pending ticks first keeps only one countdown chain running, since two chains
        // would each decrement mCount and halve the wait.
        mHandler.removeCallbacks(mCountDown);
        mHandler.post(mCountDown);

        String url = "https://api.example:8071/ddys/";
        // The time sent is the local clock shifted by the stored server offset, in milliseconds.
        String params = "user/useInformation?userId=" + AppConfig.getUserId() + "&informationId=" + infoBean.informationId + "&time=" + (AppConfig.getTimeDiff() + System.currentTimeMillis());
        // A literal plus in the query would be read as a space when decoded, so it is sent as %2B.
        url += params.replace("+", "%2B");

        // A new task each call; the bitmap reaches mQRcode through rebindView when encoding
        // finishes.
        new CreateCodeTask(this, url).execute();
    }

    /**
     * Static and holding only a weak reference, so a pending encode does not keep the coupon view
     * holder reachable.
     */
    private static class CreateCodeTask extends AsyncTask<Void, Void, Bitmap> {
        private final WeakReference<InfoDetailCoupon> mReference;
        private final String mContent;

        public CreateCodeTask(InfoDetailCoupon holder, String content) {
            mContent = content;
            mReference = new WeakReference<>(holder);
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            // Runs off the main thread; the code is a black square of 180 dp converted to pixels.
            return QRCodeEncoder.syncEncodeQRCode(mContent, DimenUtil.dp2px(MyApplication.getInstance(), 180), Color.BLACK);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Runs on the main thread; if the holder has been collected, the bitmap is dropped.
            InfoDetailCoupon holder = mReference.get();
            if (holder != null) {
                holder.rebindView(bitmap);
            }
        }
    }

    /**
     * Trace from 30: ticks show 30, 29 … 1 one second apart, then the tick at zero resets mCount,
     * restores the action text and re-enables the button.
     */
    private Runnable mCountDown = new Runnable() {
        @Override
        public void run() {
            if (mCount > 0) {
                mUpdateBtn.setText(String.format(mContext.getString(R.string.rebuild_code), "" + mCount));
                mCount--;
                mHandler.postDelayed(mCountDown, 1000);
            } else {
                mCount = 30;
                mUpdateBtn.setText(R.string.rebuild_action);
                mUpdateBtn.setEnabled(true);
            }
        }
    };

    private void rebindView(Bitmap bitmap) {
        mQRcode.setImageBitmap(bitmap);
    }
}
