// Replacement for the AMap location SDK's AMapLocationListener (the SDK is not served by any
// registry): receives each located AMapLocation on the main thread.
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
    void onLocationChanged(AMapLocation aMapLocation);
}
