package com.cynolio.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.cynolio.model.GCoordinate;
import com.cynolio.model.PlaceInfo;

import java.util.List;

/**
 * Turns a coordinate into an address with the system Geocoder. Blocking: call it off the main
 * thread.
 */
public class SystemGeocoder {

    /**
     * Null when the coordinate is missing or the geocoder has no answer.
     */
    public static PlaceInfo reverseGeocode(Context context, GCoordinate coordinate) {
        if (coordinate == null || coordinate.latitude == GCoordinate.INVALID || !Geocoder.isPresent()) {
            return null;
        }
        try {
            List<Address> list = new Geocoder(context).getFromLocation(coordinate.latitude, coordinate.longitude, 1);
            if (list == null || list.isEmpty()) {
                return null;
            }
            Address address = list.get(0);
            PlaceInfo place = new PlaceInfo();
            place.setTitle(address.getFeatureName());
            place.setProvince(address.getAdminArea());
            place.setCity(address.getLocality());
            place.setDistrict(address.getSubLocality());
            place.setAddress(address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : address.getThoroughfare());
            return place;
        } catch (Exception e) {
            return null;
        }
    }
}
