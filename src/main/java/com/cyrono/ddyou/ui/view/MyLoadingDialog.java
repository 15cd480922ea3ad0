/*
 * A Dialog whose only content is an indeterminate ProgressBar; the theme argument decides how it
 * looks.
 */
package com.cyrono.ddyou.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * 功能：加载中对话框，只显示一个转圈
 */
public class MyLoadingDialog extends Dialog {

    public MyLoadingDialog(Context context, int theme) {
        super(context, theme);
        setContentView(new ProgressBar(context));
    }
}
