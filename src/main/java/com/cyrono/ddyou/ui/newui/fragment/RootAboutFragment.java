/*
 * Shows the about page in a WebView, keeping link navigation inside it and preferring cached
 * content.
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

public class RootAboutFragment extends BaseFragment {
    private WebView mAboutContent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null root, layout params on the layout's root element are not applied against a
        // parent.
        View view = inflater.inflate(R.layout.la_homepage_about_fragment, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mAboutContent = view.findViewById(R.id.about_content);
        mAboutContent.setWebViewClient(new WebViewClient() {
            //重写shouldOverrideUrlLoading方法，使点击链接后不使用其他的浏览器打开。
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                //如果不需要其他对点击链接事件的处理返回true，否则返回false
                return true;
            }
        });
        final WebSettings settings = mAboutContent.getSettings();
        // Wide viewport plus overview mode lay the page out at its own width, then zoom out to fit
        // the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);//启用缩放支持

        //优先使用缓存
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        //开启DOM storage
        settings.setDomStorageEnabled(true);
        //开启数据库存储
        settings.setDatabaseEnabled(true);
        //开启Application Caches功能
        settings.setAppCacheEnabled(true);
        settings.setTextSize(WebSettings.TextSize.SMALLER);

        // With LOAD_CACHE_ELSE_NETWORK a cached copy is shown even when expired, so page changes
        // may not appear until the cache is cleared.
        mAboutContent.loadUrl("https://api.example:8071/ddys//ddyou/about");
    }
}
