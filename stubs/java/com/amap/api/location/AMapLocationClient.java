// Stand-in for the AMap location SDK (com.amap.api.location), whose location service can't be had
// here. Here: startLocation reports once the newest last known location of Android's
// LocationManager, with an address from Geocoder, or an error code when there is none.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;

/**
 * Unlike the AMap client, this one never reads the stored option. So even with once-location off,
 * each startLocation reports a single time, from fixes the device already cached, computed at once
 * and only delivered on the main looper. The AMap client instead keeps locating at its interval.
 */
public class AMapLocationClient {

    private static final String[] PROVIDERS = {
            LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER
    };
    private static final int ERROR_NO_LOCATION = 4;
    private static final int ERROR_NO_PERMISSION = 12;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option;
    private Runnable pendingReport;

    public AMapLocationClient(Context context) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        stopLocation();
        final AMapLocation location = locate();
        pendingReport = new Runnable() {
            @Override
            public void run() {
                pendingReport = null;
                if (listener != null) {
                    listener.onLocationChanged(location);
                }
            }
        };
        handler.post(pendingReport);
    }

    public void stopLocation() {
        if (pendingReport != null) {
            handler.removeCallbacks(pendingReport);
            pendingReport = null;
        }
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private AMapLocation locate() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        if (manager != null) {
            for (String provider : PROVIDERS) {
                Location found;
                try {
                    found = manager.getLastKnownLocation(provider);
                } catch (SecurityException e) {
                    return new AMapLocation(ERROR_NO_PERMISSION, "no location permission: " + e.getMessage());
                } catch (IllegalArgumentException e) {
                    continue; // this device has no such provider
                }
                if (found != null && (newest == null || found.getTime() > newest.getTime())) {
                    newest = found;
                }
            }
        }
        if (newest == null) {
            return new AMapLocation(ERROR_NO_LOCATION, "no location");
        }
        return new AMapLocation(newest.getLatitude(), newest.getLongitude(),
                addressOf(newest.getLatitude(), newest.getLongitude()));
    }

    @SuppressWarnings("deprecation")
    private String addressOf(double latitude, double longitude) {
        try {
            List<Address> addresses = new Geocoder(context).getFromLocation(latitude, longitude, 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address address = addresses.get(0);
                StringBuilder text = new StringBuilder();
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                    if (text.length() > 0) {
                        text.append(' ');
                    }
                    text.append(address.getAddressLine(i));
                }
                if (text.length() > 0) {
                    return text.toString();
                }
            }
        } catch (IOException | IllegalArgumentException e) {
            // no address for this point: the coordinates are used below
        }
        return latitude + "," + longitude;
    }
}
