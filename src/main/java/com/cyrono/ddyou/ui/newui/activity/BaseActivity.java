/*
 * Serves as the base for the app's screens. It keeps a static list of every live activity so
 * closeAll can finish them, applies the status bar style, reports page time to the analytics
 * agent, and offers toast and loading-dialog helpers. showMyDialog and dismissMyDialog pair a
 * loading dialog the user cannot dismiss with a 10 second timeout posted on a main-thread Handler.
 * If nothing dismisses the dialog first, the timeout shows a timeout toast and hides it.
 * Subclasses set mPageName in onCreate so analytics pages carry their class name.
 */
package com.cyrono.ddyou.ui.newui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import com.cyrono.ddyou.R;
import com.cyrono.ddyou.ui.newui.utils.StatusUtil;
import com.cyrono.ddyou.ui.view.MyLoadingDialog;
import com.cyrono.ddyou.utils.NetworkUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 功能：Activity基类
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Entries are added in onCreate and removed in onDestroy, so the list holds each activity from
     * creation until destruction.
     */
    private static ArrayList<Activity> sActivityStack = new ArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());//网络超时
    protected String mPageName = "HomeBaseActivity";
    public MyLoadingDialog mMyLoadingDialog = null;

    public static void closeAll() {
        // Iterates over a copy so the list can change while activities finish without breaking the
        // loop; the list is then emptied in any case.
        for (Activity activity : new ArrayList<>(sActivityStack)) {
            activity.finish();
        }
        sActivityStack.clear();
    }

    private final Runnable mTimeOut = new Runnable() {

        @Override public void run() {
            showToast(R.string.net_timeout_toast);
            dismissLoadingDialog();
        }
    };

    protected void showMyDialog() {
        showLoadingDialog();
        // Removing the callback first means a second call restarts the 10 second window instead of
        // stacking two timeouts.
        mHandler.removeCallbacks(mTimeOut);
        mHandler.postDelayed(mTimeOut, 10 * 1000);
    }

    protected void dismissMyDialog() {
        dismissLoadingDialog();
        mHandler.removeCallbacks(mTimeOut);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sActivityStack.add(this);

        initStatusBar();
        // 禁止默认的页面统计方式，这样将不会再自动统计Activity
        MobclickAgent.openActivityDurationTrack(false);
        // 根据需要发送不同场景的统计项
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        sActivityStack.remove(this);
        // Also cancels any pending timeout, so it cannot fire after this activity is destroyed.
        dismissMyDialog();
    }

    /**
     * 初始化状态栏
     */
    private void initStatusBar() {
        StatusUtil.setUseStatusBarColor(this, Color.TRANSPARENT, Color.WHITE);
        StatusUtil.setSystemStatus(this, true, false);
    }

    @Override protected void onResume() {
        super.onResume();
        // onPageStart here and onPageEnd in onPause bracket the visible period under mPageName,
        // which subclasses set in onCreate before this runs.
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);          // 统计时长
    }
    @Override protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }

    protected void showToast(final String info) {
        // Null or empty text is skipped without a toast. Otherwise the toast is posted to the UI
        // thread, so network callbacks may call this from any thread.
        if (TextUtils.isEmpty(info)) {
            return;
        }
        runOnUiThread(new Runnable() {

            @Override public void run() {
                Toast.makeText(BaseActivity.this, info, Toast.LENGTH_SHORT).show();
            }
        });
    }

    protected void showToast(int info) {
        showToast(getString(info));
    }

    private void showLoadingDialog() {
        // The dialog is created once and reused. The back key is consumed and outside touches are
        // ignored, so only dismissMyDialog, the timeout or onDestroy closes it.
        if (mMyLoadingDialog == null) {
            mMyLoadingDialog = new MyLoadingDialog(this, R.style.loading_dialog);
            mMyLoadingDialog.setCanceledOnTouchOutside(false);
            mMyLoadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                    return false;
                }
            });
        }

        if (!mMyLoadingDialog.isShowing()) {
            mMyLoadingDialog.show();
        }
    }

    private void dismissLoadingDialog() {
        if (mMyLoadingDialog != null && mMyLoadingDialog.isShowing()) {
            mMyLoadingDialog.dismiss();
        }
    }

    protected boolean isNetworkConnected() {
        return NetworkUtil.isNetworkConnected(this);
    }

    protected boolean isWifiConnected() {
        return NetworkUtil.isWifiConnected(this);
    }
}
