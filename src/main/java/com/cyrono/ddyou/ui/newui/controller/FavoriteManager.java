/*
 * Keeps one in-memory list of favourite information items and hands it to registered listeners
 * whenever it changes. initData clears the list and starts two loads: a favourite-list request,
 * and a background read of stored items filtered by isStar. Both merge by informationId, so an
 * item found in both sources appears once, as whichever copy arrived last. Listeners are given the
 * live list itself rather than a copy.
 */
package com.cyrono.ddyou.ui.newui.controller;

import android.os.AsyncTask;

import com.cyrono.ddyou.common.AppConfig;
import com.cyrono.ddyou.ui.newui.bean.FavoriteListBean;
import com.cyrono.ddyou.ui.newui.bean.InfoListBean;
import com.cyrono.ddyou.ui.newui.utils.PaperUtil;
import com.cyrono.ddyou.utils.LogUtil;
import com.cyrono.ddyou.utils.NetworkUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Call;

public class FavoriteManager {

    /**
     * Copy-on-write, so a callback may unregister itself while notifyData is iterating.
     */
    private final CopyOnWriteArrayList<FavoriteListener> mListeners = new CopyOnWriteArrayList<>();
    /**
     * Shared by both loads and handed directly to listeners. Each informationId appears at most
     * once in it.
     */
    private final List<InfoListBean.InfoBean> mData = new ArrayList<>();

    private static volatile FavoriteManager sFavoriteManager;

    private FavoriteManager() {
    }

    /**
     * Double-checked lazy creation of the single instance.
     */
    public static FavoriteManager get() {
        if (sFavoriteManager == null) {
            synchronized (FavoriteManager.class) {
                if (sFavoriteManager == null) {
                    sFavoriteManager = new FavoriteManager();
                }
            }
        }
        return sFavoriteManager;
    }

    public void registerFavorite(FavoriteListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unregisterFavorite(FavoriteListener listener) {
        if (mListeners.contains(listener)) {
            mListeners.remove(listener);
        }
    }

    /**
     * execute() uses AsyncTask's default serial executor, so this read queues behind other tasks
     * started the same way.
     */
    public void loadLocalFavorite() {
        new LoadLocalInfo(this).execute();
    }

    /**
     * Notifies once after the whole batch, even when the batch is empty.
     */
    private void onLoadFinish(List<InfoListBean.InfoBean> infos) {
        for (InfoListBean.InfoBean infoBean : infos) {
            replaceInfo(mData, infoBean);
        }
        notifyData();
    }

    /**
     * Same rule as in BrandManager: the matching entry is removed and the new one appended, so a
     * refreshed favourite moves to the end. A null item is ignored.
     */
    private void replaceInfo(List<InfoListBean.InfoBean> data, InfoListBean.InfoBean info) {
        if (info != null) {
            for (InfoListBean.InfoBean infoBean : data) {
                if (infoBean.informationId.equals(info.informationId)) {
                    data.remove(infoBean);
                    break;
                }
            }
            data.add(info);
        }
    }

    /**
     * The network request starts before the local read, but either can finish first. The list is
     * not cleared between them, so the two results combine.
     */
    public void initData() {
        mData.clear();
        syncNetFavorite();
        loadLocalFavorite();
    }

    /**
     * Asks for a reply at most 1 second old. Listeners are notified even when the reply can't be
     * parsed, but not on a transport error.
     */
    public void syncNetFavorite() {
        Map<String, String> params = new HashMap<>();
        params.put("userId", AppConfig.getUserId());
        params.put("loginKey", AppConfig.getLoginKey());
        OkHttpUtils.post().url("https://api.example:8071/ddys/user/new/favoriteList")
                .params(params)
                .addHeader("Cache-Control", "max-age=1")
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtil.log("获取收藏列表失败 e = " + e.getMessage());
            }

            @Override
            public void onResponse(String response, int id) {
                FavoriteListBean listBean = NetworkUtil.parse(response, FavoriteListBean.class);
                if (listBean != null && listBean.data != null) {
                    for (InfoListBean.InfoBean infoBean : listBean.data) {
                        replaceInfo(mData, infoBean);
                    }
                }
                notifyData();
            }
        });
    }

    public void notifyData() {
        for (FavoriteListener listener : mListeners) {
            listener.onFinish(mData);
        }
    }

    public interface FavoriteListener {

        void onFinish(List<InfoListBean.InfoBean> infos);

    }

    private static class LoadLocalInfo extends AsyncTask<Void, Void, List<InfoListBean.InfoBean>> {

        private final WeakReference<FavoriteManager> reference;

        private LoadLocalInfo(FavoriteManager manager) {
            reference = new WeakReference<>(manager);
        }

        /**
         * Runs off the main thread and keeps only starred items. PaperUtil's result is iterated,
         * so it must not be null.
         */
        @Override
        protected List<InfoListBean.InfoBean> doInBackground(Void... voids) {
            List<InfoListBean.InfoBean> favoriteInfos = new ArrayList<>();
            List<InfoListBean.InfoBean> extraInfos = PaperUtil.getExtraInfos();
            for (InfoListBean.InfoBean bean : extraInfos) {
                if (bean.isStar()) {
                    favoriteInfos.add(bean);
                }
            }
            return favoriteInfos;
        }

        @Override
        protected void onPostExecute(List<InfoListBean.InfoBean> infoBeans) {
            FavoriteManager manager = reference.get();
            if (manager != null) {
                manager.onLoadFinish(infoBeans);
            }
        }
    }
}
