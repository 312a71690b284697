// Stand-in for the AMap SDK (com.amap.api.*), which can't be had here: hands on Android's GPS fixes, with address and city from Android's Geocoder.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.ServiceSettings;

import java.util.List;

public class AMapLocationClient {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final LocationListener gpsListener = this::onFix;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private boolean started;

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        if (started) {
            return;
        }
        started = true;
        LocationManager manager = locationManager();
        try {
            // Only Android's GPS provider is asked, so no fix arrives where GPS has none, unlike
            // the AMap SDK, which in high-accuracy mode also locates by network.
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, option.interval, 0, gpsListener,
                    Looper.getMainLooper());
            final Location last = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (last != null) {
                handler.post(() -> onFix(last));
            }
        } catch (SecurityException e) {
            started = false;
            AMapLocation failed = new AMapLocation(new Location(LocationManager.GPS_PROVIDER));
            failed.errorCode = 12;
            failed.errorInfo = "缺少定位权限";
            deliver(failed);
        }
    }

    public void stopLocation() {
        started = false;
        locationManager().removeUpdates(gpsListener);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private LocationManager locationManager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private void onFix(Location fix) {
        if (!started) {
            return;
        }
        if (option.onceLocation) {
            stopLocation();
        }
        final AMapLocation location = new AMapLocation(fix);
        if (!option.needAddress) {
            deliver(location);
            return;
        }
        ServiceSettings.getGeocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1,
                new Geocoder.GeocodeListener() {
                    @Override
                    public void onGeocode(List<Address> addresses) {
                        if (!addresses.isEmpty()) {
                            Address address = addresses.get(0);
                            location.address = address.getAddressLine(0);
                            location.city = address.getLocality();
                        }
                        deliver(location);
                    }

                    @Override
                    public void onError(String message) {
                        deliver(location);
                    }
                });
    }

    // Fixes reach the listener on the main looper, as the SDK delivers them.
    private void deliver(final AMapLocation location) {
        handler.post(() -> {
            if (listener != null) {
                listener.onLocationChanged(location);
            }
        });
    }
}
