/*
 * Caches brands and each brand's information items in memory and pushes changes to registered
 * listeners. initData clears both maps and then starts two independent loads. One reads stored
 * items on a background task; the other requests the brand list, and its reply triggers one
 * information request per brand. Both paths merge items into per-brand lists by informationId, so
 * the copy that arrives later replaces the earlier one. Listeners get the full brand list after
 * each brand-list reply, and a brand's list after each merge into it.
 */
package com.cyrono.ddyou.ui.newui.controller;

import android.os.AsyncTask;

import com.cyrono.ddyou.common.AppConfig;
import com.cyrono.ddyou.ui.newui.bean.BrandListBean;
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
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Call;

public class BrandManager {

    /**
     * Maps a brand id to its information list. Listeners are handed these same list objects, which
     * later merges keep changing.
     */
    private final HashMap<String, List<InfoListBean.InfoBean>> infoMap = new HashMap<>();
    /**
     * Maps a brand id to its brand, filled only from the brand-list reply. Its keys decide which
     * per-brand requests are sent.
     */
    private final HashMap<String, BrandListBean.BrandBean> brandMap = new HashMap<>();
    /**
     * Copy-on-write, so a listener may register or unregister during a callback without disturbing
     * the iteration in progress.
     */
    private final CopyOnWriteArrayList<BrandListener> mListeners = new CopyOnWriteArrayList<>();

    private static volatile BrandManager sBrandManager;

    private BrandManager() {
    }

    /**
     * Double-checked lazy creation; the volatile field makes the finished instance visible to
     * other threads.
     */
    public static BrandManager get() {
        if (sBrandManager == null) {
            synchronized (BrandManager.class) {
                if (sBrandManager == null) {
                    sBrandManager = new BrandManager();
                }
            }
        }
        return sBrandManager;
    }

    /**
     * Merges stored items one at a time and notifies after each one, so a brand with three stored
     * items is reported three times.
     */
    private void onLoadFinish(List<InfoListBean.InfoBean> infos) {
        for (InfoListBean.InfoBean bean : infos) {
            List<InfoListBean.InfoBean> beans = infoMap.get(bean.brandId);
            if (beans == null) {
                beans = new ArrayList<>();
                beans.add(bean);
                infoMap.put(bean.brandId, beans);
            } else {
                replaceInfo(beans, bean);
                infoMap.put(bean.brandId, beans);
            }
            notifyInfo(bean.brandId);
        }
    }

    public void initData() {
        infoMap.clear();
        brandMap.clear();
        loadLocalList();
        syncNetList();
    }

    public void loadLocalList() {
        new LoadLocalInfo(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Listeners get notifyBrand even when the reply can't be parsed. After that, every brand id in
     * brandMap is requested, including ids kept from earlier replies since the last initData.
     */
    public void syncNetList() {
        Map<String, String> params = new HashMap<>();
        params.put("userId", AppConfig.getUserId());
        params.put("loginKey", AppConfig.getLoginKey());
        OkHttpUtils.post().url("https://api.example:8071/ddys/user/brandList")
                .params(params)
                .build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtil.log("同步品牌列表失败 e = " + e.getMessage());
            }

            @Override
            public void onResponse(String response, int id) {
                BrandListBean listBean = NetworkUtil.parse(response, BrandListBean.class);
                if (listBean != null && listBean.data != null) {
                    for (BrandListBean.BrandBean bean : listBean.data) {
                        brandMap.put(bean.brandId, bean);
                    }
                }
                notifyBrand();
                syncNext();
            }
        });
    }

    /**
     * Sends one request per brand id, all at once, so their replies can arrive in any order.
     */
    private void syncNext() {
        Set<String> brandIds = brandMap.keySet();
        for (String brand : brandIds) {
            syncBrand(brand);
        }
    }

    /**
     * The Cache-Control header asks for a reply no older than 5 seconds.
     */
    private void syncBrand(final String brandId) {
        Map<String, String> params = new HashMap<>();
        params.put("userId", AppConfig.getUserId());
        params.put("loginKey", AppConfig.getLoginKey());
        params.put("brandId", brandId);
        OkHttpUtils.post().url("https://api.example:8071/ddys/user/new/brandInformationList")
                .params(params)
                .addHeader("Cache-Control", "max-age=5")
                .build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                // failures are ignored
            }

            @Override
            public void onResponse(String response, int id) {
                InfoListBean listBean = NetworkUtil.parse(response, InfoListBean.class);
                if (listBean == null || listBean.data == null) {
                    return;
                }
                // With no list yet for this brand, the reply's own list is stored and becomes the
                // list that later merges edit. Otherwise each item is merged into the existing
                // list.
                List<InfoListBean.InfoBean> data = infoMap.get(brandId);
                if (data == null) {
                    infoMap.put(brandId, listBean.data.informationList);
                } else {
                    for (InfoListBean.InfoBean infoBean : listBean.data.informationList) {
                        replaceInfo(data, infoBean);
                    }
                    infoMap.put(brandId, data);
                }
                notifyInfo(brandId);
            }
        });
    }

    /**
     * Removes the first entry with the same informationId and appends the new one, so an updated
     * item moves to the end: merging B' into [A, B, C] gives [A, C, B']. The break right after
     * remove ends the loop before the iterator sees the change. Existing entries need a non-null
     * informationId, and a null info is ignored.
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
     * Builds a fresh list each call, in HashMap iteration order, which is not stable.
     */
    public void notifyBrand() {
        List<BrandListBean.BrandBean> brandList = new ArrayList<>();
        Set<String> brandIds = brandMap.keySet();
        for (String brand : brandIds) {
            brandList.add(brandMap.get(brand));
        }
        for (BrandListener listener : mListeners) {
            listener.onLoadBrand(brandList);
        }
    }

    /**
     * Passes null when nothing has been stored for the brand.
     */
    public void notifyInfo(String brandId) {
        for (BrandListener listener : mListeners) {
            listener.onLoadInfo(brandId, infoMap.get(brandId));
        }
    }

    /**
     * Duplicates are ignored, so each listener is called once per event.
     */
    public void register(BrandListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unregister(BrandListener listener) {
        if (mListeners.contains(listener)) {
            mListeners.remove(listener);
        }
    }

    /**
     * Holds the manager weakly so the task doesn't keep it reachable. onPostExecute runs on the
     * main thread, and an empty result is dropped without notifying anyone.
     */
    private static class LoadLocalInfo extends AsyncTask<Void, Void, List<InfoListBean.InfoBean>> {

        private final WeakReference<BrandManager> reference;

        private LoadLocalInfo(BrandManager manager) {
            reference = new WeakReference<>(manager);
        }

        @Override
        protected List<InfoListBean.InfoBean> doInBackground(Void... voids) {
            return PaperUtil.getExtraInfos();
        }

        @Override
        protected void onPostExecute(List<InfoListBean.InfoBean> infos) {
            BrandManager manager = reference.get();
            if (manager != null && !infos.isEmpty()) {
                manager.onLoadFinish(infos);
            }
        }
    }

    public interface BrandListener {
        void onLoadBrand(List<BrandListBean.BrandBean> brandList);

        void onLoadInfo(String brandId, List<InfoListBean.InfoBean> infoList);
    }
}
