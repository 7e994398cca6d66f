package com.cynolio.loc;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.cynolio.R;
import com.cynolio.base.util.ToastUtils;
import com.cynolio.geo.LocationManager;
import com.cynolio.model.LocationInfo;

import java.util.Locale;

/**
 * Locates the device for the chat: startFetch opens this screen, which asks geo/LocationManager
 * for one fix with its address and returns RESULT_OK with "latitude", "longitude" and "address",
 * or with no data when no fix came. startNavigation shows a point in a map app.
 */
public class LocationLauncher extends Activity {

    private LocationManager locationManager;

    public static void startFetch(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, LocationLauncher.class), requestCode);
    }

    public static void startNavigation(Context context, double latitude, double longitude, String address) {
        String uri = String.format(Locale.US, "geo:%f,%f?q=%f,%f(%s)", latitude, longitude, latitude, longitude,
                Uri.encode(address == null ? "" : address));
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        } catch (ActivityNotFoundException e) {
            ToastUtils.show(context, R.string.unknown_location);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        locationManager = new LocationManager(this, true, this::onLocated);
        locationManager.requestLocation();
    }

    private void onLocated(LocationInfo location) {
        if (location != null && location.hasCoordinate()) {
            Intent data = new Intent();
            data.putExtra("latitude", location.getCoordinate().latitude);
            data.putExtra("longitude", location.getCoordinate().longitude);
            data.putExtra("address", location.hasPlace() ? location.getPlace().fullAddress() : null);
            setResult(RESULT_OK, data);
        } else {
            setResult(RESULT_OK);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        locationManager.stopLocation();
        super.onDestroy();
    }
}
