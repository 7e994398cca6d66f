/*
 * Creates Place objects. fromPoi maps an AMap search result onto a PoiPlace, empty builds the
 * blank place behind Place.EMPTY, and the two wrap methods put a PlaceWrapper around an existing
 * place. Every place returned by fromPoi is wrapped, including Place.EMPTY for a null input.
 */
package com.cynolio.model;

import android.text.TextUtils;

import com.amap.api.services.core.PoiItem;

public class PlaceFactory {

    public static Place fromPoi(PoiItem poiItem) {
        Place place;
        if (poiItem != null) {
            PoiPlace.PoiPlaceBuilder builder = PoiPlace.PoiPlaceBuilder.newBuilder();
            // The POI's business area becomes the snippet, which PoiPlace uses as its display
            // name, and the POI's own snippet becomes the address. Outdoor is true only when the
            // city name is non-empty, and poiId and tel are always empty. A null LatLonPoint
            // throws NullPointerException.
            builder.withTitle(poiItem.getTitle())
                    .withSnippet(poiItem.getBusinessArea())
                    .withCity(TextUtils.isEmpty(poiItem.getCityName())? "": poiItem.getCityName())
                    .withOutdoor(!TextUtils.isEmpty(poiItem.getCityName()))
                    .withDistrict(poiItem.getAdName()).withAddress(poiItem.getSnippet())
                    .withPoiId("").withTel("").withAdCode(poiItem.getAdCode())
                    .withLatitude(poiItem.getLatLonPoint().getLatitude())
                    .withLongitude(poiItem.getLatLonPoint().getLongitude());
            place = builder.build();
        } else {
            place = Place.EMPTY;
        }
        return wrap(place);
    }


    static Place empty() {
        return PoiPlace.PoiPlaceBuilder.newBuilder().build();
    }

    public static Place wrap(Place delegate) {
        return new PlaceWrapper(delegate);
    }

    public static Place wrapWithoutNames(Place delegate) {
        // Title, snippet and adCode read as null, and the display name is the delegate's address.
        // So Place.equals compares these wrappers by coordinates and address, and hashCode gives 0
        // for all of them.
        return new PlaceWrapper(delegate) {
            @Override
            public String getDisplayName() {
                return getAddress()
                        ;
            }

            @Override
            public String getTitle() {
                return null;
            }

            @Override
            public String getSnippet() {
                return null;
            }

            @Override
            public String getAdCode() {
                return null;
            }
        };
    }
}
