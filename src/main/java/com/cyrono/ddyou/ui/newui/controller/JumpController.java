/*
 * Static helpers that open MainActivity, optionally with a drawer flag, and start MonitorService
 * from the application context so that callers need no Context of their own.
 */
package com.cyrono.ddyou.ui.newui.controller;

import android.content.Context;
import android.content.Intent;

import com.cyrono.ddyou.ui.MyApplication;
import com.cyrono.ddyou.ui.newui.activity.MainActivity;
import com.cyrono.ddyou.ui.newui.service.MonitorService;

public class JumpController {

    public static void gotoMain(Context context){
        Intent intent = new Intent(context, MainActivity.class);
        context.startActivity(intent);
    }

    public static void gotoMain(Context context,boolean showDrawer){
        Intent intent = new Intent(context, MainActivity.class);
        // MainActivity reads showDrawer under SHOW_DRAWER_TAG.
        intent.putExtra(MainActivity.SHOW_DRAWER_TAG,showDrawer);
        context.startActivity(intent);
    }

    public static void startMonitorService() {
        Context context = MyApplication.getInstance();
        context.startService(new Intent(context, MonitorService.class));
    }
}
