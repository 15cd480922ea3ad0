/*
 * Converts dp to pixels and reads the screen width, both from the display metrics.
 */
package com.cyrono.ddyou.utils;

import android.content.Context;

public class DimenUtil {

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel. For example, 3 dp at density 1.5
        // gives 4.5+0.5=5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
