// Stand-in for the AMap SDK (com.amap.api.*), which can't be had here: a marker on the map.
package com.amap.api.maps.model;

import android.view.View;

import java.util.List;

public final class Marker {
    private final MarkerOptions options;
    private final List<Marker> owner;
    private final View mapView;
    private Object object;
    private boolean clickable = true;

    public Marker(MarkerOptions options, List<Marker> owner, View mapView) {
        this.options = options;
        this.owner = owner;
        this.mapView = mapView;
    }

    public MarkerOptions getOptions() {
        return options;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public String getTitle() {
        return options.getTitle();
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public boolean isClickable() {
        return clickable;
    }

    // A marker that is not clickable still takes the taps on it, but reports none.
    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    // The title is always drawn beside the marker, so there is no separate window to open.
    public void showInfoWindow() {
    }

    public void remove() {
        owner.remove(this);
        mapView.invalidate();
    }

    public void destroy() {
        remove();
    }
}
