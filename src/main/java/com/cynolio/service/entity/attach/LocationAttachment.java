/*
 * Location message attachment that Gson fills from latitude, longitude and address, with a plain
 * getter and setter over each field.
 */
package com.cynolio.service.entity.attach;

import com.google.gson.annotations.SerializedName;

/**
 * 位置消息
 */
public class LocationAttachment extends MessageAttachment {

    /**
     * No range is checked here, and an absent key leaves the coordinate at 0.0.
     */
    @SerializedName("latitude")
    private double latitude;

    @SerializedName("longitude")
    private double longitude;

    @SerializedName("address")
    private String address;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
