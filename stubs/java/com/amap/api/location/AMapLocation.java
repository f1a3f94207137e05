// Stand-in for the AMap location SDK (com.amap.api.location), whose location service can't be had
// here. Here: one report of an AMapLocationClient, a position with its address or an error code.
package com.amap.api.location;

public class AMapLocation {

    private final int errorCode;
    private final String errorInfo;
    private final String address;
    private final double latitude;
    private final double longitude;

    AMapLocation(double latitude, double longitude, String address) {
        this.errorCode = 0;
        this.errorInfo = "success";
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    AMapLocation(int errorCode, String errorInfo) {
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
        this.address = "";
        this.latitude = 0.0;
        this.longitude = 0.0;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public String getAddress() {
        return address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
