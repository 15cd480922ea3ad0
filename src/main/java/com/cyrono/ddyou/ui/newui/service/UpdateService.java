/*
 * Started service that downloads the install package from the URL saved in AppConfig and hands it
 * to the system installer. The OkHttp call runs asynchronously. On success, the whole body is
 * written to update.apk in the app's external files directory, replacing any earlier copy, and an
 * install view Intent is started. A network failure or a non-success status is logged and then
 * stops the service.
 */
package com.cyrono.ddyou.ui.newui.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.cyrono.ddyou.common.AppConfig;
import com.cyrono.ddyou.utils.LogUtil;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 功能：下载新版本安装包并打开安装
 */
public class UpdateService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Request request = new Request.Builder().url(AppConfig.getDownloadUrl()).build();
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.log("下载新版本失败 e= " + e.getMessage());
                stopSelf();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    // Reuses onFailure, so a non-success status code is logged and stops the
                    // service just like a network error.
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                File apk = new File(getExternalFilesDir(null), "update.apk");
                try (FileOutputStream out = new FileOutputStream(apk)) {
                    // The whole body is read into memory and then written in one call. The try
                    // block closes the file before the installer opens it.
                    out.write(response.body().bytes());
                }
                install(apk);
                stopSelf();
            }
        });
        // START_NOT_STICKY: if the process is killed during the download, the service is not
        // restarted.
        return START_NOT_STICKY;
    }

    private void install(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(AndPermission.getFileUri(this, apk), "application/vnd.android.package-archive");
        // NEW_TASK is needed to start an activity from a Service context. The read grant lets the
        // installer open the file URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
