// Replacement for the AMap location SDK's LocationManagerProxy (the SDK is not served by any
// registry): the app's entry to locating. requestLocationData("lbs", ...) positions through
// Android's LocationManager (network provider) and, while GPS is enabled (the default), through
// d.java's GPS listeners; each fix reaches the listener with province, city and district from
// android.location.Geocoder.
package com.amap.api.location;

import android.content.Context;
import android.location.Geocoder;

public class LocationManagerProxy {
    private static LocationManagerProxy instance;
    private static Geocoder geocoder;
    private static Context geocoderContext;
    private final Context context;
    private final a tracker;

    private LocationManagerProxy(Context context) {
        this.context = context;
        tracker = new a(context);
    }

    /** 每个应用一个（换了 Application，例如在另一个 Robolectric 测试里，就新建） */
    public static synchronized LocationManagerProxy getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app)
            instance = new LocationManagerProxy(app);
        return instance;
    }

    /**
     * The one Geocoder that finds the province, city and district of every fix (under Robolectric a
     * test sets its results through ShadowGeocoder).
     */
    public static synchronized Geocoder getGeocoder(Context context) {
        Context app = context.getApplicationContext();
        if (geocoder == null || geocoderContext != app) {
            geocoder = new Geocoder(app);
            geocoderContext = app;
        }
        return geocoder;
    }

    /**
     * @param provider    "lbs" 为网络定位
     * @param minTime     两次定位的最短间隔（毫秒）
     * @param minDistance 两次定位的最短距离（米）
     */
    public void requestLocationData(String provider, long minTime, float minDistance, AMapLocationListener listener) {
        tracker.request(provider, minTime, minDistance, listener);
    }

    public void setGpsEnable(boolean enable) {
        tracker.setGpsEnable(enable);
    }

    public void removeUpdates(AMapLocationListener listener) {
        tracker.remove(listener);
    }

    public void destroy() {
        tracker.stop();
        synchronized (LocationManagerProxy.class) {
            if (instance == this)
                instance = null;
        }
    }
}
