// Stand-in for the AMap SDK (com.amap.api.*), which can't be had here: guidance progress at a fix.
package com.amap.api.navi.model;

public class NaviInfo {
    private final int pathRetainDistance;

    public NaviInfo(int pathRetainDistance) {
        this.pathRetainDistance = pathRetainDistance;
    }

    // Metres left to the destination.
    public int getPathRetainDistance() {
        return pathRetainDistance;
    }
}
