/*
 * Runs a main screen's startup for a Bluetooth beacon app. The constructor checks for Bluetooth LE
 * and an adapter, and finishes the activity if either is missing. It then prompts to turn
 * Bluetooth on and requests storage and location permissions, starting beacon monitoring once
 * location is granted. Last, it posts a version check and starts the brand, guide and integral
 * syncs. The host activity must forward onResume, onPause and onActivityResult, because the
 * Bluetooth prompt, the settings screen and the scanner all report back through onActivityResult.
 */
package com.cyrono.ddyou.ui.newui.controller;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import com.google.gson.Gson;
import com.cyrono.ddyou.R;
import com.cyrono.ddyou.common.AppConfig;
import com.cyrono.ddyou.entity.VersionEntity;
import com.cyrono.ddyou.ui.newui.activity.ScanActivity;
import com.cyrono.ddyou.ui.newui.service.UpdateService;
import com.cyrono.ddyou.utils.LogUtil;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.Permission;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class MainController {
    private final Activity mActivity;
    private static final int REQUEST_ENABLE = 12;
    private static final int REQUEST_SETTING = 11;
    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * checkEnable sets this and onPause clears it. So the first onResume after construction skips
     * a second Bluetooth prompt, and every resume after a pause checks again.
     */
    private boolean check = false;
    private int mCurrentVersion;

    /**
     * finish() does not stop this constructor, so the later steps still run after a failed support
     * check. checkEnable's null test covers the missing adapter that checkSupport can leave
     * behind.
     */
    public MainController(Activity activity) {
        mActivity = activity;
        checkFeatureSupport();
        checkSupport();
        checkEnable();
        grantInitPermissions();
        checkUpdateApp();
        syncBrand();
        syncGuide();
        syncIntegral();
    }

    private void syncGuide() {
        GuideManager.get().initData();
    }

    private void syncBrand() {
        BrandManager.get().initData();
    }

    private void syncIntegral() {
        IntegralManager.get().syncIntegral();
    }

    public void onResume() {
        if (!check) {
            checkEnable();
        }
    }

    public void onPause() {
        check = false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_ENABLE:
                // Declining the system Bluetooth prompt closes the activity; accepting needs
                // nothing more here.
                if (resultCode == Activity.RESULT_CANCELED) {
                    mActivity.finish();
                }
                break;
            case REQUEST_SETTING:
                // The user is back from the settings page opened by setPermission, so location is
                // checked again and monitoring starts only if it was granted there.
                if (AndPermission.hasPermissions(mActivity, Permission.Group.LOCATION)) {
                    startBeaconService();
                }
                break;
            // result of the scan started in grantCameraPermissions
            case ScanActivity.SCAN_CODE:
                // Only a successful scan with a non-null result intent passes its string to
                // HttpAction; a cancelled scan is ignored.
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        String result = data.getStringExtra(ScanActivity.SCAN_RESULT);
                        HttpAction.handlerScanResult(result);
                    }
                }
                break;
            default:
                break;
        }
    }

    private void grantInitPermissions() {
        // Below Android 6.0 permissions are granted at install time, so the else branch starts
        // monitoring at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AndPermission.with(mActivity)
                    .runtime()
                    .permission(Permission.Group.STORAGE, Permission.Group.LOCATION)
                    .onGranted(permissions -> {
                        // Location is checked on its own because it alone gates the beacon
                        // service; storage does not.
                        if (AndPermission.hasPermissions(mActivity, Permission.Group.LOCATION)) {
                            startBeaconService();
                        }
                    })
                    .onDenied(permissions -> {
                        // Only permanently denied permissions lead to the settings dialog. An
                        // ordinary denial leaves monitoring off, since this request runs only from
                        // the constructor.
                        if (AndPermission.hasAlwaysDeniedPermission(mActivity, permissions)) {
                            showSettingDialog(mActivity, permissions);
                        }
                    }).start();
        } else {
            startBeaconService();
        }
    }

    public void grantCameraPermissions() {
        // There is no denial handler, so a camera refusal just means the scanner is not opened.
        // Its result arrives in onActivityResult under SCAN_CODE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AndPermission.with(mActivity)
                    .runtime()
                    .permission(Permission.Group.CAMERA)
                    .onGranted(permissions -> {
                        if (AndPermission.hasPermissions(mActivity, Permission.Group.CAMERA)) {
                            ScanActivity.gotoScan(mActivity, ScanActivity.SCAN_CODE);
                        }
                    }).start();
        } else {
            ScanActivity.gotoScan(mActivity, ScanActivity.SCAN_CODE);
        }
    }


    /**
     * Back and outside taps cannot cancel this dialog, and the message lists one permission name
     * per line. Settings opens the system page with REQUEST_SETTING; Cancel just closes the
     * dialog.
     */
    public void showSettingDialog(Context context, final List<String> permissions) {
        List<String> permissionNames = Permission.transformText(context, permissions);
        String message = context.getString(R.string.message_permission_always_failed, TextUtils.join("\n", permissionNames));
        new AlertDialog.Builder(context).setCancelable(false).setTitle(R.string.title_dialog).setMessage(message)
                .setPositiveButton(R.string.setting, (dialog, which) -> setPermission()).
                        setNegativeButton(R.string.cancel, (dialog, which) -> {
                        }).show();
    }

    private void setPermission() {
        AndPermission.with(mActivity).runtime().setting().start(REQUEST_SETTING);
    }

    public void startBeaconService() {
        JumpController.startMonitorService();
    }

    /**
     * The flag is raised before the adapter test, even when no adapter exists. The user's answer
     * to the prompt returns under REQUEST_ENABLE.
     */
    private void checkEnable() {
        check = true;
        if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            mActivity.startActivityForResult(enableBtIntent, REQUEST_ENABLE);
        }
    }

    private void checkFeatureSupport() {
        if (!mActivity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(mActivity, "BLE is not supported.", Toast.LENGTH_SHORT).show();
            mActivity.finish();
        }
        if (!mActivity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(mActivity, "No LE Support.", Toast.LENGTH_SHORT).show();
            mActivity.finish();
        }
    }

    private void checkSupport() {
        BluetoothManager bluetoothManager = (BluetoothManager) mActivity.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();

        if (mBluetoothAdapter == null) {
            Toast.makeText(mActivity, "Bluetooth is not supported.", Toast.LENGTH_SHORT).show();
            mActivity.finish();
        }
    }

    private void checkUpdateApp() {
        try {
            // If this lookup throws, mCurrentVersion keeps its default of 0, so any positive
            // server version counts as newer.
            mCurrentVersion = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionCode;
        } catch (Exception e) {
        }
        Map<String, String> params = new HashMap<>();
        params.put("userId", AppConfig.getUserId());
        params.put("loginKey", AppConfig.getLoginKey());
        params.put("device", "android");//代表Android
        OkHttpUtils.post().
                url("https://api.example:8071/ddys/user/getNewVersion").
                params(params).
                build().
                execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        LogUtil.log("获取最新版本失败  e= " + e.getMessage());
                    }

                    @Override
                    public void onResponse(String s, int i) {
                        VersionEntity version = new Gson().fromJson(s, VersionEntity.class);
                        // The download URL is saved on every successful response, whatever the
                        // version comparison decides, by appending the server's relative path to
                        // the base path.
                        AppConfig.setDownloadUrl("https://api.example:8071/ddys/pic/" + version.data.downloadUrl);
                        // Integer version codes are compared: server 12 against installed 11 shows
                        // the dialog, while 11 against 11 does not.
                        if (version.data.version > mCurrentVersion) {
                            showUpdateDialog();
                        }
                    }
                });
    }

    /**
     * There is no negative button, outside taps are disabled and the back key is consumed, so the
     * only way out is OK, which starts UpdateService.
     */
    private void showUpdateDialog() {
        AlertDialog dialog = new AlertDialog.Builder(mActivity).setTitle(R.string.update_title).
                setMessage(R.string.update_message).
                setPositiveButton(R.string.dialog_ok, (dialog1, i) -> {
                    dialog1.dismiss();
                    mActivity.startService(new Intent(mActivity, UpdateService.class));
                }).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener((dialog1, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
        dialog.show();
    }
}
