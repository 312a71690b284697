// Stand-in for the AMap SDK (com.amap.api.*), which can't be had here: finds a tip's place again by its id, through the tips (Android's Geocoder).
package com.amap.api.services.poisearch;

import android.content.Context;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;

import java.util.List;

public class PoiSearch {
    private final Context context;
    private final Query query;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.context = context;
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    // The place is looked up by the query's word and picked by id; its own point is its entrance.
    public void searchPOIIdAsyn(final String poiId) {
        Inputtips tips = new Inputtips(context, new InputtipsQuery(query.query, query.city));
        tips.setInputtipsListener(new Inputtips.InputtipsListener() {
            @Override
            public void onGetInputtips(List<Tip> found, int rCode) {
                if (listener == null) {
                    return;
                }
                if (rCode != AMapException.CODE_AMAP_SUCCESS) {
                    listener.onPoiItemSearched(null, rCode);
                    return;
                }
                for (Tip tip : found) {
                    if (tip.getPoiID().equals(poiId)) {
                        listener.onPoiItemSearched(new PoiItem(tip.getPoint(), null), rCode);
                        return;
                    }
                }
                listener.onPoiItemSearched(null, AMapException.CODE_AMAP_NO_RESULT);
            }
        });
        tips.requestInputtipsAsyn();
    }

    public static class Query {
        final String query;
        final String city;

        public Query(String query, String category, String city) {
            this.query = query;
            this.city = city;
        }

        // The geocoder gives no distances or sub-places, so these change nothing.
        public void setDistanceSort(boolean distanceSort) {
        }

        public void requireSubPois(boolean requireSubPois) {
        }
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }
}
