/*
 * Fetches the recommended information items from the server into one in-memory list and hands that
 * list to registered listeners. initData clears the list before requesting, and each successful
 * reply appends to it.
 */
package com.cyrono.ddyou.ui.newui.controller;

import com.cyrono.ddyou.common.AppConfig;
import com.cyrono.ddyou.ui.newui.bean.GuideListBean;
import com.cyrono.ddyou.ui.newui.bean.InfoListBean;
import com.cyrono.ddyou.utils.LogUtil;
import com.cyrono.ddyou.utils.NetworkUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Call;

public class GuideManager {
    /**
     * Copy-on-write, so listeners can change during a notification.
     */
    private final CopyOnWriteArrayList<GuideListener> mListeners = new CopyOnWriteArrayList<>();
    /**
     * Handed to listeners as-is, so a listener that keeps the reference sees later appends.
     */
    private final List<InfoListBean.InfoBean> mData = new ArrayList<>();

    private static volatile GuideManager sGuideManager;

    private GuideManager() {
    }

    /**
     * Double-checked lazy creation; the volatile field publishes the instance to other threads.
     */
    public static GuideManager get() {
        if (sGuideManager == null) {
            synchronized (GuideManager.class) {
                if (sGuideManager == null) {
                    sGuideManager = new GuideManager();
                }
            }
        }
        return sGuideManager;
    }

    public void registerGuide(GuideListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unregisterGuide(GuideListener listener) {
        if (mListeners.contains(listener)) {
            mListeners.remove(listener);
        }
    }

    public void initData() {
        mData.clear();
        syncNetGuide();
    }

    /**
     * Appends without checking for duplicates, so calling this twice without initData doubles the
     * list: four returned items become eight. An unparseable reply still notifies with the current
     * list, while a transport error is only logged.
     */
    public void syncNetGuide() {
        Map<String, String> params = new HashMap<>();
        params.put("userId", AppConfig.getUserId());
        params.put("loginKey", AppConfig.getLoginKey());
        OkHttpUtils.post().url("https://api.example:8071/ddys/user/new/getGuideInformation")
                .params(params)
                .addHeader("Cache-Control", "max-age=1")
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtil.log("获取首页推荐失败 e = " + e.getMessage());
            }

            @Override
            public void onResponse(String response, int id) {
                GuideListBean listBean = NetworkUtil.parse(response, GuideListBean.class);
                if (listBean != null && listBean.data != null) {
                    mData.addAll(listBean.data);
                }
                notifyData();
            }
        });
    }

    /**
     * Each listener receives the same list object.
     */
    public void notifyData() {
        for (GuideListener listener : mListeners) {
            listener.onFinish(mData);
        }
    }

    public interface GuideListener {

        void onFinish(List<InfoListBean.InfoBean> infos);

    }
}
