/*
 * Registers and removes one shared listener for GPS location updates, and that listener only logs
 * each fix's coordinates. startGps and resumeGps register it for updates at most every 60000 ms or
 * 1 metre of movement, and pauseGps unregisters it. All three return at once when the SDK config
 * has gpsEnable off. Any failure is reported to ErrorReporter under a per-method tag instead of
 * being thrown.
 */
package cn.melbenex.sdk.d.device;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import cn.melbenex.sdk.core.SdkConfig;
import cn.melbenex.sdk.core.common.ErrorReporter;
import cn.melbenex.sdk.utils.ContextHolder;

import com.fenvevio.aclog.log.NGLog;

public class GpsLocator {

    private static NGLog logger = NGLog.createNGLog(GpsLocator.class.getName());

    /**
     * One static instance is used by every method, so removeUpdates in pauseGps unregisters the
     * same object that startGps or resumeGps registered.
     */
    static LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Fixes are only logged and never stored, so nothing in this class can read the last
            // known location.
            logger.d("location = " + location);
            if (location != null) {
                logger.d("Longitude: " + location.getLongitude());
                logger.d("Latitude: " + location.getLatitude());
            }
        }

        // Status changes and provider enable or disable callbacks are deliberately left empty.
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };

    /**
     * No context null check here: a missing context throws inside the try and is reported under
     * "initGPS" rather than crashing the caller.
     */
    @SuppressWarnings("MissingPermission")
    public static void startGps() {
        // Checked before any system call, so with GPS disabled in config none of these methods
        // touches LocationManager.
        if (!SdkConfig.getInstance().getConfig().gpsEnable) {
            return;
        }

        try {
            // getSystemService can return null, which the next check guards against.
            LocationManager locationManager = (LocationManager) ContextHolder.getContext().getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null) {
                //Register the listener with the Location Manager to receive location updates
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60000, 1, locationListener);
            }
        } catch (Throwable e) {
            ErrorReporter.report("initGPS", e.getMessage());
        }
    }

    /**
     * Same registration as startGps, but when no context is held it returns quietly instead of
     * reporting; errors are tagged "onResume".
     */
    @SuppressWarnings("MissingPermission")
    public static void resumeGps() {
        if (!SdkConfig.getInstance().getConfig().gpsEnable) {
            return;
        }

        try {
            if (ContextHolder.getContext() != null) {
                LocationManager locationManager = (LocationManager) ContextHolder.getContext().getSystemService(Context.LOCATION_SERVICE);
                if (locationManager != null) {
                    // Register the listener with the Location Manager to receive location updates
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60000, 1, locationListener);
                }
            }
        } catch (Throwable e) {
            ErrorReporter.report("onResume", e.getMessage());
        }
    }

    /**
     * Unregisters the shared listener so updates stop while paused; errors are tagged "onPause".
     */
    public static void pauseGps() {
        if (!SdkConfig.getInstance().getConfig().gpsEnable) {
            return;
        }

        try {
            if (ContextHolder.getContext() != null) {
                LocationManager locationManager = (LocationManager) ContextHolder.getContext().getSystemService(Context.LOCATION_SERVICE);
                if (locationManager != null) {
                    locationManager.removeUpdates(locationListener);
                }
            }
        } catch (Throwable e) {
            ErrorReporter.report("onPause", e.getMessage());
        }
    }
}
