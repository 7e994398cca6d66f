/*
 * Abstract, serializable description of a named location that subclasses fill in: PoiPlace stores
 * the values and PlaceWrapper forwards them. Equality picks one of two tests. If either place has
 * a title, titles alone decide; if neither has one, latitude, longitude and display name must all
 * match. hashCode uses only the title, so places that are equal under either test hash the same.
 */
package com.cynolio.model;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 位置信息基类
 */
public abstract class Place implements Serializable {
    /**
     * 空位置，什么都不显示
     */
    public static final Place EMPTY = PlaceFactory.empty();

    /**
     * 获取地点大名
     *
     * @return 大名
     */
    public abstract String getTitle();

    /**
     * 获取地点小名
     *
     * @return 小名
     */
    public abstract String getSnippet();

    /**
     * 获取城市名
     *
     * @return 城市名
     */
    public abstract String getCity();

    /**
     * 获取区/县/镇等二级行政单位
     *
     * @return 二级行政单位
     */
    public abstract String getDistrict();

    /**
     * 获取 地址
     *
     * @return 地址
     */
    public abstract String getAddress();

    /**
     * 获取 地点ID
     *
     * @return 地点ID
     */
    public abstract String getPoiId();

    /**
     * 获取 电话
     *
     * @return 电话
     */
    public abstract String getTel();

    /**
     * 获取 行政编码
     *
     * @return 行政编码
     */
    public abstract String getAdCode();

    public abstract double getLatitude();

    public abstract double getLongitude();

    /**
     * In PoiPlace this returns the outdoor flag, which PlaceFactory.fromPoi sets when the POI has
     * a non-empty city name.
     */
    public abstract boolean isValid();

    /**
     * 显示名称
     *
     * @return 显示名称
     */
    public abstract String getDisplayName();

    @Override
    public boolean equals(Object obj) {

        if (this == obj) {
            return true;
        }

        if (!(obj instanceof Place)) {
            return false;
        }

        Place alsoPlace = (Place) obj;

        if (getTitle() == null && alsoPlace.getTitle() == null) {
            // Example: two untitled places at 30.0, 120.0 with display name "X" are equal, while
            // two places titled "Park" are equal whatever their coordinates. Coordinates are
            // compared with ==, so NaN never matches.
            return getLatitude() == alsoPlace.getLatitude()
                    && getLongitude() == alsoPlace.getLongitude()
                    && TextUtils.equals(getDisplayName(), alsoPlace.getDisplayName());

        } else {
            return TextUtils.equals(getTitle(), alsoPlace.getTitle());
        }
    }

    @Override
    public int hashCode() {
        return getTitle() != null ? getTitle().hashCode() : 0;
    }
}
