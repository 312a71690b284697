// Stand-in for the AMap SDK (com.amap.api.*), which can't be had here: what the navigation view reports.
package com.amap.api.navi;

public interface AMapNaviViewListener {
    // The view's exit button was tapped.
    void onNaviCancel();
}
