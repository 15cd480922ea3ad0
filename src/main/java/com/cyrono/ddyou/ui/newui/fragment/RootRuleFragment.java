/*
 * Shows the registration rules page in a WebView. Links inside the page load in the same view. The
 * settings make the page fit the screen width, allow zoom, prefer cached content, enable DOM and
 * database storage, and use smaller text.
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

public class RootRuleFragment extends BaseFragment {
    private WebView mRuleContent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout_ attributes on the layout's root view are not
        // applied.
        View view = inflater.inflate(R.layout.la_homepage_rule_fragment, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mRuleContent = view.findViewById(R.id.rule_content);
        // Loading the URL here and returning true keeps navigation inside this WebView instead of
        // handing links to another app.
        mRuleContent.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        WebSettings webSettings = mRuleContent.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        // Uses any cached copy, even an expired one, and goes to the network only when nothing is
        // cached.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setTextSize(WebSettings.TextSize.SMALLER);
        // The page is loaded once, each time the view is created.
        mRuleContent.loadUrl("https://app.example:8071/ddys//register/rule");
    }

}
