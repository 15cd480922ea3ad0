/*
 * Shared constants: the characters allowed in passwords and the log directory under external
 * storage.
 */
package com.cyrono.ddyou.utils;

import android.os.Environment;

import java.io.File;

public class Constants {
    // 密码可用的字符：字母和数字
    public static final char[] sAcceptChar =
            "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".toCharArray();

    // CrashHandler 写 crash.log 的目录
    public static final String APP_LOG = Environment.getExternalStorageDirectory().getPath()
            + File.separator + "ddyou" + File.separator + "log";
}
