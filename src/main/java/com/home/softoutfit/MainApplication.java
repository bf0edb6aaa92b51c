/*
 * Keeps the application context reachable statically. At start-up it fills the static coordinates
 * from the newest last-known fix among the enabled providers, and no fresh fix is requested. A
 * background thread then resolves the city name, so cityName can still be null when screens read
 * it.
 */
package com.home.softoutfit;

import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.io.IOException;
import java.util.List;

public class MainApplication extends Application {

    // device location, taken once at start (null / 0 when unknown)
    public static String cityName;
    public static double geoLat;
    public static double geoLng;

    private static Context sContext;

    public static Context getContext() {
        return sContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Taken from the application, so it lives as long as the process.
        sContext = getApplicationContext();
        locate();
    }

    private void locate() {
        LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
        Location last = null;
        try {
            // Only enabled providers are asked. The fix with the larger time wins, so a fix
            // stamped 200 beats one stamped 100.
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (last == null || location.getTime() > last.getTime())) {
                    last = location;
                }
            }
        } catch (SecurityException e) {
            return; // location permission not granted
        }
        if (last == null) {
            return;
        }
        // When no fix is found the method returns before this line, and both values keep their
        // default 0.0.
        geoLat = last.getLatitude();
        geoLng = last.getLongitude();
        if (!Geocoder.isPresent()) {
            return;
        }
        // Geocoder may block on the network: ask off the main thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // At most one address is asked for, using the static coordinates just set.
                    List<Address> addresses = new Geocoder(MainApplication.this).getFromLocation(geoLat, geoLng, 1);
                    if (addresses != null && !addresses.isEmpty() && addresses.get(0).getLocality() != null) {
                        // cityName stays null when there is no locality or the lookup throws
                        // IOException.
                        cityName = addresses.get(0).getLocality();
                    }
                } catch (IOException e) {
                    // no city name
                }
            }
        }).start();
    }
}
