/*
 * Process-wide singleton that caches the latest points list from the server and passes it to
 * registered listeners. syncIntegral posts the credentials. On a reply it clears the cache,
 * refills it only when the result is 1, and then calls notifyData, so listeners receive an empty
 * list for a failed or unparsable reply. Request errors only log, leaving both the cache and the
 * listeners untouched. Listeners sit in a CopyOnWriteArrayList, so registering or unregistering
 * during a notification does not disturb the loop.
 */
package com.cyrono.ddyou.ui.newui.controller;

import com.cyrono.ddyou.common.AppConfig;
import com.cyrono.ddyou.ui.newui.bean.IntegralListBean;
import com.cyrono.ddyou.utils.LogUtil;
import com.cyrono.ddyou.utils.NetworkUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Call;

public class IntegralManager {
    private final CopyOnWriteArrayList<IntegralListener> mListeners;
    private final List<IntegralListBean.Integral> mData;

    private IntegralManager() {
        mListeners = new CopyOnWriteArrayList<>();
        mData = new ArrayList<>();
    }

    /**
     * volatile together with the double check in get() makes sure another thread never sees a
     * partly built instance, and the lock is taken only until the first creation.
     */
    private static volatile IntegralManager sIntegralManager;

    public static IntegralManager get() {
        if (sIntegralManager == null) {
            synchronized (IntegralManager.class) {
                if (sIntegralManager == null) {
                    sIntegralManager = new IntegralManager();
                }
            }
        }
        return sIntegralManager;
    }

    public void registerIntegral(IntegralListener listener) {
        // Registering the same listener twice has no effect, so it is notified once per sync.
        if (!mListeners.contains(listener))
            mListeners.add(listener);
    }

    public void unregisterIntegral(IntegralListener listener) {
        if (mListeners.contains(listener))
            mListeners.remove(listener);
    }

    public void syncIntegral() {
        Map<String, String> params = new HashMap<>();
        params.put("userId", AppConfig.getUserId());
        params.put("loginKey", AppConfig.getLoginKey());
        PostFormBuilder builder = OkHttpUtils.post().url("https://api.example:8071/ddys/user/integral");
        builder.params(params).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtil.log("获取积分列表失败  e= " + e.getMessage());
            }

            @Override
            public void onResponse(String response, int id) {
                IntegralListBean bean = NetworkUtil.parse(response, IntegralListBean.class);
                // The cache is cleared before the result check, so a non-1 or null parse leaves it
                // empty rather than stale.
                mData.clear();
                if (bean != null && bean.result == 1)
                    mData.addAll(bean.data);
                notifyData();
            }
        });
    }

    public void notifyData() {
        for (IntegralListener listener : mListeners) {
            // Each listener receives the live cached list rather than a copy, so its contents
            // change on the next sync.
            listener.onFinish(mData);
        }
    }


    public interface IntegralListener {
        void onFinish(List<IntegralListBean.Integral> data);
    }
}
