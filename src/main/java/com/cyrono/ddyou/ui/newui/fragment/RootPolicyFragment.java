/*
 * Shows the policy page from the app server in a WebView. The settings match the history screen:
 * wide viewport with overview zoom-out, zoom support, cache preferred over network, DOM and
 * database storage, and smaller text. Links tapped inside the page load in this same WebView, and
 * no user data is added to the URL.
 */
package com.cyrono.ddyou.ui.newui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyrono.ddyou.R;

public class RootPolicyFragment extends BaseFragment {
    private WebView mPolicyContent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.la_homepage_policy_fragment, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mPolicyContent = view.findViewById(R.id.policy_content);
        mPolicyContent.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps navigation in this WebView instead
                // of passing it to an outside browser.
                view.loadUrl(url);
                return true;
            }
        });
        WebSettings webSettings = mPolicyContent.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setTextSize(WebSettings.TextSize.SMALLER);
        mPolicyContent.loadUrl("https://app-server.example:8071/ddys//ddyou/policy");
    }

}
