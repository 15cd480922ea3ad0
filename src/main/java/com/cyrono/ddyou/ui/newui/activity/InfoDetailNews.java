/*
 * Shows a news entry with a paging image banner, a link button and a timed button for claiming
 * points. bind checks the item type, and bindView fills the text, sets up the banner and its
 * arrows, and then asks the server whether points for this entry were already taken. When they
 * were not, bindIntegral shows the button disabled during a 5-second countdown driven by
 * mCountDown on the inherited mHandler. A successful claim through HttpAction hides the button
 * again.
 */
package com.cyrono.ddyou.ui.newui.activity;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.Holder;
import com.cyrono.ddyou.R;
import com.cyrono.ddyou.common.AppConfig;
import com.cyrono.ddyou.entity.IntegralStateEntity;
import com.cyrono.ddyou.ui.newui.bean.InfoListBean;
import com.cyrono.ddyou.ui.newui.bean.InfoMultiItem;
import com.cyrono.ddyou.ui.newui.controller.HttpAction;
import com.cyrono.ddyou.utils.DimenUtil;
import com.cyrono.ddyou.utils.ImageUtil;
import com.cyrono.ddyou.utils.LogUtil;
import com.cyrono.ddyou.utils.NetworkUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class InfoDetailNews extends InfoDetailBase {
    private ViewGroup mNewsLayout;
    private TextView mLabel;
    private TextView mTitle;
    private TextView mComment;
    private TextView mContent;
    private ConvenientBanner mBanner;
    private TextView mJumpUrl;
    private TextView mGetIntegral;
    private ImageView mLeft;
    private ImageView mRight;

    private InfoListBean.InfoBean mInfo;
    /**
     * Seconds left before the points button is enabled; set to 5 by bindIntegral and counted down
     * by mCountDown.
     */
    private int mCount;

    public InfoDetailNews(Context context) {
        super(context, InfoMultiItem.INFO_NEWS_ITEM);
    }

    @Override
    public void init(View root) {
        mNewsLayout = root.findViewById(R.id.news_item);
        mLabel = root.findViewById(R.id.news_item_label);
        mTitle = root.findViewById(R.id.news_item_title);
        mComment = root.findViewById(R.id.news_comment_content);
        mContent = root.findViewById(R.id.news_item_content_text);
        mBanner = root.findViewById(R.id.news_image_list);
        mLeft = root.findViewById(R.id.left_more);
        mRight = root.findViewById(R.id.right_more);
        mJumpUrl = root.findViewById(R.id.news_item_jump);
        mGetIntegral = root.findViewById(R.id.news_integral);

        // Hidden until syncStatus learns the points state for the bound entry.
        mGetIntegral.setVisibility(View.GONE);

        root.findViewById(R.id.news_item_jump).setOnClickListener(mClickListener);
        root.findViewById(R.id.news_integral).setOnClickListener(mClickListener);
    }

    @Override
    public void bind(InfoMultiItem item) {
        if (isNeed(item.getItemType())) {
            mNewsLayout.setVisibility(View.VISIBLE);
            bindView(item);
        } else {
            mNewsLayout.setVisibility(View.GONE);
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
        if (!TextUtils.isEmpty(item.mInfoBean.commentList)) {
            mComment.setVisibility(View.VISIBLE);
            mComment.setText(item.mInfoBean.commentList);
        } else {
            mComment.setVisibility(View.GONE);
        }

        // Image names are collected in list order, so banner page positions match imageList
        // indexes.
        final List<String> urls = new ArrayList<>();
        if (mInfo.imageList != null) {
            for (InfoListBean.InfoBean.ImageBean imageBean : mInfo.imageList) {
                urls.add(imageBean.informationImageUrl);
            }
        }

        // With exactly one image, arrows, looping and page dots are turned off because there is
        // nowhere to page.
        if (urls.size() == 1) {
            mLeft.setVisibility(View.GONE);
            mRight.setVisibility(View.GONE);
            mBanner.setCanLoop(false);
            mBanner.setPointViewVisible(false);
        } else {
            mLeft.setVisibility(View.VISIBLE);
            mRight.setVisibility(View.VISIBLE);
            mBanner.setCanLoop(true);
            mBanner.setPointViewVisible(true);
        }

        // The factory makes a fresh holder for each page, since each holder keeps the single view
        // it created.
        mBanner.setPages(() -> new NetworkImageHolderView(), urls)
                .setPageIndicator(new int[]{R.mipmap.ic_page_indicator,
                        R.mipmap.ic_page_indicator_focused})
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);

        mBanner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // hide the arrow on the side with no further page
                mLeft.setVisibility(View.VISIBLE);
                mRight.setVisibility(View.VISIBLE);
                // Example with three images: position 0 hides the left arrow, position 2 hides the
                // right, and position 1 shows both.
                if (urls.size() == 1) {
                    mLeft.setVisibility(View.GONE);
                    mRight.setVisibility(View.GONE);
                } else if (position == 0) {
                    mLeft.setVisibility(View.GONE);
                } else if (position == (urls.size() - 1)) {
                    mRight.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        if (!TextUtils.isEmpty(mInfo.content)) {
            // Content arrives with two-character backslash-n sequences, which are turned into real
            // line breaks.
            mContent.setText(mInfo.content.replace("\\n", "\n"));
        } else {
            // Clears text left from an earlier bind when this entry has no content.
            mContent.setText(null);
        }

        if (TextUtils.isEmpty(item.mInfoBean.another_url)) {
            mJumpUrl.setVisibility(View.GONE);
        } else {
            mJumpUrl.setVisibility(View.VISIBLE);
        }

        // The points button state is set asynchronously, once the server replies.
        syncStatus();
    }

    /**
     * Inner class so it can read mContext; caps each page view at 360 dp in both directions.
     */
    public class NetworkImageHolderView implements Holder<String> {
        private ImageView imageView;

        @Override
        public View createView(Context context) {
            // Kept in a field because UpdateUI loads into the view that createView made for this
            // holder.
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setMaxHeight(DimenUtil.dp2px(mContext, 360));
            imageView.setMaxWidth(DimenUtil.dp2px(mContext, 360));
            return imageView;
        }

        @Override
        public void UpdateUI(Context context, int position, String data) {
            ImageUtil.displaySquareImage(context, imageView, "https://api.example:8071/ddys/pic/" + data);
        }
    }

    private final View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.news_item_jump:
                    jumpWeb(mContext, mInfo.another_url);
                    break;
                case R.id.news_integral:
                    // On success, mHttpListener hides the button; a failure leaves it shown as it
                    // was.
                    HttpAction.doGetIntegral(mInfo.brandId, mInfo.informationId, mHttpListener);
                    break;
                default:
                    break;
            }
        }
    };

    private final HttpAction.HttpListener mHttpListener = new HttpAction.HttpListener() {
        @Override
        public void onSuccess() {
            bindIntegral(true);
        }

        @Override
        public void onFailure(String msg) {

        }
    };

    /**
     * Posts the user id, login key and entry id to learn whether this entry's points were already
     * claimed.
     */
    private void syncStatus() {
        Map<String, String> param = new HashMap<>();
        param.put("userId", AppConfig.getUserId());
        param.put("loginKey", AppConfig.getLoginKey());
        param.put("informationId", mInfo.informationId);

        OkHttpUtils.post()
                .url("https://api.example:8071/ddys/user/getInformationIntegral")
                .params(param)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtil.log("查询是否获取积分失败 e= " + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        IntegralStateEntity entity = NetworkUtil.parse(response, IntegralStateEntity.class);
                        // A parse failure or any result other than 1 leaves the button hidden as
                        // init set it.
                        if (entity != null && entity.result == 1) {
                            bindIntegral(entity.getIntegral);
                        }
                    }
                });
    }

    /**
     * get is true when the points are already claimed: the button is hidden; otherwise it is shown
     * but locked for the countdown.
     */
    private void bindIntegral(boolean get) {
        if (!get) {
            mGetIntegral.setVisibility(View.VISIBLE);
            mGetIntegral.setEnabled(false);
            mCount = 5;
            // Removing pending ticks first keeps a second bind from starting a parallel chain that
            // would count down twice as fast.
            mHandler.removeCallbacks(mCountDown);
            mHandler.post(mCountDown);
        } else {
            mGetIntegral.setVisibility(View.GONE);
        }
    }

    private Runnable mCountDown = new Runnable() {
        @Override
        public void run() {
            // Trace from 5: ticks show 5 down to 1 one second apart; the sixth tick resets mCount
            // to 5, enables the button and shows the action text.
            if (mCount > 0) {
                mGetIntegral.setText(String.format(mContext.getString(R.string.get_integral), "" + mCount));
                mCount--;
                mHandler.postDelayed(mCountDown, 1000);
            } else {
                mCount = 5;
                mGetIntegral.setEnabled(true);
                mGetIntegral.setText(R.string.get_integral_action);
            }
        }
    };
}
