/*
 * Argument-free callback pair signalling either a confirm or a cancel outcome.
 */
package com.cyrono.ddyou.ui.newui.controller;

public interface DialogListener {
    void onConfirm();

    void onCancel();
}
