/*
 * Logout confirmation. OK clears the login flag and the password, opens the login choice screen,
 * then closes all activities through BaseActivity.closeAll. Cancel has no listener and only
 * dismisses the dialog.
 */
package com.cyrono.ddyou.ui.newui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;

import com.cyrono.ddyou.R;
import com.cyrono.ddyou.common.AppConfig;
import com.cyrono.ddyou.ui.newui.activity.BaseActivity;
import com.cyrono.ddyou.ui.newui.activity.LoginSelectActivity;

/**
 * 功能：确认退出登录，保留手机号，清除密码
 */
public class ExitDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.exit_login_message)
                .setPositiveButton(R.string.dialog_ok, (dialog, which) -> exitLogin())
                .setNegativeButton(R.string.dialog_cancel, null)
                .create();
    }

    /**
     * The Intent is built from getActivity(), so the next screen is started before closeAll
     * finishes the host activity.
     */
    private void exitLogin() {
        AppConfig.setLogin(false);
        // Only the password field is cleared; the rest of the saved user record, including
        // phoneAfter, remains.
        AppConfig.setPassWord("");
        startActivity(new Intent(getActivity(), LoginSelectActivity.class));
        BaseActivity.closeAll();
    }
}
