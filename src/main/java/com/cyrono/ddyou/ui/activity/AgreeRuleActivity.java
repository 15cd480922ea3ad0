/*
 * Shows the registration agreement in a WebView and lets the user accept or decline it. onCreate
 * inflates the layout and then calls initView, which wires both buttons to one shared click
 * listener and starts loading the page. Accepting opens RegisterPhoneActivity, and declining
 * finishes this screen.
 */
package com.cyrono.ddyou.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyrono.ddyou.R;
import com.cyrono.ddyou.ui.newui.activity.BaseActivity;
import com.cyrono.ddyou.ui.newui.activity.RegisterPhoneActivity;

/**
 * 功能：同意用户协议
 */
public class AgreeRuleActivity extends BaseActivity {

    private WebView mAgreeContent;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPageName = getClass().getSimpleName();

        // 导入xml布局
        setContentView(R.layout.la_agree_activity);

        // 初始化成员变量
        initView();
    }

    /**
     * 初始化成员变量
     */
    private void initView() {
        // 查找控件
        findViewById(R.id.menu_agree).setOnClickListener(mListener);
        findViewById(R.id.menu_unagree).setOnClickListener(mListener);

        mAgreeContent = findViewById(R.id.agree_content);

        // 加载网页
        mAgreeContent.setWebViewClient(new WebViewClient() {

            // Loads each clicked link inside this same WebView and returns true, so the navigation
            // is handled here rather than handed to another app.
            @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                // 如果不需要其他对点击链接事件的处理返回true，否则返回false
                return true;
            }
        });
        // Wide viewport with overview mode fits the page to the screen width; the cache mode uses
        // a cached copy when one exists and only otherwise goes to the network.
        WebSettings settings = mAgreeContent.getSettings();
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setTextSize(WebSettings.TextSize.SMALLER);
        mAgreeContent.loadUrl("https://app.example:8071/ddys//register/rule");
    }

    /**
     * 控件点击事件
     */
    private View.OnClickListener mListener = new View.OnClickListener() {

        @Override public void onClick(View view) {
            switch (view.getId()) {
                case R.id.menu_agree:
                    // Accepting leaves this activity on the back stack, so pressing back from the
                    // phone step returns to the agreement.
                    Intent intent = new Intent(AgreeRuleActivity.this, RegisterPhoneActivity.class);
                    startActivity(intent);
                    break;
                case R.id.menu_unagree:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };
}
