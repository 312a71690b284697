// Stand-in for the AMap SDK (com.amap.api.*), which can't be had here: what the navigation reports.
package com.amap.api.navi;

import com.amap.api.navi.model.NaviInfo;

public interface AMapNaviListener {
    void onInitNaviSuccess();

    void onCalculateRouteSuccess(int[] routeIds);

    void onCalculateRouteFailure(int errorCode);

    void onNaviInfoUpdate(NaviInfo naviInfo);

    void onArriveDestination();

    // Reported only by emulated guidance, which the stand-in does not run.
    void onEndEmulatorNavi();
}
