/*
 * Shows a camera view that scans for QR codes and hands the first decoded text back to the
 * activity that started it. gotoScan starts it for a result. A successful scan sets RESULT_OK with
 * the text under SCAN_RESULT and finishes. The back button finishes without setting a result, so
 * the caller gets RESULT_CANCELED.
 */
package com.cyrono.ddyou.ui.newui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zbar.ZBarView;

import com.cyrono.ddyou.R;

public class ScanActivity extends BaseActivity {
    public static final String SCAN_RESULT = "scan_result";
    public static final int SCAN_CODE = 121;
    private ZBarView mZBarView;

    private final View.OnClickListener mClickListener = v -> {
        if (v.getId() == R.id.back_action) {
            finish();
        }
    };

    /**
     * Brightness changes and camera-open errors are ignored; only a successful decode ends the
     * screen.
     */
    private final QRCodeView.Delegate mScanCallback = new QRCodeView.Delegate() {
        @Override
        public void onScanQRCodeSuccess(String result) {
            Intent intent = new Intent();
            intent.putExtra(SCAN_RESULT, result);
            setResult(RESULT_OK, intent);
            finish();
        }

        @Override
        public void onCameraAmbientBrightnessChanged(boolean isDark) {

        }

        @Override
        public void onScanQRCodeOpenCameraError() {

        }
    };

    public static void gotoScan(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, ScanActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);

        initView();
    }

    private void initView() {
        mZBarView = findViewById(R.id.zbar_view);
        findViewById(R.id.back_action).setOnClickListener(mClickListener);
        mZBarView.setDelegate(mScanCallback);
        // The camera and detection start as soon as the view is set up.
        mZBarView.startCamera();
        mZBarView.startSpotAndShowRect();
    }

    @Override
    protected void onDestroy() {
        // Releases the scanner view before the activity's own teardown.
        mZBarView.onDestroy();
        super.onDestroy();
    }

}
