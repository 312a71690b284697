// Stand-in for the AMap SDK (com.amap.api.*), which can't be had here: a drive route as straight legs through its points.
package com.amap.api.services.route;

import android.location.Location;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

public class DrivePath {
    private final List<LatLonPoint> polyline;

    DrivePath(List<LatLonPoint> polyline) {
        this.polyline = polyline;
    }

    public List<LatLonPoint> getPolyline() {
        return new ArrayList<>(polyline);
    }

    // Metres along the legs.
    public float getDistance() {
        float metres = 0;
        float[] leg = new float[1];
        for (int i = 1; i < polyline.size(); i++) {
            LatLonPoint a = polyline.get(i - 1);
            LatLonPoint b = polyline.get(i);
            Location.distanceBetween(a.getLatitude(), a.getLongitude(), b.getLatitude(), b.getLongitude(), leg);
            metres += leg[0];
        }
        return metres;
    }
}
