// Stand-in for the AMap SDK (com.amap.api.*), which can't be had here: a filled shape on the map.
package com.amap.api.maps.model;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads everything from its options; remove takes it off the map's list and redraws.
 */
public final class Polygon {
    private final PolygonOptions options;
    private final List<Polygon> owner;
    private final View mapView;

    public Polygon(PolygonOptions options, List<Polygon> owner, View mapView) {
        this.options = options;
        this.owner = owner;
        this.mapView = mapView;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(options.points);
    }

    public float getStrokeWidth() {
        return options.strokeWidth;
    }

    public int getStrokeColor() {
        return options.strokeColor;
    }

    public int getFillColor() {
        return options.fillColor;
    }

    public void remove() {
        owner.remove(this);
        mapView.invalidate();
    }
}
