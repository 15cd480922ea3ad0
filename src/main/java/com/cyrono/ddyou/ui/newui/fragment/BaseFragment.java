/*
 * Base for fragments, adding a loading dialog with a ten-second timeout plus toast and network
 * helpers. showMyDialog and dismissMyDialog pair the dialog with a timeout runnable on the main
 * looper. If dismissMyDialog is not called within ten seconds, the runnable shows a timeout toast
 * and closes the dialog.
 */
package com.cyrono.ddyou.ui.newui.fragment;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import com.cyrono.ddyou.R;
import com.cyrono.ddyou.ui.view.MyLoadingDialog;
import com.cyrono.ddyou.utils.NetworkUtil;

public abstract class BaseFragment extends Fragment {
    public MyLoadingDialog mLoadingDialog = null;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mTimeOut = () -> {
        showToast(R.string.net_timeout_toast);
        dismissLoadingDialog();
    };

    protected void showMyDialog() {
        showLoadingDialog();
        // Removing any pending timeout first means a repeated call restarts the ten-second window
        // instead of queuing a second timeout.
        mHandler.removeCallbacks(mTimeOut);
        mHandler.postDelayed(mTimeOut, 10000);
    }

    protected void dismissMyDialog() {
        dismissLoadingDialog();
        mHandler.removeCallbacks(mTimeOut);
    }

    protected void showLoadingDialog() {
        // The dialog is built once per fragment and reused, and its back key is consumed so the
        // user cannot dismiss it.
        if (mLoadingDialog == null) {
            mLoadingDialog = new MyLoadingDialog(getContext(), R.style.loading_dialog);
            mLoadingDialog.setCanceledOnTouchOutside(false);
            mLoadingDialog.setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
        }
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    protected void dismissLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    protected void showToast(String warning) {
        if (TextUtils.isEmpty(warning) || getContext() == null) {
            return;
        }
        // Posting to the UI thread lets callers toast from background threads. Nothing is shown
        // for empty text or a detached fragment.
        getActivity().runOnUiThread(() -> Toast.makeText(getContext(), warning, Toast.LENGTH_LONG).show());
    }

    protected void showToast(int resId) {
        if (getContext() == null) {
            return;
        }
        showToast(getString(resId));
    }

    protected boolean isNetworkConnected() {
        return NetworkUtil.isNetworkConnected(getContext());
    }

    protected boolean isWifiConnected() {
        return NetworkUtil.isWifiConnected(getContext());
    }
}
