// Replacement for the AMap location SDK's package class `a` (the SDK is not served by any
// registry): the locating engine behind LocationManagerProxy. It takes network fixes from
// Android's LocationManager and GPS fixes through d.java (the GPS part), finds the
// province, city and district with android.location.Geocoder and hands each result, or the
// failure, to the app's AMapLocationListeners on the main thread through its handler LocationHandler.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.amap.api.location.core.AMapLocException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class a {
    /** 定位结果（成功或失败）的消息，d.java 用同一个 what */
    static final int MSG_LOCATION = 100;
    /** GPS 定位在这段时间内有效时，网络定位结果不再下发 */
    private static final long GPS_FIX_VALID = 10 * 1000;

    /** 最近一次 GPS 有定位（卫星数 >= 3 或收到 GPS 位置）的 elapsedRealtime，0 为没有 */
    long i;

    private final Context context;
    private final LocationManager locationManager;
    private final LocationHandler handler;
    private final d gps;
    private final List<AMapLocationListener> listeners = new ArrayList<>();
    private boolean gpsEnable = true;
    private boolean gpsRunning;
    private boolean networkRunning;
    private long minTime;
    private float minDistance;

    /** 网络定位 */
    private final LocationListener networkListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // GPS 刚有定位时以 GPS 为准
            if (!hasGpsFix())
                onFix(location);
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

    a(Context context) {
        this.context = context.getApplicationContext();
        this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
        this.handler = new LocationHandler(this.context.getMainLooper(), this);
        this.gps = new d(this.context, locationManager, handler, this);
    }

    /**
     * 开始定位：网络定位从 provider 取位置（"lbs" 即网络定位），GPS 开着时 d.java 同时定位。
     */
    void request(String provider, long minTime, float minDistance, AMapLocationListener listener) {
        this.minTime = minTime;
        this.minDistance = minDistance;
        if (!listeners.contains(listener))
            listeners.add(listener);
        if (networkRunning)
            locationManager.removeUpdates(networkListener);
        try {
            // For "lbs" this maps to Android's network provider, unlike the AMap SDK, where "lbs"
            // is positioned by AMap's own network locating service.
            locationManager.requestLocationUpdates("lbs".equals(provider) ? LocationManager.NETWORK_PROVIDER : provider,
                    minTime, minDistance, networkListener, context.getMainLooper());
            networkRunning = true;
        } catch (SecurityException e) {
            // 没有定位权限：和 d.java 一样把失败交给 handler
            networkRunning = false;
            sendFailure(AMapLocException.ERROR_NO_LOCATION, "lbs");
        }
        // GPS 在主线程稍后开启：紧接着的 setGpsEnable(false) 可以让它不开
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (gpsEnable && !listeners.isEmpty())
                    startGps();
            }
        });
    }

    void setGpsEnable(boolean enable) {
        gpsEnable = enable;
        if (!enable)
            stopGps();
        else if (!listeners.isEmpty())
            startGps();
    }

    void remove(AMapLocationListener listener) {
        listeners.remove(listener);
        if (listeners.isEmpty())
            stop();
    }

    void stop() {
        listeners.clear();
        if (networkRunning)
            locationManager.removeUpdates(networkListener);
        networkRunning = false;
        stopGps();
    }

    /**
     * GPS 定位状态：d.java 在 GPS 停止时传 false，收到 GPS 位置时传 true。
     */
    void b(boolean fixed) {
        i = fixed ? SystemClock.elapsedRealtime() : 0;
    }

    private boolean hasGpsFix() {
        return i != 0 && SystemClock.elapsedRealtime() - i < GPS_FIX_VALID;
    }

    private void startGps() {
        stopGps();
        gps.a(minTime, minDistance);
        gpsRunning = true;
    }

    private void stopGps() {
        if (!gpsRunning)
            return;
        gpsRunning = false;
        i = 0;
        try {
            gps.b();
        } catch (UnsupportedOperationException e) {
            // Android 12 起 GpsStatus 接口会抛出：d.a() 这时什么也没有注册上
        }
    }

    /**
     * 一次定位：用 Geocoder 找出省、市、区，交给 handler 下发。
     */
    void onFix(Location location) {
        AMapLocation aMapLocation = new AMapLocation(location);
        try {
            // Province, city and district come from Android's Geocoder (first address only),
            // unlike the AMap SDK, which fills them in from its own address lookup.
            List<Address> addresses = LocationManagerProxy.getGeocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address address = addresses.get(0);
                aMapLocation.setProvince(address.getAdminArea());
                aMapLocation.setCity(address.getLocality());
                aMapLocation.setDistrict(address.getSubLocality());
            }
        } catch (IOException | IllegalArgumentException e) {
            aMapLocation.setAMapException(new AMapLocException(AMapLocException.ERROR_ADDRESS));
        }
        handler.sendMessage(handler.obtainMessage(MSG_LOCATION, aMapLocation));
    }

    private void sendFailure(String error, String provider) {
        AMapLocation aMapLocation = new AMapLocation("");
        aMapLocation.setAMapException(new AMapLocException(error));
        aMapLocation.setProvider(provider);
        handler.sendMessage(handler.obtainMessage(MSG_LOCATION, aMapLocation));
    }

    private void deliver(AMapLocation aMapLocation) {
        // 监听器可能在回调里移除自己
        for (AMapLocationListener listener : new ArrayList<>(listeners)) {
            if (listeners.contains(listener))
                listener.onLocationChanged(aMapLocation);
        }
    }

    /**
     * 主线程上的 handler：收到定位结果（what == 100，obj 为 AMapLocation）就下发给监听器。
     */
    static class LocationHandler extends Handler {
        private final a tracker;

        LocationHandler(Looper looper, a tracker) {
            super(looper);
            this.tracker = tracker;
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_LOCATION && msg.obj instanceof AMapLocation)
                tracker.deliver((AMapLocation) msg.obj);
        }
    }
}
