/*
 * A process-wide singleton that returns the newest known location from the GPS and network
 * providers. The first successful getLocation call registers one listener with each provider the
 * device has, asking for updates every minute at any distance, delivered on the main looper. Every
 * call also merges each provider's last known fix. Fixes pushed to the listener and fixes pulled
 * by getLocation are combined by newer(), which keeps whichever has the later timestamp. Without
 * location permission, the SecurityException is swallowed and the cached location, which may be
 * null, is returned.
 */
package com.cyrono.ddyou.ui.newui.controller;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * 功能：取得最近的位置（GPS或网络），首次使用起每分钟请求更新
 */
public class GPSManager {
    /**
     * GPS is checked before network. The order only matters when two fixes have equal times,
     * because newer() then keeps the one already held.
     */
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
    private static volatile GPSManager sGPSManager;

    private final LocationManager mLocationManager;
    private Location mLocation;
    private boolean mRequested;

    private final LocationListener mListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Pushed updates replace the cached fix only when they are newer.
            mLocation = newer(mLocation, location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    /**
     * Holding the application context keeps the singleton from retaining an Activity. Only the
     * first caller's context is ever used.
     */
    private GPSManager(Context context) {
        mLocationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Double-checked locking on a volatile field, so at most one instance is built.
     */
    public static GPSManager getInstance(Context context) {
        if (sGPSManager == null) {
            synchronized (GPSManager.class) {
                if (sGPSManager == null) {
                    sGPSManager = new GPSManager(context);
                }
            }
        }
        return sGPSManager;
    }

    public synchronized Location getLocation() {
        if (mLocationManager == null) {
            return null;
        }
        try {
            for (String provider : PROVIDERS) {
                // Skips providers the device does not offer, so neither request call can fail on a
                // missing provider.
                if (!mLocationManager.getAllProviders().contains(provider)) {
                    continue;
                }
                // Registers only once; later calls just read the last known fixes.
                if (!mRequested) {
                    mLocationManager.requestLocationUpdates(provider, 60 * 1000, 0, mListener, Looper.getMainLooper());
                }
                mLocation = newer(mLocation, mLocationManager.getLastKnownLocation(provider));
            }
            // Reached only if the loop finished without a SecurityException. After a permission
            // failure, the next call tries to register again.
            mRequested = true;
        } catch (SecurityException e) {
            // 没有定位权限时只返回已有的位置
        }
        return mLocation;
    }

    /**
     * Example: a at time 1000 and b at time 2000 gives b. A null b gives a. Equal times keep a.
     */
    private static Location newer(Location a, Location b) {
        if (a == null) {
            return b;
        }
        return b != null && b.getTime() > a.getTime() ? b : a;
    }
}
