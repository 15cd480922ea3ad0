/*
 * Handles uncaught exceptions for the whole process. getInstance lazily creates a single instance,
 * and its constructor registers it as the default handler, so the first call to getInstance is
 * what turns it on. On a crash with at least 1 MB free on external storage, it appends a
 * timestamp, the message, one line per stack frame and the full stack trace to crash.log under
 * Constants.APP_LOG. Then it kills its own process.
 */
package com.cyrono.ddyou.utils;

import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.StatFs;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

/**
 * 异常捕获的类  继承与UncaughtExceptionHandler
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    public static CrashHandler sInstance;
    private static final int MB = 1024 * 1024;

    private CrashHandler() {
        //将当前实例设为系统默认的异常处理器
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public static CrashHandler getInstance() {
        if (null == sInstance) {
            sInstance = new CrashHandler();
        }
        return sInstance;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        //当有不可用异常的时候进入该方法 进行错误日志的存储 错误日志存放在Constants.APP_LOG/crash.log
        //会将异常信息进行记录
        if (1 > freeSpaceOnSd()) {
            // With under 1 MB free (after truncation), nothing is logged; the process is still killed.
            Process.killProcess(Process.myPid());
            return;
        }
        String path = Constants.APP_LOG;
        File destDir = new File(path);
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
        FileWriter fw = null;
        try {
            // The second argument opens the file in append mode, so each crash adds an entry after
            // the earlier ones instead of replacing them.
            fw = new FileWriter(path + File.separator + "crash.log", true);
            fw.write(new Date() + "\n");
            StackTraceElement[] stack = ex.getStackTrace();
            // When the throwable has no message, getMessage() returns null and the text "null" is
            // written.
            fw.write(ex.getMessage() + "\n");
            for (int i = 0; i < stack.length; i++) {
                fw.write("file:" + stack[i].getFileName() + " class:" + stack[i].getClassName() + " method:" + stack[i].getMethodName() + " line:" + stack[i].getLineNumber() + "\n");
            }
            // Unlike the frame loop above, the printStackTrace text also includes the exception
            // class and any chained causes.
            fw.write(getErrorMessage(ex) + "\n");
            fw.write("\n");
            fw.close();
        } catch (IOException e) {

        }
        ex.printStackTrace();
        // Starts a thread that prepares and runs its own Looper; the handler then sleeps one
        // second, ignoring interruption, before killing the process.
        new Thread() {
            public void run() {
                Looper.prepare();
                Looper.loop();
            }
        }.start();
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
        }
        Process.killProcess(Process.myPid());
    }

    /**
     * Prints the throwable's stack trace into an in-memory StringWriter and returns it as text;
     * closing the PrintWriter in finally leaves the buffered text intact.
     */
    private String getErrorMessage(Throwable e) {
        StringWriter sw = null;
        PrintWriter pw = null;
        try {
            sw = new StringWriter();
            pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            return sw.toString();
        } catch (Exception e2) {
            e2.printStackTrace();
        } finally {
            if (pw != null) {
                pw.close();
            }
        }
        return sw.toString();
    }

    public static int freeSpaceOnSd() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Block count and block size are multiplied as doubles so the product cannot overflow an
        // int. The result is divided by 1 MB and truncated. For example, 300 blocks of 4096 bytes
        // is 1,228,800 bytes, about 1.17 MB, returned as 1.
        double sdFreeMB = ((double) stat.getAvailableBlocks() * (double) stat.getBlockSize()) / MB;
        return (int) sdFreeMB;
    }
}
