// Stand-in for the AMap location SDK (com.amap.api.location), whose location service can't be had
// here. Here: receives the AMapLocation an AMapLocationClient reports.
package com.amap.api.location;

public interface AMapLocationListener {

    void onLocationChanged(AMapLocation location);
}
