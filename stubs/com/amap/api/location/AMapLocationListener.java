// Stand-in for the AMap SDK (com.amap.api.*), which can't be had here: receives the location client's fixes.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
