// Stand-in for the AMap SDK (com.amap.api.*), which can't be had here: a place suggested for a typed word.
package com.amap.api.services.help;

import android.location.Address;

import com.amap.api.services.core.LatLonPoint;

import java.util.Locale;

public class Tip {
    private final String name;
    private final String district;
    private final String address;
    private final LatLonPoint point;
    private final String poiID;

    // Geocoder addresses have no id, so a place's id is its rounded position.
    Tip(Address found) {
        address = found.getMaxAddressLineIndex() >= 0 ? found.getAddressLine(0) : "";
        name = found.getFeatureName() != null ? found.getFeatureName() : address;
        StringBuilder parts = new StringBuilder();
        for (String part : new String[]{found.getAdminArea(), found.getLocality(), found.getSubLocality()}) {
            if (part != null) {
                parts.append(part);
            }
        }
        district = parts.toString();
        point = found.hasLatitude() && found.hasLongitude()
                ? new LatLonPoint(found.getLatitude(), found.getLongitude()) : null;
        poiID = point == null ? "" : String.format(Locale.US, "%.6f,%.6f", point.getLatitude(), point.getLongitude());
    }

    public String getName() {
        return name;
    }

    public String getDistrict() {
        return district;
    }

    public String getAddress() {
        return address;
    }

    public LatLonPoint getPoint() {
        return point;
    }

    public String getPoiID() {
        return poiID;
    }
}
