/*
 * Publishes the Application through a static getter, for code that has no Context, such as
 * AppConfig. At process start it also installs crash catching and initializes Paper storage.
 */
package com.cyrono.ddyou.ui;

import android.app.Application;

import com.cyrono.ddyou.utils.CrashHandler;

import io.paperdb.Paper;

/**
 * 功能：Application，保存实例，安装异常捕获并初始化Paper
 */
public class MyApplication extends Application {

    private static MyApplication sInstance;

    public static MyApplication getInstance() {
        return sInstance;
    }

    @Override public void onCreate() {
        super.onCreate();
        sInstance = this;
        CrashHandler.getInstance();
        Paper.init(this);
    }
}
