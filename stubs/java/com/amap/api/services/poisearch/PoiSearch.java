// Stand-in for the AMap search SDK (com.amap.api.services), whose POI server can't be had here.
// Here: searchPOIAsyn answers on the main looper with what it has: no POI data (an empty list).
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;

/**
 * The context is not kept, and query and bound only reach the result's toString. The AMap SDK
 * sends them to its search service. The callback arrives on a later main-looper turn, and
 * onPoiItemSearched is never called here.
 */
public class PoiSearch {

    private static final int CODE_SUCCESS = 1000;

    private final Query query;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void searchPOIAsyn() {
        final PoiResult result = new PoiResult(query, bound, new ArrayList<PoiItem>());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPoiSearched(result, CODE_SUCCESS);
                }
            }
        });
    }

    public interface OnPoiSearchListener {

        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {

        private final String query;
        private final String ctgr;
        private final String city;
        private int pageSize;
        private int pageNum;

        public Query(String query, String ctgr, String city) {
            this.query = query;
            this.ctgr = ctgr;
            this.city = city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        @Override
        public String toString() {
            return "Query{query='" + query + "', ctgr='" + ctgr + "', city='" + city
                    + "', pageSize=" + pageSize + ", pageNum=" + pageNum + "}";
        }
    }

    public static class SearchBound {

        private final LatLonPoint center;
        private final int radiusInMeters;
        private final boolean isDistanceSort;

        public SearchBound(LatLonPoint center, int radiusInMeters, boolean isDistanceSort) {
            this.center = center;
            this.radiusInMeters = radiusInMeters;
            this.isDistanceSort = isDistanceSort;
        }

        @Override
        public String toString() {
            return "SearchBound{center=" + center + ", radius=" + radiusInMeters + "m, distanceSort="
                    + isDistanceSort + "}";
        }
    }
}
