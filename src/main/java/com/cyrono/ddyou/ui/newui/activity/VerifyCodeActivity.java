/*
 * Shows a screen where the user types a verification code sent to a phone number, then returns
 * RESULT_OK or RESULT_CANCELED to the activity that started it. showActivity passes a CodeEntity
 * holding the phone and the expected code, onCreate reads it back, and initView fills the text and
 * starts a one-second countdown. While the countdown runs, the retry text has no click listener.
 * At zero the listener comes back, and a resend posts the phone, replaces the expected code and
 * restarts the countdown. Typing six characters triggers the comparison against the stored code.
 */
package com.cyrono.ddyou.ui.newui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jkb.vcedittext.VerificationCodeEditText;
import com.cyrono.ddyou.R;
import com.cyrono.ddyou.entity.CodeEntity;
import com.cyrono.ddyou.utils.LogUtil;
import com.cyrono.ddyou.utils.SoftKeyUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class VerifyCodeActivity extends BaseActivity {
    /**
     * Extra key under which showActivity stores the CodeEntity and parseIntent reads it back.
     */
    private static final String CODE_ENTITY = "code_entity";

    /**
     * Bound to the looper of the thread that constructs the activity. It drives the countdown by
     * reposting mUpdateRunnable, and onDestroy removes any pending post.
     */
    private final Handler mHandler = new Handler(Looper.myLooper());
    private View.OnClickListener mListener;
    private TextView mRetry;
    private TextView mContent;
    private VerificationCodeEditText mEditorCode;

    /**
     * Seconds left before a resend is allowed. updateRetryView decrements it before displaying, so
     * the first text shows 59.
     */
    private int mTimeCount = 60;
    private CodeEntity mCodeEntity;

    public VerifyCodeActivity() {
        // One listener serves both the retry text and the close button. updateRetryView also
        // reattaches it to the retry text once the countdown ends.
        mListener = view -> {
            switch (view.getId()) {
                case R.id.retry_action:
                    if (isNetworkConnected()) {
                        doSendCode();
                    } else {
                        showToast(R.string.net_failure_toast);
                    }
                    break;
                case R.id.close_action:
                    onBackPressed();
                    break;
            }
        };
    }

    /**
     * Callers go through startActivityForResult here, so the result code set in doVerify or
     * onBackPressed reaches them under requestCode.
     */
    public static void showActivity(Activity activity, CodeEntity codeEntity, int requestCode) {
        Intent intent = new Intent(activity, VerifyCodeActivity.class);
        intent.putExtra(CODE_ENTITY, codeEntity);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_code);
        mPageName = getClass().getSimpleName();

        if (getIntent() != null) {
            parseIntent(getIntent());
        }

        initView();
    }

    private void parseIntent(Intent intent) {
        mCodeEntity = (CodeEntity) intent.getSerializableExtra(CODE_ENTITY);
    }

    private void initView() {
        mRetry = findViewById(R.id.retry_action);
        mContent = findViewById(R.id.verify_content);
        mEditorCode = findViewById(R.id.editor_code);

        mRetry.setOnClickListener(mListener);
        findViewById(R.id.close_action).setOnClickListener(mListener);

        // mCodeEntity must be non-null at this point, so the activity relies on being launched
        // with the CodeEntity extra that showActivity supplies.
        String phone = mCodeEntity.phone;
        String contentString = String.format(getString(R.string.verify_code_content), phone);
        mContent.setText(contentString);
        updateRetryView();
        //触发验证回调
        mEditorCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String code = editable.toString();
                // Verification fires only when exactly six characters are present. Shorter input
                // waits, and any edit that leaves six characters calls doVerify again.
                if (code != null && code.length() == 6) {
                    doVerify();
                }
            }
        });
    }

    /**
     * Runs one countdown step: with time left it removes the click listener, decrements, shows the
     * remaining seconds and reposts itself after a second. Traced from 1: the count drops to 0 and
     * 0 is shown, then the next call finds 0 and takes the else branch, restoring the listener and
     * the resend text, so a countdown from 60 spans about 60 seconds.
     */
    private void updateRetryView() {
        if (mTimeCount > 0) {
            mRetry.setOnClickListener(null);
            mTimeCount--;
            String string = String.format(getResources().getString(R.string.retry_toast), mTimeCount + "");
            mRetry.setText(string);
            mHandler.postDelayed(mUpdateRunnable, 1000);
            mRetry.setTextColor(getResources().getColor(R.color.editor_hint_color));
        } else {
            mRetry.setOnClickListener(mListener);
            mRetry.setText(R.string.retry_send);
            mRetry.setTextColor(getResources().getColor(R.color.colorPrimary));
        }
    }

    /**
     * Kept as a field so the same instance can be posted repeatedly and later removed in
     * onDestroy.
     */
    private final Runnable mUpdateRunnable = () -> updateRetryView();

    private void doSendCode() {
        showMyDialog();
        Map<String, String> map = new HashMap<>();
        map.put("phone", mCodeEntity.phone);
        OkHttpUtils.post()
                .url("https://app-server.example:8071/api/sendCode")
                .params(map)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissMyDialog();
                        LogUtil.log("重新发送验证码失败 e = " + e.getMessage());
                        showToast(R.string.send_verify_failure);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        dismissMyDialog();
                        CodeEntity codeEntity = new Gson().fromJson(response, CodeEntity.class);
                        LogUtil.printLog("重新 code result = " + codeEntity.result);
                        // On success the new code replaces the expected one, so earlier codes stop
                        // matching, and resetting mTimeCount to 60 restarts the countdown. The
                        // retry listener is attached only at zero, so no earlier post is still
                        // pending.
                        if (codeEntity.result == 1) {
                            mCodeEntity.code = codeEntity.code;
                            mTimeCount = 60;
                            updateRetryView();
                            showToast(R.string.send_verify_success);
                        } else {
                            showToast(codeEntity.data);
                        }
                    }
                });
    }

    private void doVerify() {
        String code = mEditorCode.getText().toString().trim();
        // Compares the trimmed input with the code stored in mCodeEntity. A match returns
        // RESULT_OK and closes the screen, and anything else only shows the error toast.
        if(!TextUtils.isEmpty(code) && code.equals(mCodeEntity.code)){
            setResult(Activity.RESULT_OK, new Intent());
            finish();
        } else {
            //输入错误
            showToast(R.string.wrong_format_code);
        }
    }

    @Override
    public void onBackPressed() {
        // RESULT_CANCELED lets the caller tell a dismissed screen from a verified one.
        setResult(Activity.RESULT_CANCELED, new Intent());
        SoftKeyUtil.hideSoftKeyImmediately(mEditorCode);
        finish();
    }

    @Override
    protected void onDestroy() {
        SoftKeyUtil.hideSoftKeyImmediately(mEditorCode);
        // Removing the pending runnable keeps updateRetryView from touching views after the
        // activity is destroyed.
        mHandler.removeCallbacks(mUpdateRunnable);
        super.onDestroy();
    }
}
