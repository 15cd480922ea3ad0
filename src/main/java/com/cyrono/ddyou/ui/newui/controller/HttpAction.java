/*
 * Sends form POST requests to the backend for scanned codes, beacon regions, brand and coupon
 * favorites, the beacon distance gap and video points, and reacts to each reply on its callback.
 * Most requests carry the stored user id and login key. Information records that arrive by scan or
 * beacon are merged into a persisted local list by HandlerInfoTask off the main thread, and then
 * BrandManager reloads its local list. Coupons marked local are starred by rewriting that same
 * list in StarInfoTask, while other coupons are starred through the server and then resync
 * BrandManager and FavoriteManager. Request errors are only logged.
 */
package com.cyrono.ddyou.ui.newui.controller;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.cyrono.ddyou.common.AppConfig;
import com.cyrono.ddyou.entity.UserEntity;
import com.cyrono.ddyou.ui.MyApplication;
import com.cyrono.ddyou.ui.activity.BeaconSignActivity;
import com.cyrono.ddyou.ui.newui.bean.InfoListBean;
import com.cyrono.ddyou.ui.newui.bean.InfoMultiItem;
import com.cyrono.ddyou.ui.newui.bean.RelevanceBean;
import com.cyrono.ddyou.ui.newui.bean.Result;
import com.cyrono.ddyou.ui.newui.utils.PaperUtil;
import com.cyrono.ddyou.utils.LogUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.altbeacon.beacon.Region;
import org.json.JSONObject;

public class HttpAction {
    // 0 -- 说明是签到码("0,brandId,score") 1 -- 说明是获取资料码("1,informationId")
    public static void handlerScanResult(String result) {
        if(result == null) return;
        String[] values = result.split(",");
        if(values.length > 0) {
            if("0".equals(values[0]) && values.length > 2) {
                doSignCode(values[1], values[2]);
            } else if("1".equals(values[0]) && values.length > 1) {
                syncInfoByScan(values[1]);
            }
        }
    }

    public static void doSignCode(String brandId, String score) {
        Map<String,String> params = new HashMap<>();
        params.put("userId", AppConfig.getUserId());
        params.put("loginKey",AppConfig.getLoginKey());
        params.put("brandId",brandId);
        params.put("score",score);
        PostFormBuilder builder = OkHttpUtils.post().url("https://api.example:8071/ddys/user/signCode");
        builder.params(params).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtil.log("扫码添加积分失败 e= "+e.getMessage());
            }

            @Override
            public void onResponse(String response, int id) {
                Result result = new Gson().fromJson(response,Result.class);
                // A result of 1 means the points changed on the server, so the points list is
                // fetched again and IntegralManager passes it to its listeners.
                if(result.result == 1) {
                    IntegralManager.get().syncIntegral();
                }
            }
        });
    }

    public static void syncInfoByScan(String informationId) {
        Map<String,String> params = new HashMap<>();
        params.put("userId", AppConfig.getUserId());
        params.put("loginKey",AppConfig.getLoginKey());
        params.put("informationId",informationId);
        PostFormBuilder builder = OkHttpUtils.post().url("https://api.example:8071/ddys/user/new/getInformationDetail");
        builder.params(params).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtil.log("同步二维码优惠券失败 e= "+e.getMessage());
            }

            @Override
            public void onResponse(String response, int id) {
                // The reply is mapped straight onto an InfoBean rather than a result/data wrapper.
                // A null informationId is treated as nothing to store.
                InfoListBean.InfoBean bean = new Gson().fromJson(response, InfoListBean.InfoBean.class);
                if(bean.informationId != null)
                    new HandlerInfoTask(bean).execute();
            }
        });
    }

    public static void syncInfoByBeacon(Region region) {
        String beacon = region.getId1().toString()+","+region.getId2().toString()+","+region.getId3();
        Map<String,String> params = new HashMap<>();
        params.put("beacon",beacon.toUpperCase());
        params.put("userId",AppConfig.getUserId());
        params.put("loginKey",AppConfig.getLoginKey());
        PostFormBuilder builder = OkHttpUtils.post().url("https://api.example:8071/ddys/user/new/beaconRelevance");
        builder.params(params).addHeader("Cache-Control","max-age=10").build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtil.log("同步beacon广告／优惠券失败 e = "+e.getMessage());
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    // The reply is read with JSONObject first so that its "data" field can be
                    // pulled out as a string for Gson. The surrounding try turns any parse or
                    // mapping error into a log line.
                    JSONObject object = new JSONObject(response);
                    if(object.optInt("result") == 1) {
                        String dataJson = object.optString("data");
                        RelevanceBean bean = new Gson().fromJson(dataJson,RelevanceBean.class);
                        // A reply may carry information, sign info, both or neither, and each part
                        // is handled on its own.
                        if(bean.Information != null) {
                            new HandlerInfoTask(bean.Information).execute();
                        }
                        if(bean.SignInfo != null) {
                            Context context = MyApplication.getInstance();
                            Intent intent = BeaconSignActivity.getBeaconSignIntent(context, bean.SignInfo);
                            // The context here is the Application rather than an Activity, so
                            // FLAG_ACTIVITY_NEW_TASK is needed to start the sign screen.
                            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        }
                    }
                }catch (Exception e){
                    LogUtil.log("解析beacon广告／优惠券失败 e = "+e.getMessage());
                }
            }
        });
    }

    /**
     * 同步beacon有效数据间距
     */
    public static void syncBeaconGap() {
        OkHttpUtils.post().url("https://api.example:8071/ddys/user/getBeaconGap").build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtil.log("获取beacon有效距离失败 e= "+e.getMessage());
            }

            @Override
            public void onResponse(String response, int id) {
                Result result = new Gson().fromJson(response,Result.class);
                // On success the server's distanceGap is stored in AppConfig for later reads. Any
                // other result leaves the old value in place.
                if(result.result == 1)
                    AppConfig.setBeaconGap(result.distanceGap);
            }
        });
    }

    public interface HttpListener{
        void onSuccess();
        void onFailure(String error);
    }

    /**
     * cancel picks the endpoint. On success the primary brand id is set to brandId, or cleared to
     * an empty string when cancelling. listener is optional, and on a non-1 result it receives
     * result.data as the error text.
     */
    public static void syncStarBrand(String brandId,boolean cancel,HttpListener listener) {
        Map<String,String> params = new HashMap<>();
        params.put("userId",AppConfig.getUserId());
        params.put("loginKey",AppConfig.getLoginKey());
        params.put("brandId",brandId);
        String url = "https://api.example:8071/ddys/"+(cancel?"user/cancelPrimaryBrand":"user/setPrimaryBrand");
        PostFormBuilder builder = OkHttpUtils.post().url(url);
        builder.params(params).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtil.log("收藏／取消收藏主品牌失败 e= "+e.getMessage());
                if(listener != null)
                    listener.onFailure(e.getMessage());
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtil.log("result = "+response);
                Result result = new Gson().fromJson(response,Result.class);
                if(result.result == 1) {
                    if(!cancel)
                        AppConfig.setPrimaryBrandId(brandId);
                    else
                        AppConfig.setPrimaryBrandId("");
                    if(listener != null)
                        listener.onSuccess();
                }else if(listener != null) {
                    listener.onFailure(result.data);
                }
            }
        });
    }

    public static void starCoupon(InfoMultiItem multiItem) {
        // local is set to true only by HandlerInfoTask, so scanned or beacon records are starred
        // on the device and all other records on the server. isStar() is the current state, and
        // both paths flip it.
        if(multiItem.mInfoBean.local) {
            starLocalCoupon(multiItem.mInfoBean.informationId,multiItem.mInfoBean.isStar());
        }else {
            starNetCoupon(multiItem.mInfoBean.informationId,multiItem.mInfoBean.isStar());
        }
    }

    //收藏／取消收藏优惠券
    private static void starLocalCoupon(String infoId,boolean star) {
        new StarInfoTask(infoId,star).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static void starNetCoupon(String couponId,boolean star) {
        Map<String,String> params = new HashMap<>();

        // Credentials come from the stored UserEntity here instead of the separate AppConfig
        // getters.
        UserEntity userEntity = AppConfig.getUserInfo();
        params.put("userId",userEntity.userId);
        params.put("loginKey",userEntity.loginKey);
        params.put("informationId",couponId);

        // star is the current state, so true sends unfavorite and false sends favorite.
        PostFormBuilder builder = OkHttpUtils.post().url("https://api.example:8071/ddys/"+(!star?"user/favorite":"user/unfavorite"));
        builder.params(params).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtil.log("收藏／取消收藏失败 e= "+e.getMessage());
            }

            @Override
            public void onResponse(String response, int id) {
                Result result = new Gson().fromJson(response,Result.class);
                if(result.result == 1) {
                    // After a server change, both the brand list and the favorites are reloaded so
                    // the screens reflect the new state.
                    BrandManager.get().syncNetList();
                    FavoriteManager.get().initData();
                }
            }
        });
    }

    /**
     * listener is called without a null check and only on a result of 1. Errors and other results
     * never reach it, so callers must pass a listener and must not wait on a failure callback.
     */
    public static void doGetIntegral(String brandId,String informationId,final HttpListener listener) {
        Map<String,String> params = new HashMap<>();
        params.put("userId",AppConfig.getUserId());
        params.put("loginKey",AppConfig.getLoginKey());
        params.put("brandId",brandId);
        params.put("informationId",informationId);
        PostFormBuilder builder = OkHttpUtils.post().url("https://api.example:8071/ddys/user/watchVideo");
        builder.params(params).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtil.log("获取积分失败 e= "+e.getMessage());
            }

            @Override
            public void onResponse(String response, int id) {
                Result result = new Gson().fromJson(response,Result.class);
                if(result.result == 1)
                    listener.onSuccess();
            }
        });
    }

    /**
     * Merges one information record into the list persisted by PaperUtil, then reloads
     * BrandManager's local list on the main thread.
     */
    private static class HandlerInfoTask extends AsyncTask<Void,Void,Void> {
        private final InfoListBean.InfoBean info;

        private HandlerInfoTask(InfoListBean.InfoBean info) {
            this.info = info;
            // Marking the record local makes starCoupon use the on-device path for it later.
            this.info.local = true;
        }

        @Override
        protected Void doInBackground(Void... params) {
            List<InfoListBean.InfoBean> newList = new ArrayList<>();
            List<InfoListBean.InfoBean> oldList = PaperUtil.getExtraInfos();
            // A "used" record removes every stored copy with the same id and is not added back.
            // Otherwise the stored copies are dropped, their used state is copied onto the new
            // record, and the record is appended at the end. Example: stored [A(used="star"), B]
            // plus a new A gives [B, A(used="star")].
            if("used".equals(info.used)) {
                for(InfoListBean.InfoBean bean : oldList) {
                    if(!bean.informationId.equals(info.informationId))
                        newList.add(bean);
                }
            }else {
                for(InfoListBean.InfoBean bean : oldList) {
                    if(bean.informationId.equals(info.informationId))
                        info.used = bean.used;
                    else
                        newList.add(bean);
                }
                newList.add(info);
            }
            // The whole rebuilt list replaces the stored one. It is written even when nothing
            // matched.
            PaperUtil.setExtraInfos(newList);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            BrandManager.get().loadLocalList();
        }
    }

    /**
     * Flips the used field between "star" and "unstar" for every stored record whose id matches,
     * then writes the list back and refreshes both managers.
     */
    private static class StarInfoTask extends AsyncTask<Void,Void,Void> {
        private final String infoId;
        private final boolean star;

        private StarInfoTask(String infoId,boolean star) {
            this.infoId = infoId;
            this.star = star;
        }

        @Override
        protected Void doInBackground(Void... params) {
            List<InfoListBean.InfoBean> dataList = PaperUtil.getExtraInfos();
            for(InfoListBean.InfoBean bean : dataList) {
                if(bean.informationId.equals(infoId)) {
                    // star is the current state, so a starred record becomes "unstar" and any
                    // other record becomes "star".
                    if(star)
                        bean.used = "unstar";
                    else
                        bean.used = "star";
                }
            }
            PaperUtil.setExtraInfos(dataList);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            BrandManager.get().loadLocalList();
            FavoriteManager.get().initData();
        }
    }


}
