/*
 * Background service that owns a BeaconHelper and a KeepAliveTool for its whole life. Both are
 * created in onCreate, every start command is passed on to the helper, and both are shut down in
 * onDestroy. It cannot be bound. START_STICKY asks the system to recreate the service after it has
 * been killed.
 */
package com.cyrono.ddyou.ui.newui.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.cyrono.ddyou.ui.newui.controller.BeaconHelper;
import com.cyrono.ddyou.ui.newui.controller.KeepAliveTool;

/**
 * 功能：Beacon监控服务
 */
public class MonitorService extends Service {

    private BeaconHelper mBeaconHelper;
    private KeepAliveTool mKeepAliveTool;

    @Override
    public void onCreate() {
        super.onCreate();
        mBeaconHelper = new BeaconHelper();
        mKeepAliveTool = new KeepAliveTool(this, KeepAliveTool.MONITOR_LOCK);
        mKeepAliveTool.start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mBeaconHelper.onStartCommand();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // The helper is stopped first, before the keep-alive tool, and super.onDestroy is called
        // last.
        mBeaconHelper.onDestroy();
        mKeepAliveTool.stop();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
