package com.evrerix.android.zhandaotingche.utils;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;

/**
 * Coordinate helpers for the map.
 */
public class AMapUtil {

    /**
     * The service writes coordinates longitude first: "120.1,30.2" gives latitude 30.2, longitude 120.1.
     */
    public static LatLng getString2LatLng(String lngLat) {
        String[] parts = lngLat.split(",");
        return new LatLng(Double.parseDouble(parts[1].trim()), Double.parseDouble(parts[0].trim()));
    }

    /**
     * The point the map's camera looks at, the centre of the map view.
     */
    public static LatLng getMapCenterPoint(MapView mapView) {
        return mapView.getMap().getCameraPosition().target;
    }
}
