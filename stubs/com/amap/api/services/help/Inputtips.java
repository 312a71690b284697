// Stand-in for the AMap SDK (com.amap.api.*), which can't be had here: place tips for a word from Android's Geocoder, the query's city first.
package com.amap.api.services.help;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.ServiceSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Inputtips {
    private static final int MAX_TIPS = 10;
    private final Context context;
    private final InputtipsQuery query;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private InputtipsListener listener;

    public Inputtips(Context context, InputtipsQuery query) {
        this.context = context.getApplicationContext();
        this.query = query;
    }

    public void setInputtipsListener(InputtipsListener listener) {
        this.listener = listener;
    }

    public void requestInputtipsAsyn() {
        if (query.keyword == null || query.keyword.trim().isEmpty()) {
            deliver(new ArrayList<Tip>(), AMapException.CODE_AMAP_CLIENT_INVALID_PARAMETER);
            return;
        }
        // This stub takes at most ten places from Android's Geocoder, with rounded positions as
        // ids. The SDK asks AMap's online tips service and returns AMap's own POI ids.
        ServiceSettings.getGeocoder(context).getFromLocationName(query.keyword.trim(), MAX_TIPS, new Geocoder.GeocodeListener() {
            @Override
            public void onGeocode(List<Address> addresses) {
                List<Address> sorted = new ArrayList<>(addresses);
                Collections.sort(sorted, (a, b) -> Boolean.compare(!inCity(a), !inCity(b)));
                List<Tip> tips = new ArrayList<>();
                for (Address address : sorted) {
                    tips.add(new Tip(address));
                }
                deliver(tips, AMapException.CODE_AMAP_SUCCESS);
            }

            @Override
            public void onError(String message) {
                deliver(new ArrayList<Tip>(), AMapException.CODE_AMAP_CLIENT_IO_EXCEPTION);
            }
        });
    }

    private boolean inCity(Address address) {
        return query.city != null && query.city.equals(address.getLocality());
    }

    // Tips reach the listener on the main looper, as the SDK delivers them.
    private void deliver(final List<Tip> tips, final int code) {
        handler.post(() -> {
            if (listener != null) {
                listener.onGetInputtips(tips, code);
            }
        });
    }

    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tips, int rCode);
    }
}
