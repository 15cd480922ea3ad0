/*
 * Window helpers for an Activity: one colors the status and navigation bars, the other sets the
 * system UI visibility flags.
 */
package com.cyrono.ddyou.ui.newui.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class StatusUtil {

    // statusColor 为状态栏颜色，navigationColor 为底部导航栏颜色（API 21 起生效）
    public static void setUseStatusBarColor(Activity activity, int statusColor, int navigationColor) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Before Lollipop, bar colors cannot be set, so the call does nothing.
            return;
        }
        Window window = activity.getWindow();
        // The translucent-status flag is cleared and bar-background drawing switched on; without
        // these, setStatusBarColor has no visible effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(statusColor);
        window.setNavigationBarColor(navigationColor);
    }

    // fullLayout：内容延伸到状态栏下；lightStatus：状态栏图标用深色（API 23 起）
    public static void setSystemStatus(Activity activity, boolean fullLayout, boolean lightStatus) {
        // Starts from VISIBLE (0), so each call replaces the earlier flags. For example, false and
        // false clears both full layout and light icons.
        int flags = View.SYSTEM_UI_FLAG_VISIBLE;
        if (fullLayout) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        }
        // The light status bar flag exists only from API 23, so the request is dropped silently on
        // older versions.
        if (lightStatus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        activity.getWindow().getDecorView().setSystemUiVisibility(flags);
    }
}
