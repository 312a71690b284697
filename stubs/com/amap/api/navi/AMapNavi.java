// Stand-in for the AMap SDK (com.amap.api.*), which can't be had here: plans a straight drive route from the device's GPS position and guides along it, arriving when a fix comes within 10 m of the end.
package com.amap.api.navi;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * calculateDriveRoute saves the stops and starts GPS updates; plan builds the route from the
 * current fix through those stops once a fix exists. Each fix moves the position, plans any
 * pending stops and redraws the views. Only after startNavi does each fix also report the
 * remaining straight-line distance, and then arrival. Listener callbacks go over a copy of the
 * list, so a listener may remove itself during one.
 */
public class AMapNavi {
    private static final float ARRIVAL_METRES = 10;
    private static final int ERROR_NO_LOCATION_PERMISSION = 2;
    private static final int ERROR_NO_END = 6;
    private static AMapNavi instance;
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AMapNaviListener> listeners = new ArrayList<>();
    private final LocationListener gpsListener = this::onFix;
    final List<View> views = new ArrayList<>();
    private boolean listening;
    private boolean navigating;
    private List<NaviLatLng> pendingStops;
    private int routeCount;
    Location position;
    List<NaviLatLng> route;

    private AMapNavi(Context context) {
        this.context = context.getApplicationContext();
        handler.post(() -> {
            for (AMapNaviListener listener : listeners()) {
                listener.onInitNaviSuccess();
            }
        });
    }

    // One navigation per application.
    public static synchronized AMapNavi getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new AMapNavi(context);
        }
        return instance;
    }

    public void addAMapNaviListener(AMapNaviListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeAMapNaviListener(AMapNaviListener listener) {
        listeners.remove(listener);
    }

    // A straight route is the same for every strategy; only contradictory flags are refused.
    public int strategyConvert(boolean congestion, boolean avoidSpeed, boolean cost, boolean hightSpeed,
            boolean multipleRoute) {
        if (avoidSpeed && hightSpeed) {
            throw new IllegalArgumentException("avoidSpeed and hightSpeed exclude each other");
        }
        return (congestion ? 1 : 0) | (avoidSpeed ? 2 : 0) | (cost ? 4 : 0) | (hightSpeed ? 8 : 0)
                | (multipleRoute ? 16 : 0);
    }

    // Plans from the device's position (the last GPS fix, or the next one) through the way points to the last end.
    public boolean calculateDriveRoute(List<NaviLatLng> to, List<NaviLatLng> wayPoints, int strategy) {
        if (to == null || to.isEmpty()) {
            reportFailure(ERROR_NO_END);
            return false;
        }
        List<NaviLatLng> stops = new ArrayList<>();
        if (wayPoints != null) {
            stops.addAll(wayPoints);
        }
        stops.add(to.get(to.size() - 1));
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            if (!listening) {
                manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsListener,
                        Looper.getMainLooper());
                listening = true;
            }
            if (position == null) {
                position = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
        } catch (SecurityException e) {
            reportFailure(ERROR_NO_LOCATION_PERMISSION);
            return false;
        }
        pendingStops = stops;
        if (position != null) {
            handler.post(this::plan);
        }
        return true;
    }

    // Type 1 is GPS guidance: progress and arrival follow the device's fixes.
    public boolean startNavi(int naviType) {
        if (route == null) {
            return false;
        }
        // naviType is not read, so every type follows GPS fixes; in the AMap SDK the emulator type
        // drives a simulated position along the route instead.
        navigating = true;
        return true;
    }

    public void stopNavi() {
        navigating = false;
    }

    public void destroy() {
        stopNavi();
        ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(gpsListener);
        listening = false;
        listeners.clear();
        synchronized (AMapNavi.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    private void plan() {
        if (pendingStops == null || position == null) {
            return;
        }
        route = new ArrayList<>();
        route.add(new NaviLatLng(position.getLatitude(), position.getLongitude()));
        route.addAll(pendingStops);
        pendingStops = null;
        invalidateViews();
        int[] ids = {++routeCount};
        for (AMapNaviListener listener : listeners()) {
            listener.onCalculateRouteSuccess(ids);
        }
    }

    private void onFix(Location fix) {
        position = fix;
        plan();
        invalidateViews();
        if (!navigating) {
            return;
        }
        int left = (int) remainingMetres();
        for (AMapNaviListener listener : listeners()) {
            listener.onNaviInfoUpdate(new NaviInfo(left));
        }
        if (navigating && left <= ARRIVAL_METRES) {
            navigating = false;
            for (AMapNaviListener listener : listeners()) {
                listener.onArriveDestination();
            }
        }
    }

    float remainingMetres() {
        NaviLatLng end = route.get(route.size() - 1);
        float[] metres = new float[1];
        Location.distanceBetween(position.getLatitude(), position.getLongitude(), end.getLatitude(),
                end.getLongitude(), metres);
        return metres[0];
    }

    private void reportFailure(final int errorCode) {
        handler.post(() -> {
            for (AMapNaviListener listener : listeners()) {
                listener.onCalculateRouteFailure(errorCode);
            }
        });
    }

    private void invalidateViews() {
        for (View view : views) {
            view.invalidate();
        }
    }

    private List<AMapNaviListener> listeners() {
        return new ArrayList<>(listeners);
    }
}
