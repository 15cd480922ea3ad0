/*
 * Shows one brand's beacon check-in screen: a title, a swipeable image gallery with previous and
 * next arrows, and a circle that either performs today's check-in or shows it is done. Callers
 * build the launch Intent with getBeaconSignIntent. onCreate reads the serialized SignInfo through
 * parseIntent before initView runs, and each update method reads mSignInfo, so that order matters.
 * A successful sign request stores the time per beacon uuid in AppConfig and re-runs updateCircle,
 * which compares that stored time against today's midnight.
 */
package com.cyrono.ddyou.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrono.ddyou.R;
import com.cyrono.ddyou.common.AppConfig;
import com.cyrono.ddyou.entity.ResponseEntity;
import com.cyrono.ddyou.ui.newui.activity.BaseActivity;
import com.cyrono.ddyou.ui.newui.bean.RelevanceBean;
import com.cyrono.ddyou.ui.view.InnerDonutsView;
import com.cyrono.ddyou.ui.view.TitleBar;
import com.cyrono.ddyou.utils.ImageUtil;
import com.cyrono.ddyou.utils.LogUtil;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 功能：Beacon签到Activity
 */
public class BeaconSignActivity extends BaseActivity {

    /**
     * Extra key shared by getBeaconSignIntent and parseIntent; both sides must use it for the
     * SignInfo to arrive.
     */
    private static final String SIGN_INFO = "ad_information";

    /**
     * Packs the SignInfo as a Serializable extra, matching the getSerializableExtra call in
     * parseIntent.
     */
    public static Intent getBeaconSignIntent(Context context, RelevanceBean.SignInfo adInformation) {
        Intent intent = new Intent(context, BeaconSignActivity.class);
        intent.putExtra(SIGN_INFO, adInformation);
        return intent;
    }

    private SimplePagerAdapter mAdapter;
    private TitleBar mTitleBar;
    private TextView mBrandName;
    private ImageView mLeft;
    private ViewPager mViewPager;
    private ImageView mRight;
    private InnerDonutsView mCircle;
    private RelevanceBean.SignInfo mSignInfo;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPageName = getClass().getSimpleName();
        setContentView(R.layout.la_beacon_sign_activity);

        // 解析Intent中的数据
        if (getIntent() != null) {
            parseIntent(getIntent());
        }

        // 初始化视图
        initView();
    }

    /**
     * Finishing in onStop means that leaving this screen, for example by pressing home or opening
     * another activity, closes it instead of keeping it on the back stack.
     */
    @Override protected void onStop() {
        super.onStop();
        finish();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        mTitleBar = findViewById(R.id.title_bar);
        mCircle = findViewById(R.id.sign_circle);
        mBrandName = findViewById(R.id.brand_name);
        mViewPager = findViewById(R.id.ad_viewpager);
        mLeft = findViewById(R.id.ad_left);
        mRight = findViewById(R.id.ad_right);

        // The adapter is attached empty here and filled later by updateViewPager.
        mAdapter = new SimplePagerAdapter(this);
        mViewPager.setAdapter(mAdapter);

        updateTitle();
        updateCircle();
        updateViewPager();
    }

    /**
     * 更新ViewPager
     */
    private void updateViewPager() {
        // Captured once as final, so the arrow listeners and the page-change listener all use the
        // image count from this load.
        final int size = mSignInfo.imageList.size();
        mAdapter.updateList(mSignInfo.imageList);
        mViewPager.setCurrentItem(0);
        // The pager starts at page 0, so the left arrow starts hidden and disabled; the right
        // arrow shows only when there is a second page.
        mLeft.setVisibility(View.GONE);
        mLeft.setEnabled(false);
        if (size <= 1) {
            mRight.setVisibility(View.GONE);
            mRight.setEnabled(false);
        } else {
            mRight.setVisibility(View.VISIBLE);
            mRight.setEnabled(true);
        }

        mLeft.setOnClickListener(v -> {
            int item = mViewPager.getCurrentItem();
            // Steps back one page and never goes below 0; for example, from page 3 it goes to 2,
            // and from page 1 it goes to 0.
            mViewPager.setCurrentItem(item > 1 ? item - 1 : 0);
        });
        mRight.setOnClickListener(v -> {
            int item = mViewPager.getCurrentItem();
            // Steps forward one page while at least two pages remain ahead; otherwise it asks for
            // index size, which ViewPager clamps to the last page. With 3 images, from page 0 it
            // goes to 1, and from page 1 it asks for 3 and lands on page 2.
            mViewPager.setCurrentItem(size > item + 2 ? item + 1 : size);
        });
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override public void onPageScrolled(int position, float positionOffset, int i1) {
            }

            // Arrow visibility follows the selected page: the left arrow is hidden only on page 0
            // and the right arrow only on the last page. With a single image, both stay hidden.
            @Override public void onPageSelected(int position) {
                if (position == 0) {
                    mLeft.setVisibility(View.GONE);
                    mLeft.setEnabled(false);
                } else {
                    mLeft.setVisibility(View.VISIBLE);
                    mLeft.setEnabled(true);
                }
                if (position == size - 1) {
                    mRight.setVisibility(View.GONE);
                    mRight.setEnabled(false);
                } else {
                    mRight.setVisibility(View.VISIBLE);
                    mRight.setEnabled(true);
                }
            }

            @Override public void onPageScrollStateChanged(int i) {
            }
        });
    }

    private void updateTitle() {
        mBrandName.setText(mSignInfo.brandName);
        // The title is the localized prefix with the brand name appended.
        mTitleBar.setTitleText(getString(R.string.beacon_sign_title) + mSignInfo.brandName);
        mTitleBar.setOnTitleBarClickListener(new TitleBar.SimpleTitleBarClickListener() {

            @Override public void onLeftImageClick() {
                finish();
            }
        });
    }

    // 更新签到状态：今天已签到则不可再签
    private void updateCircle() {
        // Midnight of today in the device's local time zone, used as the start of the check-in
        // day.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long timeInMillis = calendar.getTimeInMillis();
        // Offset of the stored check-in time from today's midnight. For example, a check-in at
        // 09:00 today gives 9 hours, which is inside (0, 24h], so the circle reads complete. A
        // check-in at 20:00 yesterday gives −4 hours, so check-in is offered again.
        long signTime = AppConfig.getBeaconSignTime(mSignInfo.uuid) - timeInMillis;
        if (signTime > 0 && signTime <= 24 * 60 * 60 * 1000) {
            mCircle.setText(getString(R.string.sign_complete_label));
            // Removing the listener makes the completed circle inert, so a second check-in is not
            // sent today.
            mCircle.setOnClickListener(null);
        } else {
            mCircle.setText(getString(R.string.sign_label));
            mCircle.setOnClickListener(new View.OnClickListener() {

                @Override public void onClick(View v) {
                    doSign();
                }
            });
        }
    }

    /**
     * 执行用户签到
     */
    private void doSign() {
        // Shows the blocking loading dialog and arms the base class's 10 second timeout; both
        // callbacks below call dismissMyDialog to cancel it.
        showMyDialog();
        Map<String, String> map = new HashMap<>();
        map.put("userId", AppConfig.getUserId());
        map.put("loginKey", AppConfig.getLoginKey());
        map.put("brandId", mSignInfo.brandId + "");
        OkHttpUtils.post()//
                   .url("https://app.example:8071/ddys/user/signBeacon")//
                   .params(map)//
                   .build()//
                   .execute(new StringCallback() {

                       @Override public void onError(Call call, Exception e, int id) {
                           LogUtil.log("Beacon签到失败 e= " + e.getMessage());
                           dismissMyDialog();
                           showToast(R.string.net_failure_toast);
                       }

                       @Override public void onResponse(String response, int id) {
                           dismissMyDialog();
                           // A result of 1 marks success. On success, the sign time is stored
                           // under this beacon's uuid before updateCircle reads it back; otherwise
                           // the response's data field is shown as the toast text.
                           ResponseEntity entity = new Gson().fromJson(response, ResponseEntity.class);
                           if (entity.result == 1) {
                               showToast(R.string.sign_success);
                               AppConfig.setBeaconSignTime(mSignInfo.uuid);
                               updateCircle();
                           } else {
                               showToast(entity.data);
                           }
                       }
                   });
    }

    /**
     * 解析Intent中的数据
     *
     * @param intent
     */
    private void parseIntent(Intent intent) {
        mSignInfo = (RelevanceBean.SignInfo) intent.getSerializableExtra(SIGN_INFO);
    }

    /**
     * Static, so it keeps only the Context passed in; each page is a freshly built ImageView that
     * also serves as its own key.
     */
    private static class SimplePagerAdapter extends PagerAdapter {

        private final Context mContext;
        private List<RelevanceBean.SignInfo.ImageBean> mDataList = new ArrayList<>();

        public SimplePagerAdapter(Context context) {
            mContext = context;
        }

        /**
         * Keeps the given list itself as the backing data, while null empties the current list
         * instead. Either way, notifyDataSetChanged makes the pager re-read getCount.
         */
        public void updateList(List<RelevanceBean.SignInfo.ImageBean> list) {
            if (list != null) {
                mDataList = list;
            } else {
                mDataList.clear();
            }
            notifyDataSetChanged();
        }

        @Override public Object instantiateItem(ViewGroup container, int position) {
            RelevanceBean.SignInfo.ImageBean adBean = mDataList.get(position);
            ImageView view = new ImageView(mContext);
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Image names are relative, so the picture base path is prepended to each one.
            ImageUtil.displayImage(mContext, view, "https://app.example:8071/ddys/pic/" + adBean.imageUrl);
            container.addView(view);
            return view;
        }

        @Override public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override public int getCount() {
            return mDataList.size();
        }

        /**
         * instantiateItem returns the page view itself as its key, so an identity comparison is
         * enough.
         */
        @Override public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
