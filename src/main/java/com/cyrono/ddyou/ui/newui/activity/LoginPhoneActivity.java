/*
 * Phone-number login screen with auto-login from saved credentials. On creation and on each new
 * intent it reads the saved user info. With prefix, number and password saved, it fills the fields
 * and logs in at once. With only prefix and number saved, it just pre-fills them. A manual login
 * first checks the input. If the number or region differs from the saved one, it requests an SMS
 * code and waits for VerifyCodeActivity to return RESULT_OK before logging in. A successful login
 * saves the prefix, number and password with the login flag, opens the main screen and closes the
 * open activities.
 */
package com.cyrono.ddyou.ui.newui.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cyrono.ddyou.R;
import com.cyrono.ddyou.common.AppConfig;
import com.cyrono.ddyou.entity.CodeEntity;
import com.cyrono.ddyou.entity.UserEntity;
import com.cyrono.ddyou.ui.newui.controller.JumpController;
import com.cyrono.ddyou.ui.view.NumberDialog;
import com.cyrono.ddyou.utils.CheckUtil;
import com.cyrono.ddyou.utils.Constants;
import com.cyrono.ddyou.utils.LogUtil;
import com.cyrono.ddyou.utils.SoftKeyUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class LoginPhoneActivity extends BaseActivity {
    /**
     * Request code used to start VerifyCodeActivity; onActivityResult compares against it.
     */
    private static final int REQUEST_VERIFY = 12;

    private EditText mEditorPhone;
    private EditText mEditorPassword;
    private TextView mEditorRegion;

    private NumberDialog mRegionPick;

    /**
     * Index shared by mRegionArray (picker labels) and mRegionValues (phone prefixes), so both
     * arrays must be in the same order and have the same length.
     */
    private int mRegionIndex = 0;
    private String[] mRegionArray;
    private String[] mRegionValues;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPageName = getClass().getSimpleName();
        setContentView(R.layout.activity_login_phone);
        initView();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Runs the auto-login again when the running activity receives a new intent, so saved info
        // updated elsewhere is used.
        tryLogin();
    }

    private void initView() {
        mEditorPhone = findViewById(R.id.editor_phone);
        mEditorPassword = findViewById(R.id.editor_password);
        mEditorRegion = findViewById(R.id.editor_region);

        findViewById(R.id.forget_password).setOnClickListener(mListener);
        findViewById(R.id.login_action).setOnClickListener(mListener);
        findViewById(R.id.back_action).setOnClickListener(mListener);
        mEditorRegion.setOnClickListener(mListener);

        Resources resources = getResources();
        mRegionArray = resources.getStringArray(R.array.region_number_label_list);
        mRegionValues = resources.getStringArray(R.array.region_number_value);
        // The first region is the default until tryLogin finds a saved prefix or the user picks
        // one.
        mEditorRegion.setText(mRegionValues[mRegionIndex]);

        setupEditor();
        tryLogin();
    }

    private void setupEditor() {
        mEditorPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Drops each character outside the accepted set
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the whole field rather than the changed range, so pasted text is filtered
                // as well.
                String origin = mEditorPassword.getText().toString();
                if (origin.length() >= 1) {
                    char[] input = origin.toCharArray();
                    for (char in : input) {
                        boolean isMatch = false;
                        // Linear scan of the accepted set for each character typed.
                        for (char accept : Constants.sAcceptChar) {
                            if (in == accept) {
                                isMatch = true;
                            }
                        }
                        if (!isMatch) {
                            // replace drops every occurrence of that character, so "abxc" becomes
                            // "abc" when 'x' is not accepted. setText runs this watcher again on
                            // the shortened text, which then has nothing to drop.
                            origin = origin.replace(String.valueOf(in), "");
                            mEditorPassword.setText(origin);
                            // setText moves the cursor to the start, so it is put back at the end.
                            Selection.setSelection(mEditorPassword.getText(), mEditorPassword.length());
                            showToast(R.string.password_valid_char);
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    private void tryLogin() {
        UserEntity entity = AppConfig.getUserInfo();
        if (!TextUtils.isEmpty(entity.phonePre) && !TextUtils.isEmpty(entity.passWord)
                && !TextUtils.isEmpty(entity.phoneAfter)) {
            mEditorPhone.setText(entity.phoneAfter);
            mEditorPassword.setText(entity.passWord);
            // The prefix text is shown even if no entry matches, but in that case mRegionIndex
            // keeps its old value. realLogin sends mRegionValues[mRegionIndex], not the displayed
            // text.
            for (int i = 0; i < mRegionValues.length; ++i) {
                if (mRegionValues[i].equals(entity.phonePre)) {
                    mRegionIndex = i;
                    break;
                }
            }
            mEditorRegion.setText(entity.phonePre);
            // A saved password skips code verification entirely.
            realLogin();
        } else if (!TextUtils.isEmpty(entity.phonePre) && !TextUtils.isEmpty(entity.phoneAfter)) {
            mEditorPhone.setText(entity.phoneAfter);
            for (int i = 0; i < mRegionValues.length; ++i) {
                if (mRegionValues[i].equals(entity.phonePre)) {
                    mRegionIndex = i;
                    break;
                }
            }
            mEditorRegion.setText(entity.phonePre);
        }
    }

    private void doLogin() {
        String phone = mEditorPhone.getText().toString().trim();
        String password = mEditorPassword.getText().toString().trim();
        if (!CheckUtil.checkPhone(this, phone)) {
            return;
        }
        if (!CheckUtil.checkPassword(this, password)) {
            return;
        }

        UserEntity entity = AppConfig.getUserInfo();
        // A code is required only when a saved number or prefix exists and differs from the input.
        // On a first login with nothing saved, the app logs in directly. Example: saved "123" and
        // typed "456" leads to sendCode.
        if ((!TextUtils.isEmpty(entity.phoneAfter) && !phone.equals(entity.phoneAfter)) ||
                (!TextUtils.isEmpty(entity.phonePre) && !mRegionValues[mRegionIndex].equals(entity.phonePre))) {
            sendCode(phone);
        } else {
            realLogin();
        }
    }

    private void realLogin() {
        showMyDialog();
        // The values are captured as finals so the callback saves exactly what was sent, even if
        // the fields change meanwhile.
        final String region = mRegionValues[mRegionIndex];
        final String phone = mEditorPhone.getText().toString().trim();
        final String password = mEditorPassword.getText().toString().trim();
        Map<String, String> params = new HashMap<>();
        // The server receives the region prefix joined directly to the number.
        params.put("phone", region + phone);
        params.put("password", password);
        OkHttpUtils.post().url("https://server.example:8071/app/login").params(params).build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissMyDialog();
                        LogUtil.log("登录失败 e= " + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        dismissMyDialog();
                        UserEntity entity = new Gson().fromJson(response, UserEntity.class);
                        // Result 1 means success; any other result shows the server's data field
                        // as the message.
                        if (entity.result == 1) {
                            // These saved fields are what tryLogin and doLogin compare against on
                            // later launches.
                            entity.phonePre = region;
                            entity.phoneAfter = phone;
                            entity.passWord = password;
                            showToast(R.string.login_success);
                            AppConfig.setLogin(true);
                            AppConfig.setUserInfo(entity);
                            showMain();
                        } else {
                            showToast(entity.data);
                        }
                    }
                });
    }

    private void showMain() {
        JumpController.gotoMain(this);
        // The main screen is started before BaseActivity.closeAll runs.
        BaseActivity.closeAll();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from verification leads to a login; a cancelled verification leaves
        // the user on this screen.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_VERIFY) {
                realLogin();
            }
        }
    }

    private void getPassword() {
        Intent intent = new Intent(this, GetPasswordActivity.class);
        startActivity(intent);
    }

    private void showRegionPick() {
        // The picker receives the labels with length - 1 and 0 as bounds. The value it returns is
        // used directly as the index into mRegionValues.
        mRegionPick = new NumberDialog(this, mRegionArray, mRegionArray.length - 1, 0,
                (picker, value) -> {
                    mRegionIndex = value;
                    mEditorRegion.setText(mRegionValues[mRegionIndex]);
                });
        // Opens the picker on the region currently in use.
        mRegionPick.setValue(mRegionIndex);
        mRegionPick.show();
    }

    private void sendCode(String phone) {
        showMyDialog();
        Map<String, String> params = new HashMap<>();
        // The code is sent to the same prefix-plus-number form that realLogin uses.
        params.put("phone", mRegionValues[mRegionIndex] + phone);
        OkHttpUtils.post().url("https://server.example:8071/app/sendCode").params(params).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtil.log("登录发送验证码失败 e= " + e.getMessage());
                dismissMyDialog();
            }

            @Override
            public void onResponse(String response, int id) {
                dismissMyDialog();
                CodeEntity entity = new Gson().fromJson(response, CodeEntity.class);
                if (entity.result == 1) {
                    LogUtil.log("登录 code sent");
                    // The parsed reply is handed to the verify screen, whose RESULT_OK leads back
                    // to realLogin through onActivityResult.
                    VerifyCodeActivity.showActivity(LoginPhoneActivity.this, entity, REQUEST_VERIFY);
                    showToast(R.string.send_verify_success);
                } else {
                    showToast(R.string.send_verify_failure);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Hides the keyboard before finishing, so it does not stay open over the previous screen.
        SoftKeyUtil.hideSoftKeyImmediately(mEditorPhone);
        finish();
    }

    @Override
    protected void onDestroy() {
        SoftKeyUtil.hideSoftKeyImmediately(mEditorPhone);
        super.onDestroy();
    }

    private final View.OnClickListener mListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back_action:
                    onBackPressed();
                    break;
                case R.id.login_action:
                    doLogin();
                    break;
                case R.id.forget_password:
                    getPassword();
                    break;
                case R.id.editor_region:
                    showRegionPick();
                    break;
            }
        }
    };
}
