/*
 * Shares coupon text to Facebook through ShareSDK. It builds the share parameters with one URL
 * serving as both the link and the image, attaches a result listener, and then starts the share.
 */
package com.cyrono.ddyou.utils;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import java.util.HashMap;

public class ShareUtil {

    /**
     * 分享到Facebook
     */
    public static void shareCoupon(String content, String url) {
        Platform.ShareParams shareParams = new Platform.ShareParams();
        shareParams.setShareType(4);
        shareParams.setText(content);
        shareParams.setImageUrl(url);
        shareParams.setUrl(url);
        Platform plat = ShareSDK.getPlatform(Facebook.NAME);
        // All three callbacks are empty, so errors, cancellations and completions are ignored and
        // the caller receives no result.
        plat.setPlatformActionListener(new PlatformActionListener() {

            @Override
            public void onError(Platform platform, int action, Throwable throwable) {

            }

            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> result) {

            }

            @Override
            public void onCancel(Platform platform, int action) {

            }
        });// 设置分享事件回调
        plat.share(shareParams);
    }
}
