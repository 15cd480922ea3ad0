/*
 * An AlertDialog holding a NumberPicker that shows labels in place of numbers. OK passes the
 * picker and its current value to the listener; Cancel only dismisses the dialog.
 */
package com.cyrono.ddyou.ui.view;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.widget.NumberPicker;

/**
 * 功能：在一组文字中选一项的对话框，确定后回调所选序号
 */
public class NumberDialog {
    private final AlertDialog mDialog;
    private final NumberPicker mPicker;

    public NumberDialog(Context context, String[] labels, int max, int min, final NumberSetListener listener) {
        mPicker = new NumberPicker(context);
        // NumberPicker needs at least max-min+1 labels, or setDisplayedValues throws. For example,
        // min 0 and max 2 needs three labels.
        mPicker.setMinValue(min);
        mPicker.setMaxValue(max);
        mPicker.setDisplayedValues(labels);
        mDialog = new AlertDialog.Builder(context)
                .setView(mPicker)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> listener.onNumberSet(mPicker, mPicker.getValue()))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    public void setValue(int value) {
        mPicker.setValue(value);
    }

    public void show() {
        mDialog.show();
    }

    public interface NumberSetListener {
        void onNumberSet(NumberPicker picker, int value);
    }
}
