// Stand-in for the AMap SDK (com.amap.api.*), which can't be had here: holds the one Android Geocoder that the location client, the tips and the POI search ask (tests play it through Robolectric's ShadowGeocoder).
package com.amap.api.services.core;

import android.content.Context;
import android.location.Geocoder;

public class ServiceSettings {
    private static Context application;
    private static Geocoder geocoder;

    // One Geocoder per application.
    public static synchronized Geocoder getGeocoder(Context context) {
        Context app = context.getApplicationContext();
        if (geocoder == null || application != app) {
            application = app;
            geocoder = new Geocoder(app);
        }
        return geocoder;
    }
}
