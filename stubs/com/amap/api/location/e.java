// Replacement for the AMap location SDK's package class `e` (the SDK is not served by any
// registry): d.java's GPS listener that polls every 5 s; each GPS position marks GPS as fixed, so
// network fixes give way to GPS ones.
package com.amap.api.location;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

class e implements LocationListener {
    private final d gps;

    e(d gps) {
        this.gps = gps;
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location != null)
            this.gps.e.b(true);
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
