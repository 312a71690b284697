package com.evrerix.android.zhandaotingche.utils;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a drive route on the map: one line from the start through the path's points to the end, a
 * marker at each end, and optionally one at each point the path turns or passes through.
 */
public class DrivingRouteOverlay {
    private static final int ROUTE_COLOR = Color.rgb(0, 145, 255);
    private final AMap mAMap;
    private final DrivePath mDrivePath;
    private final LatLng mStart;
    private final LatLng mEnd;
    private final List<LatLonPoint> mThroughPoints;
    private final List<Marker> mMarkers = new ArrayList<>();
    private Polyline mPolyline;
    private boolean mNodeIconVisible = true;

    public DrivingRouteOverlay(Context context, AMap aMap, DrivePath path, LatLonPoint start, LatLonPoint end,
                               List<LatLonPoint> throughPoints) {
        mAMap = aMap;
        mDrivePath = path;
        mStart = toLatLng(start);
        mEnd = toLatLng(end);
        mThroughPoints = throughPoints == null ? new ArrayList<LatLonPoint>() : throughPoints;
    }

    public void setNodeIconVisibility(boolean visible) {
        mNodeIconVisible = visible;
    }

    /**
     * The route has no traffic data, so the line has one colour either way.
     */
    public void setIsColorfulline(boolean colorful) {
    }

    public void addToMap() {
        removeFromMap();
        mPolyline = mAMap.addPolyline(new PolylineOptions().addAll(routePoints()).width(18).color(ROUTE_COLOR));
        mMarkers.add(mAMap.addMarker(new MarkerOptions().position(mStart).title("起点")));
        mMarkers.add(mAMap.addMarker(new MarkerOptions().position(mEnd).title("终点")));
        for (LatLonPoint point : mThroughPoints) {
            mMarkers.add(mAMap.addMarker(new MarkerOptions().position(toLatLng(point)).title("途经点")));
        }
        if (mNodeIconVisible) {
            List<LatLonPoint> nodes = mDrivePath.getPolyline();
            for (int i = 1; i < nodes.size() - 1; i++) {
                mMarkers.add(mAMap.addMarker(new MarkerOptions().position(toLatLng(nodes.get(i)))));
            }
        }
        // The route's markers hold no lot, so a tap on them opens nothing.
        for (Marker marker : mMarkers) {
            marker.setClickable(false);
        }
    }

    public void removeFromMap() {
        for (Marker marker : mMarkers) {
            marker.remove();
        }
        mMarkers.clear();
        if (mPolyline != null) {
            mPolyline.remove();
            mPolyline = null;
        }
    }

    /**
     * Moves the camera so the whole route shows.
     */
    public void zoomToSpan() {
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (LatLng point : routePoints()) {
            builder.include(point);
        }
        mAMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50));
    }

    private List<LatLng> routePoints() {
        List<LatLng> points = new ArrayList<>();
        points.add(mStart);
        for (LatLonPoint point : mDrivePath.getPolyline()) {
            points.add(toLatLng(point));
        }
        points.add(mEnd);
        return points;
    }

    private static LatLng toLatLng(LatLonPoint point) {
        return new LatLng(point.getLatitude(), point.getLongitude());
    }
}
