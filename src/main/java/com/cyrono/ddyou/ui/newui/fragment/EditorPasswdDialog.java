/*
 * Dialog for changing the current user's password. It reads the old password and the new one
 * entered twice, and rejects any empty field or a mismatch between the two new entries. It then
 * posts old and new with the user's id and login key. On result code 1 it stores the new password
 * in AppConfig and closes. Other codes toast the server's data text, a network error toasts a
 * generic failure, and unlike the rename dialog it takes no listener.
 */
package com.cyrono.ddyou.ui.newui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.cyrono.ddyou.R;
import com.cyrono.ddyou.common.AppConfig;
import com.cyrono.ddyou.entity.UserEntity;
import com.cyrono.ddyou.ui.newui.bean.Result;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class EditorPasswdDialog extends DialogFragment {
    private EditText mModifyOld;
    private EditText mModifyNew;
    private EditText mModifyAgain;
    private final View.OnClickListener mClickListener = v -> {
        switch (v.getId()) {
            case R.id.submit_action:
                modifyPasswd();
                break;
            default:
                break;
        }
    };

    @NonNull
    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The layout must supply submit_action and the three fields editor_old, editor_new and
        // editor_new_again.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_editor_passwd, null);
        view.findViewById(R.id.submit_action).setOnClickListener(mClickListener);
        mModifyOld = view.findViewById(R.id.editor_old);
        mModifyNew = view.findViewById(R.id.editor_new);
        mModifyAgain = view.findViewById(R.id.editor_new_again);
        builder.setView(view);
        return builder.create();
    }

    private void showToast(int id) {
        Toast.makeText(getContext(), id, Toast.LENGTH_SHORT).show();
    }

    private void showToast(String text) {
        Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
    }

    private void modifyPasswd() {
        String old = mModifyOld.getText().toString().trim();
        final String passwd = mModifyNew.getText().toString().trim();
        // All three values are trimmed, so "abc " and "abc" count as the same password and a field
        // of only spaces counts as empty.
        final String again = mModifyAgain.getText().toString().trim();
        if (TextUtils.isEmpty(old) || TextUtils.isEmpty(passwd) || TextUtils.isEmpty(again)) {
            showToast(R.string.wrong_format_password);
            return;
        }
        // Here the old password is only checked for being non-empty. The two new entries must
        // match exactly after trimming.
        if (!passwd.equals(again)) {
            showToast(R.string.wrong_same_password);
            return;
        }
        Map<String, String> params = new HashMap<>();
        UserEntity user = AppConfig.getUserInfo();
        params.put("userId", user.userId);
        params.put("loginKey", user.loginKey);
        params.put("oldPassword", old);
        params.put("newPassword", passwd);
        OkHttpUtils.post().
                url("https://api.example:8071/ddys/user/updatePassword").
                params(params).
                build().
                execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        showToast(R.string.net_failure_toast);
                    }

                    @Override
                    public void onResponse(String s, int i) {
                        Result result = new Gson().fromJson(s, Result.class);
                        // The stored password changes only after the server reports success, so a
                        // rejected request leaves it as it was.
                        if (result.result == 1) {
                            AppConfig.setPassWord(passwd);
                            dismiss();
                        } else {
                            // The server's data field carries the error text shown here.
                            showToast(result.data);
                        }
                    }
                });
    }

}
