/*
 * Account screen showing the user's name, phone and region from AppConfig, with entries to log
 * out, rename and change the password. Data is reread and the views refreshed on every resume, and
 * again through mDialogListener when the rename dialog confirms. The password and exit dialogs get
 * no listener.
 */
package com.cyrono.ddyou.ui.newui.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrono.ddyou.R;
import com.cyrono.ddyou.common.AppConfig;
import com.cyrono.ddyou.entity.UserEntity;
import com.cyrono.ddyou.ui.newui.controller.DialogListener;

public class RootAccountFragment extends BaseFragment {

    private TextView mName;
    private TextView mPhone;
    private TextView mRegion;
    private UserEntity mUser;
    private View.OnClickListener mListener = v -> {
        switch (v.getId()) {
            case R.id.exit_login:
                showExitDialog();
                break;
            case R.id.name_container:
                showEditorNameDialog();
                break;
            case R.id.password_container:
                entryEditorPassword();
                break;
            default:
                break;
        }
    };
    /**
     * Only onConfirm does anything: it reloads the stored user and redraws, picking up the name
     * the rename dialog has just saved.
     */
    private final DialogListener mDialogListener = new DialogListener() {
        @Override
        public void onConfirm() {
            initData();
            updateView();
        }

        @Override
        public void onCancel() {

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account, null);
        initView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume comes after onCreateView, so the views found in initView exist before
        // updateView writes to them.
        initData();
        updateView();
    }

    private void initData() {
        mUser = AppConfig.getUserInfo();
    }

    private void updateView() {
        mName.setText(mUser.name);
        mPhone.setText(mUser.phone);
        // An empty or null region falls back to a fixed label.
        if (!TextUtils.isEmpty(mUser.region)) {
            mRegion.setText(mUser.region);
        } else {
            mRegion.setText("香港");
        }
    }

    private void initView(View view) {
        mName = view.findViewById(R.id.personal_name);
        mPhone = view.findViewById(R.id.personal_phone);
        mRegion = view.findViewById(R.id.personal_region);
        view.findViewById(R.id.exit_login).setOnClickListener(mListener);
        view.findViewById(R.id.name_container).setOnClickListener(mListener);
        view.findViewById(R.id.password_container).setOnClickListener(mListener);
    }

    private void showExitDialog() {
        DialogFragment dialog = new ExitDialog();
        // Dialogs go through the child fragment manager, which ties them to this fragment, and the
        // three tags tell them apart.
        dialog.show(getChildFragmentManager(), "exit_dialog");
    }

    private void entryEditorPassword() {
        DialogFragment dialog = new EditorPasswdDialog();
        dialog.show(getChildFragmentManager(), "passwd_dialog");
    }

    private void showEditorNameDialog() {
        EditorNameDialog dialog = new EditorNameDialog();
        dialog.setDialogListener(mDialogListener);
        dialog.show(getChildFragmentManager(), "name_dialog");
    }
}
