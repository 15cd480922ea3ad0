/*
 * Start screen offering login or registration. Login opens LoginPhoneActivity directly, while
 * registration first opens AgreeRuleActivity. One listener shared by both buttons dispatches on
 * the clicked view's id.
 */
package com.cyrono.ddyou.ui.newui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cyrono.ddyou.R;
import com.cyrono.ddyou.ui.activity.AgreeRuleActivity;

/**
 * 功能：选择登录或注册
 */
public class LoginSelectActivity extends BaseActivity {

    /**
     * Ids other than the two buttons fall through the switch and are ignored.
     */
    private final View.OnClickListener mListener = v -> {
        switch (v.getId()) {
            case R.id.login_action:
                startActivity(new Intent(this, LoginPhoneActivity.class));
                break;
            case R.id.register_action:
                startActivity(new Intent(this, AgreeRuleActivity.class));
                break;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets BaseActivity's page name to the simple class name, here "LoginSelectActivity".
        mPageName = getClass().getSimpleName();
        setContentView(R.layout.activity_login_select);

        // The views can only be found once the layout has been inflated by setContentView.
        findViewById(R.id.login_action).setOnClickListener(mListener);
        findViewById(R.id.register_action).setOnClickListener(mListener);
    }
}
