/*
 * Picks the first screen at launch without a layout of its own. A logged-in user goes to the main
 * screen through JumpController and anyone else to LoginSelectActivity, and this activity finishes
 * either way so back does not return to it.
 */
package com.cyrono.ddyou.ui.newui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.cyrono.ddyou.common.AppConfig;
import com.cyrono.ddyou.ui.newui.controller.JumpController;

public class WelcomeActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gotoNext();
    }

    private void gotoNext() {
        if (AppConfig.hasLogin()) {
            gotoMain();
        } else {
            gotoLoginSelect();
        }
    }

    private void gotoMain() {
        JumpController.gotoMain(this);
        finish();
    }

    private void gotoLoginSelect() {
        Intent intent = new Intent(this, LoginSelectActivity.class);
        startActivity(intent);
        finish();

    }
}
