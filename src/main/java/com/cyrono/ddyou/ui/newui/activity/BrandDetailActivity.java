/*
 * Shows one brand's information list under a points header, filtered by an optional activity id,
 * and offers star, scan and navigation actions. gotoBrandDetail packs the brand id, name and
 * activity id into the intent; initView reads them back and builds the list, and initData then
 * registers with BrandManager and IntegralManager and asks both for data. Brand info arrives
 * through onLoadInfo into bindListView, and points arrive through the integral listener into
 * bindHeaderView. Both listeners are registered in initData and removed in onDestroy. Tapping an
 * item opens InfoDetailActivity, and coupons open only while their deadline allows it.
 */
package com.cyrono.ddyou.ui.newui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cyrono.ddyou.R;
import com.cyrono.ddyou.common.AppConfig;
import com.cyrono.ddyou.ui.newui.adapter.InfoAdapter;
import com.cyrono.ddyou.ui.newui.bean.BrandListBean;
import com.cyrono.ddyou.ui.newui.bean.InfoListBean;
import com.cyrono.ddyou.ui.newui.bean.InfoMultiItem;
import com.cyrono.ddyou.ui.newui.bean.IntegralListBean;
import com.cyrono.ddyou.ui.newui.controller.BrandManager;
import com.cyrono.ddyou.ui.newui.controller.HttpAction;
import com.cyrono.ddyou.ui.newui.controller.IntegralManager;
import com.cyrono.ddyou.ui.newui.controller.JumpController;
import com.cyrono.ddyou.ui.newui.utils.StatusUtil;
import com.cyrono.ddyou.utils.DateTimeUtil;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.Permission;

import java.util.ArrayList;
import java.util.List;

/**
 * 品牌详情<br>
 */
public class BrandDetailActivity extends BaseActivity {

    /**
     * Intent extra keys shared by gotoBrandDetail, which writes them, and initView, which reads
     * them back.
     */
    private static final String ACTIVITY_ID_KEY = "activity_id";
    private static final String BRAND_ID_KEY = "brand_id";
    private static final String BRAND_NAME_KEY = "brand_name";

    private String mCurrentBrandId;
    /**
     * Activity filter for the list; -1, the default when the extra is absent, shows info from
     * every activity.
     */
    private int mCurrentActivityId;
    private TextView mBrandHeader;
    private RecyclerView mInfoList;
    private ImageView mStarAction;
    private TextView mTitleAction;
    private InfoAdapter mInfoAdapter;
    private String mCurrentBrandName;

    public static void gotoBrandDetail(Context context, String brandId, String brandName, int activityId) {
        Intent intent = new Intent(context, BrandDetailActivity.class);
        intent.putExtra(BRAND_ID_KEY, brandId);
        intent.putExtra(ACTIVITY_ID_KEY, activityId);
        intent.putExtra(BRAND_NAME_KEY, brandName);
        context.startActivity(intent);
    }

    /**
     * Receives the whole points list; bindHeaderView picks out this brand's entry.
     */
    private final IntegralManager.IntegralListener mListener = (list) -> bindHeaderView(list);

    /**
     * Only onLoadInfo is used; brand list updates are ignored on this screen.
     */
    private final BrandManager.BrandListener mDataListener = new BrandManager.BrandListener() {
        @Override
        public void onLoadBrand(List<BrandListBean.BrandBean> list) {
        }

        @Override
        public void onLoadInfo(String brandId, List<InfoListBean.InfoBean> list) {
            bindListView(brandId, list);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusUtil.setSystemStatus(this, true, true);
        setContentView(R.layout.activity_brand_detail);
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        BrandManager.get().unregister(mDataListener);
        IntegralManager.get().unregisterIntegral(mListener);
        super.onDestroy();
    }

    /**
     * Listeners are registered before the two notify calls, so any data delivered during those
     * calls already reaches this screen.
     */
    private void initData() {
        BrandManager.get().register(mDataListener);
        IntegralManager.get().registerIntegral(mListener);
        BrandManager.get().notifyInfo(mCurrentBrandId);
        IntegralManager.get().notifyData();
    }

    private void bindStarView() {
        if (isStar()) {
            mStarAction.setImageResource(R.mipmap.ic_star_select);
        } else {

            mStarAction.setImageResource(R.mipmap.ic_star_unselect);
        }
    }

    /**
     * The brand counts as starred when its id equals the primary brand id held in AppConfig.
     */
    private boolean isStar() {
        return mCurrentBrandId.equals(AppConfig.getPrimaryBrandId());
    }

    private void bindHeaderView(List<IntegralListBean.Integral> list) {
        // Every entry is checked, so if the brand appears more than once, the last match sets the
        // header text.
        for (IntegralListBean.Integral it : list) {
            if (it.brandId.equals(mCurrentBrandId)) {
                mBrandHeader.setText(String.format(getString(R.string.brand_integral_label), it.integralValue));
            }
        }
    }

    private void bindListView(String brandId, List<InfoListBean.InfoBean> list) {
        // Callbacks for other brands are dropped, and a null list leaves the current adapter data
        // unchanged.
        if (!brandId.equals(mCurrentBrandId)) return;
        if (list == null) return;
        List<InfoMultiItem> items = new ArrayList<>();
        for (InfoListBean.InfoBean it : list) {
            // An item is kept when its activity id matches, or for any activity when the filter is
            // -1; with filter 5, only items with activityId 5 stay.
            if (it.activityId == mCurrentActivityId || mCurrentActivityId == -1) {
                // 没有type字段的资讯直接丢弃
                if (it.type != null) {
                    items.add(new InfoMultiItem(it));
                }
            }
        }
        // When nothing survives filtering, a single placeholder bean of EMPTY_TYPE is shown, so an
        // empty row appears below the header instead of nothing.
        if (items.isEmpty()) {
            InfoListBean.InfoBean bean = new InfoListBean.InfoBean();
            bean.type = InfoMultiItem.EMPTY_TYPE;
            items.add(new InfoMultiItem(bean));
        }

        mInfoAdapter.setNewData(items);
    }

    private void initView() {
        // The extras are read first because bindStarView at the end of this method needs
        // mCurrentBrandId.
        mCurrentBrandId = getIntent().getStringExtra(BRAND_ID_KEY);
        mCurrentActivityId = getIntent().getIntExtra(ACTIVITY_ID_KEY, -1);
        mCurrentBrandName = getIntent().getStringExtra(BRAND_NAME_KEY);
        mInfoList = findViewById(R.id.activity_list);
        mStarAction = findViewById(R.id.star_action);
        mTitleAction = findViewById(R.id.title_action);

        findViewById(R.id.menu_action).setOnClickListener(mClickListener);
        findViewById(R.id.scan_action).setOnClickListener(mClickListener);
        findViewById(R.id.star_action).setOnClickListener(mClickListener);
        findViewById(R.id.home_action).setOnClickListener(mClickListener);

        mTitleAction.setText(mCurrentBrandName);

        // The header holds the points label, which shows 0 until bindHeaderView receives real
        // values.
        View header = LayoutInflater.from(this).inflate(R.layout.header_info_list, null);

        mBrandHeader = header.findViewById(R.id.header_name);

        mBrandHeader.setText(String.format(getString(R.string.brand_integral_label), "0"));

        mInfoAdapter = new InfoAdapter();
        mInfoAdapter.addHeaderView(header);

        mInfoList.setLayoutManager(new LinearLayoutManager(this));
        mInfoList.setAdapter(mInfoAdapter);

        mInfoAdapter.setOnItemChildClickListener(onItemChildClickListener);
        mInfoAdapter.setOnItemClickListener(onItemClickListener);

        bindStarView();
    }

    /**
     * Menu and home both return to the main screen and differ only in the showLeft flag they pass
     * on.
     */
    private final View.OnClickListener mClickListener = (v) -> {
        switch (v.getId()) {
            case R.id.menu_action:
                gotoMain(true);
                break;
            case R.id.scan_action:
                grantCameraPermissions();
                break;
            case R.id.star_action:
                doStarAction();
                break;
            case R.id.home_action:
                gotoMain(false);
                break;
        }
    };

    /**
     * finish removes this screen after the main screen has been started.
     */
    private void gotoMain(boolean showLeft) {
        JumpController.gotoMain(this, showLeft);
        finish();
    }

    private void doStarAction() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog text follows the current star state: it asks to cancel when the brand is
        // starred and to set it when it is not.
        int message = isStar() ? R.string.cancel_primary_message : R.string.set_primary_message;
        builder.setMessage(message)
                .setPositiveButton(R.string.dialog_ok, (dialog, which) -> {
                    dialog.dismiss();
                    realStar();
                }).setNegativeButton(R.string.dialog_cancel, (dialog, which) -> {
            dialog.dismiss();
        }).create().show();
    }

    private void realStar() {
        // isStar() is sent as the state at the time of the request. On success, bindStarView reads
        // AppConfig again, so the icon follows the primary brand id as it stands then; on failure,
        // only the error is shown as a toast.
        HttpAction.syncStarBrand(this.mCurrentBrandId, isStar(), new HttpAction.HttpListener() {
            @Override
            public void onSuccess() {
                bindStarView();
            }

            @Override
            public void onFailure(String error) {
                showToast(error);
            }
        });
    }

    private void grantCameraPermissions() {
    	// 相机权限只在23及以上需要运行时申请
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			AndPermission.with(this).runtime().permission(Permission.Group.CAMERA)
					.onGranted((permissions) -> {
						// The permission is checked again inside onGranted before the scan screen
						// is opened.
						if (AndPermission.hasPermissions(BrandDetailActivity.this,
								Permission.Group.CAMERA)) {
							// 去扫描吧
							ScanActivity.gotoScan(BrandDetailActivity.this, ScanActivity.SCAN_CODE);
						}
					}).start();
		} else {
			ScanActivity.gotoScan(this, ScanActivity.SCAN_CODE);
		}
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // SCAN_CODE是跳入Scan界面 需要接受一个result
        if (requestCode == ScanActivity.SCAN_CODE && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String result = data.getStringExtra(ScanActivity.SCAN_RESULT);
                HttpAction.handlerScanResult(result);
            }
        }
    }

    /**
     * Coupons open their detail only within the window below, news and video items always open,
     * and other types, such as the empty placeholder, do nothing.
     */
    private final BaseQuickAdapter.OnItemClickListener onItemClickListener = (adapter, view, position) -> {
        InfoMultiItem item = (InfoMultiItem) adapter.getData().get(position);
        switch (item.getItemType()) {
            case InfoMultiItem.INFO_COUPON_ITEM:
                // 判断优惠券是否可以点击
                boolean canClick = true;
                try {
                    long dayTime = DateTimeUtil.unFormateTime(item.mInfoBean.deadlineTime);
                    long nowTime = System.currentTimeMillis();
                    // 一周的毫秒数
                    long ESC = 24 * 60 * 60 * 1000 * 7;
                    // A coupon stays clickable until a week past its deadline. A deadline 3 days
                    // ago gives 3 days, which is under 7, so it is clickable; 8 days ago is over a
                    // week, so it is not. ESC is 604,800,000 ms, which fits in an int.
                    if (nowTime - dayTime > ESC) {
                        canClick = false;
                    } else {
                        canClick = true;
                    }
                } catch (Exception e) {
                    // A deadline that fails to parse leaves the coupon clickable.
                    canClick = true;
                }
                if (canClick) {
                    jumpInfoDetail(item);
                }
                break;
            case InfoMultiItem.INFO_NEWS_ITEM:
            case InfoMultiItem.INFO_VIDEO_ITEM:
                jumpInfoDetail(item);
                break;
        }
    };

    /**
     * Child views are handled only for coupon rows; handlerCoupon then decides by the clicked
     * view's id.
     */
    private final BaseQuickAdapter.OnItemChildClickListener onItemChildClickListener = (adapter, view, position) -> {
        InfoMultiItem item = (InfoMultiItem) adapter.getData().get(position);
        if (item.getItemType() == InfoMultiItem.INFO_COUPON_ITEM) {
            handlerCoupon(item, view);
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    private void jumpInfoDetail(InfoMultiItem item) {
        // Passes the item's own brand id and information id, which InfoDetailActivity uses to find
        // the info within that brand's list.
        InfoDetailActivity.gotoInfoDetail(this, item.mInfoBean.brandId, item.mInfoBean.informationId);
    }

    private void handlerCoupon(InfoMultiItem item, View view) {
        switch (view.getId()) {
            case R.id.item_grab:
                // 抢不在此处处理
                break;
            case R.id.item_star:
                // 收藏优惠券
                HttpAction.starCoupon(item);
                break;
        }
    }

}
