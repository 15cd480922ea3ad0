// Stand-in for the analytics service's agent: records nothing, page starts and ends are logged.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    private static final String TAG = "Analytics";

    public enum EScenarioType { E_UM_NORMAL }

    public static void openActivityDurationTrack(boolean track) {
    }

    public static void setScenarioType(Context context, EScenarioType type) {
    }

    public static void onPageStart(String page) {
        Log.d(TAG, "page start " + page);
    }

    public static void onPageEnd(String page) {
        Log.d(TAG, "page end " + page);
    }

    /**
     * onResume and onPause do nothing here, while the analytics library times each session with
     * them.
     */
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
