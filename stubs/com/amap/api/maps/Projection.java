// Stand-in for the AMap SDK (com.amap.api.*), which can't be had here: turns map points into screen points and back.
package com.amap.api.maps;

import android.graphics.Point;
import android.graphics.PointF;

import com.amap.api.maps.model.LatLng;

// Equirectangular around the camera target, scaled like Web Mercator tiles of 256 dp at the camera's zoom.
public final class Projection {
    private final AMap map;

    Projection(AMap map) {
        this.map = map;
    }

    // Pixels per degree of longitude; a degree of latitude is this over cos(target latitude).
    static double scale(float zoom, float density) {
        return 256 * density * Math.pow(2, zoom) / 360;
    }

    PointF toScreen(LatLng point) {
        LatLng target = map.camera.target;
        double s = scale(map.camera.zoom, map.view.getResources().getDisplayMetrics().density);
        double x = map.view.getWidth() / 2.0 + (point.longitude - target.longitude) * s;
        double y = map.view.getHeight() / 2.0
                - (point.latitude - target.latitude) * s / Math.cos(Math.toRadians(target.latitude));
        return new PointF((float) x, (float) y);
    }

    public Point toScreenLocation(LatLng point) {
        PointF p = toScreen(point);
        return new Point(Math.round(p.x), Math.round(p.y));
    }

    public LatLng fromScreenLocation(Point point) {
        LatLng target = map.camera.target;
        double s = scale(map.camera.zoom, map.view.getResources().getDisplayMetrics().density);
        double lng = target.longitude + (point.x - map.view.getWidth() / 2.0) / s;
        double lat = target.latitude
                - (point.y - map.view.getHeight() / 2.0) * Math.cos(Math.toRadians(target.latitude)) / s;
        return new LatLng(lat, lng);
    }
}
