/*
 * Serializable pairing of a fixed, optional coordinate with a settable, optional place, whose
 * getters substitute defaults instead of returning null. hasCoordinate and hasPlace tell a real
 * value from a default.
 */
package com.cynolio.model;

import androidx.annotation.NonNull;

import java.io.Serializable;

public final class LocationInfo implements Serializable {

    public static final LocationInfo EMPTY = new LocationInfo();

    private final GCoordinate coordinate;

    private PlaceInfo place;

    public LocationInfo() {
        this.coordinate = null;
    }

    public LocationInfo(GCoordinate coordinate) {
        this.coordinate = coordinate;
    }

    @NonNull
    public final GCoordinate getCoordinate() {
        return coordinate != null ? coordinate : GCoordinate.EMPTY;
    }

    @NonNull
    public final PlaceInfo getPlace() {
        // When no place is set, each call returns a new empty PlaceInfo, so changes made to it are
        // not kept; use setPlace to store one.
        return place != null ? place : new PlaceInfo();
    }

    public final boolean hasCoordinate() {
        return coordinate != null;
    }

    public final void setPlace(PlaceInfo place) {
        this.place = place;
    }

    public final boolean hasPlace() {
        return this.place != null;
    }
}
