/*
 * Keeps beacon region monitoring in step with the device's location. A main-thread tick runs once
 * a minute and reads the last GPS fix. When that fix differs from the one last sent, it posts the
 * coordinates with the user's credentials to fetch the nearby beacon list, and a successful reply
 * replaces the monitored regions. Entering a region, or being found already inside one, passes
 * that region to HttpAction.syncInfoByBeacon. onStartCommand starts the tick, and onDestroy stops
 * both the tick and monitoring.
 */
package com.cyrono.ddyou.ui.newui.controller;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.cyrono.ddyou.common.AppConfig;
import com.cyrono.ddyou.entity.UserEntity;
import com.cyrono.ddyou.ui.MyApplication;
import com.cyrono.ddyou.ui.newui.bean.BeaconListBean;
import com.cyrono.ddyou.utils.LogUtil;
import com.cyrono.ddyou.utils.NetworkUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;

import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.startup.BootstrapNotifier;
import org.altbeacon.beacon.startup.RegionBootstrap;

public class BeaconHelper {
    private BeaconManager mBeaconManager;
    /**
     * Only the most recent bootstrap is kept. addRegions disables it before replacing it, and
     * onDestroy disables it for good.
     */
    private RegionBootstrap mRegionBootstrap;
    /**
     * Last location a beacon-list request was sent for. It is null until the first request, so
     * that first request always goes out.
     */
    private Location mPreLocation;
    /**
     * Receives the library's region events. Exits are only logged, while entry and an INSIDE state
     * both trigger an info sync, so a region that is already occupied when monitoring starts is
     * still reported.
     */
    private final BootstrapNotifier mBootstrapNotifier = new BootstrapNotifier() {
        @Override
        public Context getApplicationContext() {
            return MyApplication.getInstance();
        }

        @Override
        public void didEnterRegion(Region region) {
            LogUtil.log("进去区域");
            syncInfo(region);
        }

        @Override
        public void didExitRegion(Region region) {
            LogUtil.log("离开区域");
        }

        @Override
        public void didDetermineStateForRegion(int state, Region region) {
            LogUtil.log("在区域");
            if (state == MonitorNotifier.INSIDE) {
                syncInfo(region);
            }
        }
    };
    /**
     * Bound to the main looper, so each tick and the sync it starts run on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * A single Runnable instance, so removeCallbacks can find and cancel the pending tick.
     */
    private final Runnable mTickLocation = () -> startTickLocation();

    /**
     * Configures the application-wide manager. It drops notifiers left on it, sets background
     * scanning to 4000 ms on and 4000 ms off, and replaces every parser with one layout.
     */
    public BeaconHelper() {
        mBeaconManager = BeaconManager.getInstanceForApplication(MyApplication.getInstance());
        BeaconManager.setDebug(true);
        mBeaconManager.removeAllMonitorNotifiers();
        mBeaconManager.setBackgroundScanPeriod(4000);
        mBeaconManager.setBackgroundBetweenScanPeriod(4000);
        mBeaconManager.getBeaconParsers().clear();
        // The layout defines three identifier fields. They line up with the UUID, major and minor
        // that addRegions builds each Region from.
        mBeaconManager.getBeaconParsers().add(
                new BeaconParser().setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24")
        );
    }

    /**
     * Builds one Region per bean, named by the bean's index, so skipped beans leave gaps. With
     * three beans where the second has a non-numeric major, the regions are Region0 and Region2.
     * Any exception while parsing a bean's UUID, major or minor drops only that bean. An empty
     * list still produces a new bootstrap, with no regions.
     */
    public void addRegions(List<BeaconListBean.DataBean> beans) {
        List<Region> regions = new ArrayList<>();
        for (int i = 0, len = beans.size(); i < len; i++) {
            BeaconListBean.DataBean dataBean = beans.get(i);
            try {
                regions.add(new Region("Region" + i, Identifier.fromUuid(UUID.fromString(dataBean.uuid)),
                        Identifier.fromInt(Integer.valueOf(dataBean.major)),
                        Identifier.fromInt(Integer.valueOf(dataBean.minor))
                ));
            } catch (Exception e) {
                // beacons with invalid identifiers are skipped
            }
        }
        // The previous bootstrap is disabled before the new set is handed to a fresh one.
        if (mRegionBootstrap != null) {
            mRegionBootstrap.disable();
        }
        mRegionBootstrap = new RegionBootstrap(mBootstrapNotifier, regions);
    }

    /**
     * Does nothing when there is no fix. mPreLocation is updated once the request is sent, not
     * when it succeeds, so a failed request is sent again only after the position changes.
     */
    private void trySyncBeacon() {
        Location location = GPSManager.getInstance(MyApplication.getInstance()).getLocation();
        if (location != null) {
            if (mPreLocation == null || changeLocation(location)) {
                syncBeacon(location);
                mPreLocation = location;
            }
        }
    }

    /**
     * The coordinates are sent as decimal strings. Only a reply whose result is 1 replaces the
     * regions; errors are logged and leave monitoring unchanged.
     */
    private void syncBeacon(Location location) {
        LogUtil.log("获取beacon列表 latitude = " + location.getLatitude());
        LogUtil.log("获取beacon列表 longitude = " + location.getLongitude());
        Map<String, String> params = new HashMap<>();
        UserEntity userEntity = AppConfig.getUserInfo();
        params.put("userId", userEntity.userId);
        params.put("loginKey", userEntity.loginKey);
        params.put("latitude", location.getLatitude() + "");
        params.put("longitude", location.getLongitude() + "");
        OkHttpUtils.post().url("https://api.example:8071/ddys/user/new/beaconList")
                .params(params)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtil.log("同步beacon列表失败 e = " + e.getMessage());
            }

            @Override
            public void onResponse(String response, int id) {
                BeaconListBean listBean = NetworkUtil.parse(response, BeaconListBean.class);
                if (listBean != null && listBean.result == 1) {
                    addRegions(listBean.data);
                }
            }
        });
    }

    /**
     * Compares both coordinates exactly, so any difference, however small, counts as a move. The
     * caller checks first that mPreLocation is not null.
     */
    private boolean changeLocation(Location location) {
        return mPreLocation.getLongitude() != location.getLongitude()
                || mPreLocation.getLatitude() != location.getLatitude();
    }

    private void syncInfo(Region region) {
        HttpAction.syncInfoByBeacon(region);
    }

    public void onDestroy() {
        if (mRegionBootstrap != null) {
            mRegionBootstrap.disable();
        }
        mHandler.removeCallbacks(mTickLocation);
    }

    /**
     * Cancels any pending tick before posting the next one 60 seconds out, so repeated calls leave
     * exactly one tick pending.
     */
    private void startTickLocation() {
        mHandler.removeCallbacks(mTickLocation);
        mHandler.postDelayed(mTickLocation, 60 * 1000);
        trySyncBeacon();
    }

    /**
     * Each call restarts the 60-second cycle and syncs at once.
     */
    public void onStartCommand() {
        startTickLocation();
    }
}
