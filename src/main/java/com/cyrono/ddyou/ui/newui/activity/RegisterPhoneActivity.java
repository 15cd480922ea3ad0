/*
 * Collects sign-up details and registers a phone account in two network steps. When the device is
 * online, the register button validates name, phone and password locally, then doSendCode posts
 * the full number to request a verification code and opens VerifyCodeActivity for a result.
 * realRegister runs only when that screen returns RESULT_OK. It posts the form, and on success
 * saves the number and password in AppConfig and opens the phone login screen. Two pickers choose
 * a dialing prefix and a place by index, and the scan screen can fill in the invitation code.
 */
package com.cyrono.ddyou.ui.newui.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cyrono.ddyou.R;
import com.cyrono.ddyou.common.AppConfig;
import com.cyrono.ddyou.entity.CodeEntity;
import com.cyrono.ddyou.entity.ResponseEntity;
import com.cyrono.ddyou.ui.newui.utils.StatusUtil;
import com.cyrono.ddyou.ui.view.NumberDialog;
import com.cyrono.ddyou.ui.view.TitleBar;
import com.cyrono.ddyou.utils.CheckUtil;
import com.cyrono.ddyou.utils.Constants;
import com.cyrono.ddyou.utils.LogUtil;
import com.cyrono.ddyou.utils.SoftKeyUtil;
import com.cyrono.ddyou.utils.NetworkUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class RegisterPhoneActivity extends BaseActivity {
    /**
     * Request code for the verification screen; its OK result is what starts the actual
     * registration.
     */
    private static final int REQUEST_VERIFY = 11;
    private EditText mEditorPhone;
    private EditText mEditorName;
    private EditText mEditorPassword;
    private EditText mEditorConfirm;
    private EditText mEditorEmail;
    private TextView mEditorPlace;
    private EditText mEditorInvitation;
    private TextView mEditorRegionNumber;

    /**
     * Index into both region number arrays; 0 selects the first prefix until the user picks one.
     */
    private int mRegionNumberIndex = 0;
    private NumberDialog mRegionNumberPick;
    /**
     * Prefix strings sent with the phone number. The picker's index is used on both this array and
     * the label array, so the two resource arrays must be the same length.
     */
    private String[] mRegionNumberValues;
    private String[] mRegionNumberArray;

    private NumberDialog mRegionPlacePick;
    /**
     * Index into mRegionPlaceArray. This index, not the place text, is sent as the region
     * parameter.
     */
    private int mRegionPlaceIndex = 0;

    private final Handler mHandler = new Handler(Looper.myLooper());
    private String[] mRegionPlaceArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPageName = this.getClass().getSimpleName();
        StatusUtil.setSystemStatus(this, true, true);
        setContentView(R.layout.activity_register_phone);

        initView();
    }

    private void initView() {
        mEditorRegionNumber = findViewById(R.id.editor_region);
        mEditorName = findViewById(R.id.editor_name);
        mEditorPhone = findViewById(R.id.editor_phone);
        mEditorPassword = findViewById(R.id.editor_password);
        mEditorConfirm = findViewById(R.id.editor_confirm);
        mEditorEmail = findViewById(R.id.editor_email);
        mEditorPlace = findViewById(R.id.editor_place);
        mEditorInvitation = findViewById(R.id.editor_invitation);

        // The region and place fields are TextViews that open pickers when tapped.
        findViewById(R.id.editor_region).setOnClickListener(mListener);
        findViewById(R.id.editor_place).setOnClickListener(mListener);
        findViewById(R.id.scan_rcode).setOnClickListener(mListener);
        findViewById(R.id.register_action).setOnClickListener(mListener);

        Resources resources = getResources();
        mRegionNumberArray = resources.getStringArray(R.array.region_number_label_list);
        mRegionNumberValues = resources.getStringArray(R.array.region_number_value);
        // Shows the prefix value rather than its label, so the field holds the same string that is
        // later put in front of the phone number.
        mEditorRegionNumber.setText(mRegionNumberValues[mRegionNumberIndex]);

        mRegionPlaceArray = resources.getStringArray(R.array.region_place_value);
        mEditorPlace.setText(mRegionPlaceArray[mRegionPlaceIndex]);

        TitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setOnTitleBarClickListener(new TitleBar.SimpleTitleBarClickListener() {
            @Override
            public void onLeftImageClick() {
                onBackPressed();
            }
        });

        setupEditor();
    }

    /**
     * Both password fields get the same filter, so any typed or pasted character outside
     * Constants.sAcceptChar is removed.
     */
    private void setupEditor() {
        mEditorConfirm.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Reads the field's current text rather than s; an empty field skips the check.
                String str = mEditorConfirm.getText().toString();
                if (str.length() >= 1) {
                    // every character outside the accepted set is dropped
                    for (char c : str.toCharArray()) {
                        boolean isMatch = false;

                        for (char c2 : Constants.sAcceptChar) {
                            if (c == c2) {
                                isMatch = true;
                            }
                        }

                        // A rejected character is removed wherever it appears, the field is
                        // rewritten, the cursor moves to the end, and a toast shows for each
                        // rejected occurrence. For example, "ab#c" with '#' rejected becomes
                        // "abc".
                        if (!isMatch) {
                            str = str.replace(String.valueOf(c), "");
                            mEditorConfirm.setText(str);
                            Selection.setSelection(mEditorConfirm.getText(), mEditorConfirm.length());
                            showToast(R.string.password_valid_char);
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }


        });

        mEditorPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String str = mEditorPassword.getText().toString();
                if (str.length() >= 1) {
                    // every character outside the accepted set is dropped
                    for (char c : str.toCharArray()) {
                        boolean isMatch = false;

                        for (char c2 : Constants.sAcceptChar) {
                            if (c == c2) {
                                isMatch = true;
                            }
                        }

                        // Same filtering as the confirm field.
                        if (!isMatch) {
                            str = str.replace(String.valueOf(c), "");
                            mEditorPassword.setText(str);
                            Selection.setSelection(mEditorPassword.getText(), mEditorPassword.length());
                            showToast(R.string.password_valid_char);
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both results come from screens this activity started for a result.
        switch (requestCode) {
            case REQUEST_VERIFY:
                if (resultCode == RESULT_OK) {
                    // The fields are read again here, so any edits made while verifying are what
                    // get registered.
                    realRegister();
                }
                break;

            case ScanActivity.SCAN_CODE:
                if (resultCode == RESULT_OK && data != null) {
                    // The scanned text replaces any invitation code already typed.
                    String result = data.getStringExtra(ScanActivity.SCAN_RESULT);
                    mEditorInvitation.setText(result);
                }
                break;
        }
    }

    /**
     * Checks run in order: name, phone, password, then whether the two passwords match. The first
     * check that fails returns before any request is sent.
     */
    private void doRegister() {
        String phone = mEditorPhone.getText().toString().trim();
        String name = mEditorName.getText().toString().trim();
        String password = mEditorPassword.getText().toString().trim();
        String confirm = mEditorConfirm.getText().toString().trim();

        if (TextUtils.isEmpty(name)) {
            showToast(R.string.wrong_format_name);
            return;
        }

        if (!CheckUtil.checkPhone(this, phone)) {
            return;
        }
        if (!CheckUtil.checkPassword(this, password)) {
            return;
        }

        if (!CheckUtil.checkSamePassword(this, password, confirm)) {
            return;
        }

        // Passing every check only requests a code; the account is created later in realRegister.
        doSendCode();
    }

    /**
     * Sends the registration form; it is reached only from a successful verification result.
     */
    private void realRegister() {
        LogUtil.printLog("realRegister()");
        String phone = mEditorPhone.getText().toString().trim();
        String name = mEditorName.getText().toString().trim();
        String password = mEditorPassword.getText().toString().trim();
        String email = mEditorEmail.getText().toString().trim();
        String invitation = mEditorInvitation.getText().toString().trim();

        showMyDialog();
        Map<String, String> params = new HashMap<>();
        // The dialing prefix is joined to the number with no separator, so prefix "P" and number
        // "123" send "P123".
        params.put("phone", mRegionNumberValues[mRegionNumberIndex] + phone);
        params.put("name", name);
        params.put("password", password);
        // The place is sent as its picker index, written as a decimal string.
        params.put("region", String.valueOf(mRegionPlaceIndex));

        // Optional fields are left out when blank rather than sent empty.
        if (!TextUtils.isEmpty(email)) {
            params.put("email", email);
        }

        if (!TextUtils.isEmpty(invitation)) {
            params.put("invitationCode", invitation);
        }

        PostFormBuilder builder = OkHttpUtils.post()
                .url("https://api.example:8071/ddys/register").params(params);

        builder.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                // The progress dialog is dismissed on both paths before any toast is shown.
                dismissMyDialog();
                LogUtil.log("注册失败 e = " + e.getMessage());
                showToast(R.string.net_failure_toast);
            }

            @Override
            public void onResponse(String response, int i) {
                dismissMyDialog();
                // A reply that cannot be parsed is handled the same way as a network failure.
                ResponseEntity entity = NetworkUtil.parse(response, ResponseEntity.class);
                if (entity == null) {
                    showToast(R.string.net_failure_toast);
                    return;
                }
                // A result of 1 means success; any other value shows the server's data text as the
                // message.
                if (entity.result == 1) {
                    // 保存当前的手机号和密码
                    AppConfig.setPhonePre(mRegionNumberValues[mRegionNumberIndex]);
                    AppConfig.setPhoneAfter(phone);
                    AppConfig.setPassWord(password);
                    showToast(R.string.register_success);
                    gotoMain();
                } else {
                    showToast(entity.data);
                }
            }
        });
    }

    /**
     * Opens the phone login screen, then calls closeAll.
     */
    private void gotoMain() {
        startActivity(new Intent(this, LoginPhoneActivity.class));
        closeAll();
    }

    /**
     * Checks the phone number again, then posts the prefixed number to request a verification
     * code.
     */
    private void doSendCode() {
        String phone = mEditorPhone.getText().toString().trim();
        // This display prefix comes from the field's text, while the request uses the values
        // array; after initView or a pick, both hold the same string.
        String regionNumber = mEditorRegionNumber.getText().toString().trim();

        if (!CheckUtil.checkPhone(this, phone)) {
            return;
        }

        showMyDialog();
        Map<String, String> params = new HashMap<>();
        params.put("phone", mRegionNumberValues[mRegionNumberIndex] + phone);

        PostFormBuilder builder = OkHttpUtils.post()
                .url("https://api.example:8071/ddys/sendCode").params(params);
        builder.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                dismissMyDialog();
                // A transport error only logs and closes the dialog; no toast is shown.
                LogUtil.log("注册发送验证码失败 e = " + e.getMessage());
            }

            @Override
            public void onResponse(String response, int i) {
                dismissMyDialog();
                CodeEntity entity = NetworkUtil.parse(response, CodeEntity.class);
                if (entity == null) {
                    showToast(R.string.send_verify_failure);
                    return;
                }
                // Set before the result check. The verification screen gets a spaced form such as
                // "P 123", while the request sent "P123".
                entity.phone = regionNumber + " " + phone;
                if (entity.result == 1) {
                    // Opens verification with REQUEST_VERIFY; onActivityResult turns its OK result
                    // into realRegister.
                    VerifyCodeActivity.showActivity(RegisterPhoneActivity.this, entity, REQUEST_VERIFY);
                    showToast(R.string.send_verify_success);
                } else {
                    showToast(entity.data);
                }
            }
        });
    }

    private final View.OnClickListener mListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.editor_region:
                    showRegionNumberPick();
                    break;

                case R.id.register_action:
                    // When offline, a tap shows the network toast and runs no validation.
                    if (isNetworkConnected()) {
                        doRegister();
                    } else {
                        showToast(R.string.net_failure_toast);
                    }
                    break;

                case R.id.editor_place:
                    showRegionPlacePick();
                    break;

                case R.id.scan_rcode:
                    // The scan screen returns its text under SCAN_RESULT, which onActivityResult
                    // puts in the invitation field.
                    ScanActivity.gotoScan(RegisterPhoneActivity.this, ScanActivity.SCAN_CODE);
                    break;
            }
        }
    };

    /**
     * A new dialog is built on every tap and preset to the current index. Its callback stores the
     * picked index and shows the matching prefix value.
     */
    private void showRegionNumberPick() {
        mRegionNumberPick = new NumberDialog(this, mRegionNumberArray, mRegionNumberArray.length - 1,
                0, (picker, newVal) -> {
            mRegionNumberIndex = newVal;
            mEditorRegionNumber.setText(mRegionNumberValues[mRegionNumberIndex]);
        });

        mRegionNumberPick.setValue(mRegionNumberIndex);
        mRegionNumberPick.show();
    }

    /**
     * Same pattern for places; the picked index is later sent as the region parameter.
     */
    private void showRegionPlacePick() {
        mRegionPlacePick = new NumberDialog(this, mRegionPlaceArray, mRegionPlaceArray.length - 1,
                0, (picker, newVal) -> {
            mRegionPlaceIndex = newVal;
            mEditorPlace.setText(mRegionPlaceArray[mRegionPlaceIndex]);
        });
        mRegionPlacePick.setValue(mRegionPlaceIndex);
        mRegionPlacePick.show();
    }

    @Override
    protected void onDestroy() {
        // Hides the keyboard through the phone field before the activity is torn down.
        SoftKeyUtil.hideSoftKeyImmediately(mEditorPhone);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Hides the keyboard, then finishes directly without calling super.
        SoftKeyUtil.hideSoftKeyImmediately(mEditorPhone);
        finish();
    }
}
