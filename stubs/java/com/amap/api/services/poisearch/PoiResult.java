// Stand-in for the AMap search SDK (com.amap.api.services), whose POI server can't be had here.
// Here: the answer to a PoiSearch, its query and bound and the points found.
package com.amap.api.services.poisearch;

import com.amap.api.services.core.PoiItem;

import java.util.List;

public class PoiResult {

    private final PoiSearch.Query query;
    private final PoiSearch.SearchBound bound;
    private final List<PoiItem> pois;

    PoiResult(PoiSearch.Query query, PoiSearch.SearchBound bound, List<PoiItem> pois) {
        this.query = query;
        this.bound = bound;
        this.pois = pois;
    }

    @Override
    public String toString() {
        return "PoiResult{query=" + query + ", bound=" + bound + ", pois=" + pois + "}";
    }
}
