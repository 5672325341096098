// Replacement for the AMap location SDK's package class `f` (the SDK is not served by any
// registry): d.java's GPS listener at the caller's interval and distance; each GPS position goes
// to the app as a located AMapLocation.
package com.amap.api.location;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

class f implements LocationListener {
    private final d gps;

    f(d gps) {
        this.gps = gps;
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            this.gps.e.b(true);
            this.gps.e.onFix(location);
        }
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
}
