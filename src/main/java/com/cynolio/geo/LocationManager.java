/*
 * Obtains a location fix, with an address when asked, and delivers it to a LocationListener2 on
 * the main thread. requestLocation first asks PermissionManager for fine location. If that does
 * not succeed at once, the manager waits in a static pending list until PermissionResultAction
 * reports back, and then all waiting managers start together. Locating tries the AMap provider and
 * switches to the system provider when AMap yields null. When an address is needed but missing,
 * AddressResolveTask reverse-geocodes the fix, and when both providers fail an empty LocationInfo
 * is reported. stopLocation sets stopped, which silences later results and posted callbacks.
 */
package com.cynolio.geo;

import android.Manifest;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;

import com.cynolio.base.util.Logger;
import com.cynolio.base.permission.PermissionAction;
import com.cynolio.base.permission.PermissionManager;
import com.cynolio.location.SystemGeocoder;
import com.cynolio.location2.AMapLocationProvider;
import com.cynolio.location2.SysLocationProvider;
import com.cynolio.model.GCoordinate;
import com.cynolio.model.LocationInfo;
import com.cynolio.model.PlaceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Requests the location from the AMap provider; if that fails, falls back to the system provider.
 */
public class LocationManager {
    static final String TAG = "LocationManager";

    /**
     * Managers waiting for a permission answer; the list is static and touched from several call
     * paths, so every access synchronizes on the list itself.
     */
    private static final List<LocationManager> pendingManagers = new ArrayList<>();

    static void resumePending() {
        flushPending();
    }

    private final Context context;
    private final LocationListener2 callback;
    private final boolean needAddress;
    /**
     * True for the three-argument constructor and false when a timeout is given; it is passed to
     * both providers.
     */
    private final boolean singleShot;
    private final Handler mainHandler;
    /**
     * Set by release and never cleared, so a stopped manager ignores later requests and results.
     */
    private boolean stopped;
    private AMapLocationProvider amapLocator;
    private SysLocationProvider systemLocator;
    /**
     * Used only by the system provider; it is 5000 ms unless the four-argument constructor sets
     * it.
     */
    private int timeoutMs = 5000;

    public LocationManager(Context context, boolean needAddress, LocationListener2 listener) {
        this.context = context;
        this.needAddress = needAddress;
        this.callback = listener;
        this.singleShot = true;
        mainHandler = new Handler(context.getMainLooper());
    }

    public LocationManager(Context context, boolean needAddress, LocationListener2 listener,
                           int timeout) {
        this.context = context;
        this.needAddress = needAddress;
        this.callback = listener;
        this.singleShot = false;
        this.timeoutMs = timeout;
        mainHandler = new Handler(context.getMainLooper());
    }

    public final void requestLocation() {
        requestPermissionFor(this);
    }

    public final void stopLocation() {
        removePending(this);
        release();
    }

    public LocationInfo getLocation() {
        ensureAmapLocator();
        // Creates the AMap provider if needed but does not start it, and returns whatever fix it
        // last held.
        return amapLocator.getLastLocation();
    }

    private void startLocating() {

        locateAmap();
    }

    private void release() {
        // Set before the providers stop, so a result that races the stop is dropped in onLocated
        // or notifyCallback.
        stopped = true;
        stopAmap();
        stopSystem();
    }

    private void locateAmap() {
        if (stopped) return;
        ensureAmapLocator();
        amapLocator.startLocation();
    }

    private void ensureAmapLocator() {
        if (amapLocator == null) {
            amapLocator = new AMapLocationProvider(context, singleShot, needAddress) {
                @Override
                protected void onLocationResult(LocationInfo location) {
                    LocationManager.this.onLocated(location, "amap");
                }
            };
        }
    }

    private void stopAmap() {
        if (amapLocator != null) {
            amapLocator.stopLocation();
            // Nulling the field lets a later ensureAmapLocator build a fresh provider.
            amapLocator = null;
        }
    }

    /**
     * Starts the system location provider; returns false if it could not be started
     */
    private boolean startSystemLocation() {
        // Any earlier system provider is stopped first, so two never run at once.
        stopSystem();
        systemLocator = new SysLocationProvider(context, singleShot, timeoutMs) {
            @Override
            protected void onLocationResult(LocationInfo location) {
                LocationManager.this.onLocated(location, "sys");
            }
        };
        return systemLocator.startLocation();
    }

    private void stopSystem() {
        if (systemLocator != null) {
            systemLocator.stopLocation();
            systemLocator = null;
        }
    }

    /**
     *  Resolves the address when needed; falls back to the system provider when AMap gives no location
     */
    private void onLocated(LocationInfo location, String locator) {
        if (stopped) return;
        if (location != null) {
            // Example: AMap returns a fix without a place while needAddress is true, so the fix
            // goes to AddressResolveTask and is reported after geocoding, with or without a place.
            if (needAddress && !location.hasPlace()) {
                resolveAddress(location);
            } else {
                notifyCallback(location);
            }

        } else if (!"sys".equals(locator)) {
            // AMap gave no fix, so the system provider is tried once; if it cannot even start, an
            // empty LocationInfo is reported instead.
            if (!startSystemLocation()) {
                Logger.warn(TAG, "request system location failed");
                notifyCallback(new LocationInfo());
            }

        } else {
            // The system provider also gave no fix; an empty LocationInfo tells the caller that
            // nothing was found.
            notifyCallback(new LocationInfo());
        }
    }

    private void notifyCallback(final LocationInfo locationInfo) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Checked again on the main thread, because stopLocation may run between the post
                // and the delivery.
                if (stopped) return;
                if (callback != null) {
                    callback.onLocated(locationInfo);
                }
            }
        });
    }

    private void resolveAddress(LocationInfo location) {
        new AddressResolveTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, location);
    }

    private static void requestPermissionFor(LocationManager manager) {
        PermissionAction action = new PermissionResultAction();
        String permission = Manifest.permission.ACCESS_FINE_LOCATION;
        boolean requestDone = PermissionManager.getInstance().requestPermission(manager.context, permission, action);
        // Locating starts at once when PermissionManager reports the request done; otherwise the
        // manager is queued, at most once.
        if (requestDone) {
            manager.startLocating();
        } else {
            synchronized (pendingManagers) {
                if (!pendingManagers.contains(manager)) {
                    pendingManagers.add(manager);
                }
            }
        }
    }
    private static void removePending(LocationManager manager) {
        synchronized (pendingManagers) {
            pendingManagers.remove(manager);
        }
    }
    private static void flushPending() {
        // Copies and clears the queue under the lock, so the starts below run without holding it.
        List<LocationManager> list = new ArrayList<>();
        synchronized (pendingManagers) {
            list.addAll(pendingManagers);
            pendingManagers.clear();
        }

        if (list.size() == 0) return;
        LocationManager firstManager = list.get(0);
        Context context = firstManager.context;
        String permission = Manifest.permission.ACCESS_FINE_LOCATION;
        // A single permission check, against the first manager's context, decides for the whole
        // batch.
        boolean allowed = PermissionManager.getInstance().hasPermission(context, permission);
        if (!allowed) return;

        for (LocationManager manager : list) {
            manager.startLocating();
        }
    }

    /**
     * Stateless, so it writes nothing to a Parcel and CREATOR makes a fresh instance; on any
     * result, granted or not, it resumes the pending managers.
     */
    public static class PermissionResultAction implements PermissionAction {

        @Override
        public void onPermissionResult(Context context, String[] permissions,
                                       int[] grantedResults) {
            LocationManager.resumePending();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {

        }

        public static final Parcelable.Creator<PermissionResultAction> CREATOR = new Parcelable.Creator<PermissionResultAction>() {
            @Override
            public PermissionResultAction createFromParcel(Parcel in) {
                return new PermissionResultAction();
            }

            @Override
            public PermissionResultAction[] newArray(int size) {
                return new PermissionResultAction[size];
            }
        };
    }

    /**
     * A task that resolves the address of a location in the background
     */
    private final class AddressResolveTask extends AsyncTask<LocationInfo, Void, LocationInfo> {

        @Override
        protected LocationInfo doInBackground(LocationInfo... params) {
            // Fills in and returns the same LocationInfo; a null from the geocoder leaves its
            // place unset.
            LocationInfo locationInfo = params[0];
            GCoordinate coordinate = locationInfo.getCoordinate();
            PlaceInfo placeInfo = SystemGeocoder.reverseGeocode(context, coordinate);
            if (placeInfo != null) {
                locationInfo.setPlace(placeInfo);
            }
            return locationInfo;
        }

        @Override
        protected void onPostExecute(LocationInfo locationInfo) {
            // Runs on the main thread; notifyCallback posts again and checks stopped before
            // calling the listener.
            LocationManager.this.notifyCallback(locationInfo);

        }
    }
}
