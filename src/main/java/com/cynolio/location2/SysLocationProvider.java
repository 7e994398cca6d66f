/*
 * Requests position updates from the Android LocationManager and passes each one to a subclass as
 * a LocationInfo through onLocationResult. startLocation picks the best enabled provider for
 * coarse, free positioning, removes any earlier listener and registers a new inner listener. The
 * listener field marks the current registration, so callbacks from a replaced or removed listener
 * are dropped. A one-shot run or a null location stops updates before the result is delivered. The
 * LocationManager is looked up lazily and cached.
 */
package com.cynolio.location2;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.cynolio.base.util.Logger;
import com.cynolio.model.GCoordinate;
import com.cynolio.model.LocationInfo;

public class SysLocationProvider {
    private static final String TAG = "SysLocate";

    private final Context context;
    private final boolean oneShot;  // 是否只定位一次
    /**
     * Passed as the minimum time between updates, with a minimum distance of 0, so updates are
     * limited by time alone.
     */
    private final int minTime;    // 定位速率，毫秒

    private SysLocationListener listener;
    private LocationManager locationManager;

    public SysLocationProvider(Context context, boolean oneShot, int minTime) {
        this.context = context;
        this.oneShot = oneShot;
        this.minTime = minTime;
    }

    /**
     * If the lookup returns null, the field stays null and the lookup is retried on the next call.
     */
    private LocationManager getLocationManager() {
        if (locationManager == null) {
            locationManager = obtainLocationManager(context);
        }
        return locationManager;
    }

    /**
     * Returns false when there is no LocationManager, when no enabled provider matches, or when
     * the request throws, for example a SecurityException without location permission.
     */
    public boolean startLocation() {
        LocationManager locationManager = getLocationManager();
        if (locationManager == null) {
            return false;
        }

        String provider = selectBestProvider(locationManager);
        if (TextUtils.isEmpty(provider)) {
            return false;
        }

        try {
            // Removing the previous listener first keeps at most one listener registered through
            // this object.
            stopLocation();
            SysLocationListener listener = new SysLocationListener();
            locationManager.requestLocationUpdates(provider, minTime, 0.0f, listener);
            // The field is set only after the request succeeds, so a failed request leaves it null
            // and a later stopLocation does nothing.
            this.listener = listener;
            return true;
        } catch (Throwable e) {
            Logger.error(TAG, "request system location error: " + e.toString());
        }
        return false;
    }

    public final void stopLocation() {
        // The field is cleared before anything else. A repeated stopLocation then returns early,
        // and late callbacks on the old listener fail the identity check.
        SysLocationListener listener = this.listener;
        this.listener = null;
        if (listener == null) {
            return;
        }

        LocationManager locationManager = this.getLocationManager();
        if (locationManager == null) {
            return;
        }

        try {
            locationManager.removeUpdates(listener);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private static LocationManager obtainLocationManager(Context context) {
        try {
            return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * getBestProvider with true considers enabled providers only. It may return null when nothing
     * matches, and an exception yields "". startLocation treats both as no provider.
     */
    private static String selectBestProvider(LocationManager locationManager) {
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);   // 低精度
        criteria.setAltitudeRequired(false);        // 高度信息
        criteria.setBearingRequired(false);         // 方位信息
        criteria.setCostAllowed(false);             // 是否产生费用

        try {
            return locationManager.getBestProvider(criteria, true);
        } catch (Throwable e) {
            e.printStackTrace();
            return "";
        }
    }

    protected void onLocationResult(LocationInfo locationInfo) {
    }

    /**
     * Non-static, so it reads the outer object's current listener and its oneShot flag.
     */
    private final class SysLocationListener implements LocationListener {

        @Override
        public void onLocationChanged(Location location) {
            // Ignores callbacks from a listener that was stopped or replaced by a later
            // startLocation.
            if (this != listener) {
                return;
            }

            LocationInfo locationInfo = null;
            if (location != null) {
                // Tags the coordinate with "sys" as its source.
                locationInfo = new LocationInfo(new GCoordinate("sys", location.getLatitude(), location.getLongitude()));
            } else {
                Logger.warn(TAG, "SysLocate.onLocationChanged: failed");
            }

            if (oneShot || locationInfo == null) {
                stopLocation();
            }

            onLocationResult(locationInfo);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }

}
