// Replacement for the AMap location SDK's package class `g` (the SDK is not served by any
// registry): d.java's GPS status listener; it hands each event with the current GpsStatus to d.
package com.amap.api.location;

import android.location.GpsStatus;

class g implements GpsStatus.Listener {
    private final d gps;

    g(d gps) {
        this.gps = gps;
    }

    @Override
    public void onGpsStatusChanged(int event) {
        d.gpsStatusChanged(this.gps, event, this.gps.a.getGpsStatus(null));
    }
}
