// Stand-in for the AMap location SDK: hands on to Android's LocationManager (the device) and delivers its fixes as AMapLocation on the main thread.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationManagerProxy {

    private final LocationManager locationManager;
    private final Map<AMapLocationListener, LocationListener> requests = new HashMap<AMapLocationListener, LocationListener>();

    private LocationManagerProxy(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy(context);
    }

    /**
     * Periodic fixes for listener. The provider "lbs" means the device's network and GPS providers;
     * the last known fix of those is delivered first.
     */
    public void requestLocationData(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
        removeUpdates(listener);
        LocationListener forward = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // Fixes are passed on as the device reports them, in its own coordinates, unlike
                // AMap, which gives positions in China in its own offset coordinate system.
                listener.onLocationChanged(new AMapLocation(location));
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                listener.onStatusChanged(provider, status, extras);
            }

            @Override
            public void onProviderEnabled(String provider) {
                listener.onProviderEnabled(provider);
            }

            @Override
            public void onProviderDisabled(String provider) {
                listener.onProviderDisabled(provider);
            }
        };
        List<String> providers = new ArrayList<String>();
        for (String name : locationManager.getAllProviders()) {
            if ("lbs".equals(provider) ? LocationManager.NETWORK_PROVIDER.equals(name) || LocationManager.GPS_PROVIDER.equals(name)
                    : name.equals(provider)) {
                providers.add(name);
            }
        }
        requests.put(listener, forward);
        try {
            Location last = null;
            for (String name : providers) {
                locationManager.requestLocationUpdates(name, minTime, minDistance, forward, Looper.getMainLooper());
                Location known = locationManager.getLastKnownLocation(name);
                if (known != null && (last == null || known.getTime() > last.getTime())) {
                    last = known;
                }
            }
            if (last != null) {
                final Location fix = last;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (requests.containsKey(listener)) {
                            listener.onLocationChanged(new AMapLocation(fix));
                        }
                    }
                });
            }
        } catch (SecurityException e) {
            Log.w("LocationManagerProxy", "no location permission: " + e.getMessage());
            removeUpdates(listener);
        }
    }

    public void removeUpdates(AMapLocationListener listener) {
        LocationListener forward = requests.remove(listener);
        if (forward != null) {
            locationManager.removeUpdates(forward);
        }
    }

    public void destroy() {
        for (LocationListener forward : requests.values()) {
            locationManager.removeUpdates(forward);
        }
        requests.clear();
    }
}
