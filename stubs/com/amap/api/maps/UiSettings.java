// Stand-in for the AMap SDK (com.amap.api.*), which can't be had here: the map's on-screen controls.
package com.amap.api.maps;

public final class UiSettings {

    UiSettings() {
    }

    // The stand-in's map draws no my-location button, the state the app asks for.
    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
