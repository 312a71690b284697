// Stand-in for the AMap SDK (com.amap.api.*), which can't be had here: a place found by the POI search.
package com.amap.api.services.core;

public class PoiItem {
    private final LatLonPoint enter;
    private final LatLonPoint exit;

    public PoiItem(LatLonPoint enter, LatLonPoint exit) {
        this.enter = enter;
        this.exit = exit;
    }

    public LatLonPoint getEnter() {
        return enter;
    }

    public LatLonPoint getExit() {
        return exit;
    }
}
