/*
 * Runs a callback about every 6 seconds through a chain of exact wakeup alarms that broadcast a
 * private action to a receiver registered at runtime. Each alarm calls the optional callback,
 * takes a fresh partial wake lock, queues its release 200 ms later on a handler, and on KitKat and
 * newer re-arms the one-shot alarm. Older versions use one repeating alarm set once. start must
 * run before stop, because stop cancels the PendingIntent that setAlarm creates.
 */
package com.cyrono.ddyou.ui.newui.controller;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;

import java.lang.ref.WeakReference;

public class KeepAliveTool {
    public static final String MONITOR_LOCK = "com.cyrono.ddyou.lock";
    private PowerManager pm = null;
    private PowerManager.WakeLock wakeLock = null;
    private PendingIntent pi;
    private Context context;
    private String lockName;
    private AlarmCallback callback;
    /**
     * The alarm interval in milliseconds, which is 6 seconds.
     */
    private static final long ALARM_INTERVAL = 6 * 1000;
    private WakeReceiver wakeReceiver = null;

    public KeepAliveTool(Context context,String name){
        this.context = context;
        this.lockName = name;
    }

    public KeepAliveTool(Context context,String name,AlarmCallback callback){
        this.context = context;
        this.lockName = name;
        this.callback = callback;
    }

    public void start(){
        try {
            // Any receiver from an earlier start is unregistered first, so calling start again
            // does not leave two receivers firing.
            if (wakeReceiver != null) {
                context.unregisterReceiver(wakeReceiver);
                wakeReceiver = null;
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("ALARM_WAKE_LOCK_MAIN_SERVICE");
            // TIME_TICK is also matched, but onReceive ignores it, so only the alarm action drives
            // handlerNext.
            filter.addAction(Intent.ACTION_TIME_TICK);
            filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
            wakeReceiver = new WakeReceiver(this);
            context.registerReceiver(wakeReceiver, filter);
            setAlarm();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    private void setAlarm(){
        // The action and request code 0 are the same on every call, so this PendingIntent matches
        // the earlier one, and setting a new alarm replaces the pending one instead of adding to
        // it.
        pi = PendingIntent.getBroadcast(context, 0, new Intent("ALARM_WAKE_LOCK_MAIN_SERVICE"), 0);
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarm != null) {
            // On M and newer, setExactAndAllowWhileIdle still fires in Doze. On KitKat and newer,
            // setExact keeps the timing exact. Before KitKat, setRepeating fires at once and then
            // every interval, so it is never re-armed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarm.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + ALARM_INTERVAL, pi);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarm.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + ALARM_INTERVAL, pi);
            } else {
                alarm.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(),
                        ALARM_INTERVAL,
                        pi);
            }
        }
    }

    public void stop(){
        try {
            if (wakeReceiver != null) {
                context.unregisterReceiver(wakeReceiver);
                wakeReceiver = null;
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }


        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Cancelling pi stops both the one-shot and the repeating form of the alarm.
        alarm.cancel(pi);

        closeWakeLock();
        releaseHandler();
    }

    private void releaseHandler() {
        if(closeWakeHandler!=null){
            closeWakeHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * new Handler() binds to the Looper of the thread that constructs the tool, so the tool must
     * be created on a thread that has a Looper.
     */
    private Handler closeWakeHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            closeWakeLock();
        }
    };

    /**
     * The callback runs first. Any earlier lock is released before a new one is taken, so at most
     * one lock is held, and the delayed message releases it after 200 ms.
     */
    private void handlerNext(){
        markLocation();
        closeWakeLock();
        openWakeLock();
        closeWakeHandler.sendEmptyMessageDelayed(0, 200);
        // Only one-shot alarms need re-arming, because the pre-KitKat alarm already repeats.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setAlarm();
        }
    }

    private void markLocation() {
        if(callback != null){
            callback.onAlarm();
        }
    }

    private class WakeReceiver extends BroadcastReceiver {
        /**
         * The weak reference keeps the registered receiver from holding the tool in memory.
         */
        private final WeakReference<KeepAliveTool> reference;

        private WakeReceiver(KeepAliveTool tool) {
            reference = new WeakReference<>(tool);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            KeepAliveTool tool = reference.get();
            if (!Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
                if (tool != null) {
                    tool.handlerNext();
                }

            }
        }
    }


    /**
     * Safe to call repeatedly, because each field is nulled after it is released.
     */
    private void closeWakeLock(){
        if(wakeLock!=null){
            wakeLock.release();
            wakeLock = null;
        }
        if(pm!=null){
            pm = null;
        }
    }
    private void openWakeLock(){
        pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // lockName tags the wake lock, and the lock is acquired without a timeout, so only
        // closeWakeLock releases it.
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,lockName);
        wakeLock.acquire();
    }

    public interface AlarmCallback{
        void onAlarm();
    }

}
