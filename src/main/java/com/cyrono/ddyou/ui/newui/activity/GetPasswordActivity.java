/*
 * Lets the user request a password by phone: a region value chosen from a picker is put in front
 * of the typed number, posted as a form, and the screen closes on success. initView loads two
 * parallel string arrays, labels for the picker and values for the prefix, and both are indexed by
 * mRegionIndex. The send button checks the network first; doGetPassword then validates the number,
 * shows a progress dialog and posts. Both callbacks dismiss the dialog before showing a toast.
 */
package com.cyrono.ddyou.ui.newui.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cyrono.ddyou.R;
import com.cyrono.ddyou.entity.ResponseEntity;
import com.cyrono.ddyou.ui.newui.utils.StatusUtil;
import com.cyrono.ddyou.ui.view.NumberDialog;
import com.cyrono.ddyou.ui.view.TitleBar;
import com.cyrono.ddyou.utils.CheckUtil;
import com.cyrono.ddyou.utils.LogUtil;
import com.cyrono.ddyou.utils.SoftKeyUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class GetPasswordActivity extends BaseActivity {

    /**
     * Index into both region arrays; 0 selects the first entry until the picker changes it. The
     * value array needs at least as many entries as the label array, because picker positions
     * index it.
     */
    private int mRegionIndex = 0;
    private NumberDialog mRegionPick;
    private String[] mRegionArray;
    private String[] mRegionValues;
    private EditText mEditorPhone;
    private TextView mEditorRegion;
    private final Handler mHandler = new Handler(Looper.myLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusUtil.setSystemStatus(this, true, true);
        mPageName = getClass().getSimpleName();
        setContentView(R.layout.activity_get_passwd);
        initView();
    }

    private void initView() {
        mEditorRegion = findViewById(R.id.editor_region);
        mEditorPhone = findViewById(R.id.editor_phone);

        findViewById(R.id.editor_region).setOnClickListener(mListener);
        findViewById(R.id.send_action).setOnClickListener(mListener);

        Resources res = getResources();
        mRegionArray = res.getStringArray(R.array.region_number_label_list);
        mRegionValues = res.getStringArray(R.array.region_number_value);
        mEditorRegion.setText(mRegionValues[mRegionIndex]);

        TitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setOnTitleBarClickListener(new TitleBar.SimpleTitleBarClickListener() {
            @Override
            public void onLeftImageClick() {
                onBackPressed();
            }
        });
    }

    private final View.OnClickListener mListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.editor_region:
                    showRegionPick();
                    break;
                case R.id.send_action:
                    if (isNetworkConnected()) {
                        doGetPassword();
                    } else {
                        showToast(R.string.net_failure_toast);
                    }
                    break;
            }
        }
    };

    private void doGetPassword() {
        final String phone = mEditorPhone.getText().toString().trim();
        // An invalid number stops here before the progress dialog is shown, so no dialog is left
        // open.
        if (!CheckUtil.checkPhone(this, phone)) return;
        showMyDialog();
        Map<String, String> params = new HashMap<>();
        // The phone parameter is the selected region value followed directly by the trimmed
        // number, with no separator.
        params.put("phone", mRegionValues[mRegionIndex] + phone);

        String url = "https://api.example:8071/service/sendPassword";

        PostFormBuilder builder = OkHttpUtils.post().url(url);

        builder.params(params).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                dismissMyDialog();
                LogUtil.log("获取密码失败 e = " + e.getMessage());
                showToast("獲取失敗");
            }

            @Override
            public void onResponse(String response, int id) {
                dismissMyDialog();
                // A result of 1 counts as success and closes the screen; any other value keeps the
                // screen open so the user can try again.
                ResponseEntity entity = new Gson().fromJson(response, ResponseEntity.class);
                if (entity.result == 1) {
                    showToast("獲取成功");
                    finish();
                } else {
                    showToast("獲取失敗");
                }
            }
        });
    }

    private void showRegionPick() {
        // The picker gets mRegionArray.length - 1 and 0, the last and first label indices, and a
        // selection updates both the index and the displayed region value.
        mRegionPick = new NumberDialog(this, mRegionArray, mRegionArray.length - 1, 0, new NumberDialog.NumberSetListener() {
            @Override
            public void onNumberSet(NumberPicker view, int number) {
                mRegionIndex = number;
                mEditorRegion.setText(mRegionValues[mRegionIndex]);
            }
        });

        // Starts the picker at the current choice rather than at the first entry.
        mRegionPick.setValue(mRegionIndex);
        mRegionPick.show();
    }

    @Override
    public void onBackPressed() {
        // The keyboard is hidden before finishing; the super call is skipped, and finish alone
        // closes the screen.
        SoftKeyUtil.hideSoftKeyImmediately(mEditorPhone);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Also hides the keyboard when the screen is destroyed by some other path.
        SoftKeyUtil.hideSoftKeyImmediately(mEditorPhone);
        super.onDestroy();
    }

}
