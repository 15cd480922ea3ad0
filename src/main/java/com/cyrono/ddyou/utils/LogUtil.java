/*
 * Writes app messages under one tag at error level through android.util.Log, writes JSON through
 * KLog, and can dump a chosen number of caller stack frames.
 */
package com.cyrono.ddyou.utils;

import android.util.Log;

import com.socks.library.KLog;

/**
 * Log工具类，封装系统的Log显示
 */
public class LogUtil {
    private static final String TAG = "DDyou";

    /**
     * 打印调用栈,用于查询消息来源
     */
    public static void printStackTrace(int length) {
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        // 跳过前3个栈帧(系统取栈调用与本方法),从调用者开始打印
        for (int i = 3; i < stackTrace.length && i < (length + 3); i++) {
            // Prints at most length frames, numbered from 1, and stops early if the stack is
            // shorter; a length of 0 or less prints nothing.
            LogUtil.printLog("" + (i - 2) + ": " + stackTrace[i]);
        }
    }

    /**
     * 打印日志文件
     */
    public static void printLog(String message) {
        // printLog and log both use error level, so their messages show even when lower levels are
        // filtered out.
        Log.e(TAG, message);
    }

    /**
     * 打印Log
     */
    public static void log(String message) {
        Log.e(TAG, message);
    }

    /**
     * 打印Log - Json格式
     */
    public static void logJson(String message) {
        KLog.json(TAG, message);
    }
}
