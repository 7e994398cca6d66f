/*
 * Immutable named latitude/longitude pair that can travel both as an Android Parcel and through
 * Java serialization. writeToParcel and the Parcel constructor used by CREATOR must handle the
 * name and the two doubles in the same order, because a Parcel is read back strictly in sequence.
 * EMPTY marks a missing coordinate by setting both values to INVALID.
 */
package com.cynolio.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class GCoordinate implements Parcelable,Serializable {

    public static final Creator<GCoordinate> CREATOR = new Creator<GCoordinate>() {
        @Override
        public GCoordinate createFromParcel(Parcel in) {
            return new GCoordinate(in);
        }

        @Override
        public GCoordinate[] newArray(int size) {
            return new GCoordinate[size];
        }
    };

    /**
     * 可能的坐标来源，
     * AMAP 高德地图
     * SYS 系统
     * NONE 空白
     */
   public static interface CoordSource {

        String AMAP = "amap";

        String SYS = "sys";

        String NONE = "";
    }

    public final String name;

    public final double latitude;

    public final double longitude;

    /**
     * -1000 lies outside both the latitude range of -90 to 90 and the longitude range of -180 to
     * 180, so it cannot be mistaken for a real position.
     */
    public static final double INVALID = -1000;

    public static final GCoordinate EMPTY = new GCoordinate("", INVALID, INVALID);

    protected GCoordinate(Parcel in) {
        name = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
    }

    /**
     * Index 0 is taken as latitude and index 1 as longitude. A shorter array throws
     * ArrayIndexOutOfBoundsException, and extra elements are ignored.
     */
    public GCoordinate(String name, double[] latlog) {
        this.name = name;
        this.latitude = latlog[0];
        this.longitude = latlog[1];
    }

    /**
     * Same layout as the double[] form, with each float widened to double.
     */
    public GCoordinate(String name, float[] latlog) {
        this.name = name;
        this.latitude = latlog[0];
        this.longitude = latlog[1];
    }

    public GCoordinate(String name, double latitude, double longitude) {
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);

    }

}
