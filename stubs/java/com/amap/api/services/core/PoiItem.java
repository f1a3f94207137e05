// Stand-in for the AMap search SDK (com.amap.api.services), whose POI server can't be had here.
// Here: a plain point of interest, a title at a point.
package com.amap.api.services.core;

public class PoiItem {

    private final String title;
    private final LatLonPoint point;

    public PoiItem(String title, LatLonPoint point) {
        this.title = title;
        this.point = point;
    }

    @Override
    public String toString() {
        return title + " (" + point + ")";
    }
}
