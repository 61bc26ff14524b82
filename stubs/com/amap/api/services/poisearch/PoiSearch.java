// Stand-in for the AMap POI search: hands the keyword on to android.location.Geocoder on a worker thread, answers on the main thread.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeSearch;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PoiSearch {

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int code);

        void onPoiItemDetailSearched(PoiItemDetail detail, int code);
    }

    public static class Query {

        private final String keyword;
        private final String category;
        private final String city;
        private int pageSize = 20;
        private int pageNum;

        public Query(String keyword, String category, String city) {
            this.keyword = keyword;
            this.category = category;
            this.city = city;
        }

        public String getQueryString() {
            return keyword;
        }

        public String getCategory() {
            return category;
        }

        public String getCity() {
            return city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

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

    /** Code 0 with the page of places found (maybe none); 27 when the geocoding service fails. */
    public void searchPOIAsyn() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<PoiItem> pois = new ArrayList<PoiItem>();
                int code = 0;
                // The category is never applied, and the city only joins the keyword as plain text
                // for Geocoder, unlike AMap, which filters by place type and bounds the search to
                // the city.
                String text = (query.city + " " + query.keyword).trim();
                try {
                    if (!text.isEmpty()) {
                        int first = query.pageNum * query.pageSize;
                        List<Address> found = new Geocoder(context).getFromLocationName(text, first + query.pageSize);
                        for (int i = first; found != null && i < found.size(); i++) {
                            Address address = found.get(i);
                            String line = GeocodeSearch.formatAddress(address);
                            String title = address.getFeatureName() != null ? address.getFeatureName() : line;
                            LatLonPoint point = address.hasLatitude() && address.hasLongitude()
                                    ? new LatLonPoint(address.getLatitude(), address.getLongitude()) : null;
                            // The id is only this place's index in the Geocoder answer, unlike
                            // AMap, whose ids name a place across searches.
                            pois.add(new PoiItem(String.valueOf(i), point, title, line));
                        }
                    }
                } catch (IOException e) {
                    code = 27;
                }
                final PoiResult result = code == 0 ? new PoiResult(query, pois) : null;
                final int resultCode = code;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onPoiSearched(result, resultCode);
                        }
                    }
                });
            }
        }).start();
    }
}
