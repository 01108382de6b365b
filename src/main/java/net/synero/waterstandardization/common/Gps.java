/*
 * Keeps the device's most recent location in lastLocation while GPS updates run. The constructor
 * seeds it from the last known fix of the best enabled provider. It then registers the shared
 * listener for GPS updates at most every 200000 ms and 10 m of movement. The listener replaces the
 * fix on each non-null update, reseeds it when a provider is enabled, and clears it when one is
 * disabled. stop removes that listener, so updates continue until it is called.
 */
package net.synero.waterstandardization.common;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * GPS
 */
public class Gps {
    private Location lastLocation = null;
    private LocationManager locationManager = null;
    private Context context = null;

    public Gps(Context context) {
        this.context = context;
        locationManager = (LocationManager) this.context
                .getSystemService(Context.LOCATION_SERVICE);
        // The best provider is null when none is enabled; then, or without a last fix, lastLocation
        // starts as null.
        String bestProvider = findBestProvider();
        lastLocation = bestProvider == null ? null : locationManager.getLastKnownLocation(bestProvider);
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                200000, 10, locationListener);
    }

    /**
     * Stops the GPS updates the constructor asked for; the owner calls it when it is done.
     */
    public void stop() {
        locationManager.removeUpdates(locationListener);
    }

    /**
     * The criteria rank providers by fine accuracy and low power, with no altitude or bearing
     * needed and cost allowed.
     */
    private String findBestProvider() {
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(true);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        return locationManager.getBestProvider(criteria, true);
    }

    private LocationListener locationListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {
            if (location != null) {
                lastLocation = location;
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            // Clearing rather than keeping the old fix means later reads see null until a new
            // location arrives.
            lastLocation = null;
        }

        @Override
        public void onProviderEnabled(String provider) {
            Location location = locationManager
                    .getLastKnownLocation(provider);
            if (location != null) {
                lastLocation = location;
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }
    };
}
