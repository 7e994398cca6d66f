/*
 * Wraps the AMap location client so that a subclass receives each position as a LocationInfo
 * through onLocationResult. The constructor creates the client, and startLocation sets its options
 * and registers this object as its listener. onLocationChanged turns each callback into a
 * LocationInfo, or into null on error. It shuts the client down after the first result when
 * oneShot is set, and after any failed fix. stopLocation finishes by calling onDestroy on the
 * client.
 */
package com.cynolio.location2;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.cynolio.model.GCoordinate;
import com.cynolio.model.LocationInfo;
import com.cynolio.model.PlaceInfo;

public class AMapLocationProvider implements AMapLocationListener {
    private static final String TAG = "AMapLocate";

    private final AMapLocationClient locationClient;
    private final boolean oneShot;      // 是否只定位一次
    private final boolean needAddress;

    public AMapLocationProvider(Context context, boolean oneShot, boolean needAddress) {
        this.oneShot = oneShot;
        this.needAddress = needAddress;
        // The client constructor declares a checked exception. Wrapping it in
        // IllegalStateException lets the final field be assigned in exactly one place.
        try {
            this.locationClient = new AMapLocationClient(context);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public final void startLocation() {
        // Options are high-accuracy mode, 2000 ms between fixes when updates repeat, a 10 s
        // network timeout, and reverse-geocoded address fields only when needAddress was passed
        // in.
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setInterval(2000L);
        option.setOnceLocation(oneShot);
        option.setHttpTimeOut(10000L);
        option.setNeedAddress(needAddress);
        locationClient.setLocationOption(option);
        // The options and the listener are both set before startLocation, so the client already
        // has them when the first fix arrives.
        locationClient.setLocationListener(this);
        locationClient.startLocation();
    }

    /**
     * Removes this object as listener, stops updates and destroys the client. It also runs from
     * onLocationChanged after a one-shot or failed fix.
     */
    public final void stopLocation() {
        locationClient.unRegisterLocationListener(this);
        locationClient.stopLocation();
        locationClient.onDestroy();
    }

    /**
     * Reads the client's cached fix without starting updates. It returns null when there is none,
     * and adds place details only when the cached fix carries a non-empty POI name.
     */
    public final LocationInfo getLastLocation() {
        LocationInfo info = null;
        AMapLocation location = locationClient.getLastKnownLocation();
        if (location != null) {
            info = new LocationInfo(toGCoordinate(location));
            if (!TextUtils.isEmpty(location.getPoiName())) {
                info.setPlace(toAddressInfo(location));
            }
        }
        return info;
    }

    /**
     * Hook for subclasses; the default does nothing. It receives null when a fix failed.
     */
    protected void onLocationResult(LocationInfo locationInfo) {
    }

    @Override
    public final void onLocationChanged(AMapLocation location) {
        if (location == null) {
            return;
        }

        LocationInfo locationInfo = null;

        // A fix counts as valid only when its error code is 0 and its location type is not 8.
        // Anything else is logged and reported to the subclass as null.
        if (location.getErrorCode() == 0 && location.getLocationType() != 8) {
            locationInfo = new LocationInfo(toGCoordinate(location));
            if (!TextUtils.isEmpty(location.getPoiName())) {
                locationInfo.setPlace(toAddressInfo(location));
            }
        } else {
            Log.e(TAG, "AMapLocate.onLocationChanged: error " + location.getErrorCode() + " info " + location.getErrorInfo());

        }

        // Stopping comes before the callback, so the client is already torn down when
        // onLocationResult runs for a one-shot or failed fix.
        if (oneShot || locationInfo == null) {
            stopLocation();
        }
        onLocationResult(locationInfo);
    }

    private static GCoordinate toGCoordinate(AMapLocation location) {
        // Tags the coordinate with "amap" as its source.
        return new GCoordinate("amap", location.getLatitude(), location.getLongitude());
    }

    private static PlaceInfo toAddressInfo(AMapLocation location) {
        // Copies the fix's address fields into a new PlaceInfo, with the POI name as the title. It
        // is only called when that name is non-empty.
        PlaceInfo addressInfo = new PlaceInfo();
        addressInfo.setTitle(location.getPoiName());
        addressInfo.setDistrict(location.getDistrict());
        addressInfo.setAddress(location.getAddress());
        addressInfo.setPoiId(location.getAdCode());
        addressInfo.setTel(location.getCityCode());
        addressInfo.setSnippet(location.getStreet());
        addressInfo.setSnippet(location.getAoiName());
        return addressInfo;
    }

}
