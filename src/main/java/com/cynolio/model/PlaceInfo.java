/*
 * Mutable bean of place text fields plus the Place they came from. fromPlace copies title,
 * address, district, city, tel, snippet and adCode, and keeps the Place itself. province, poiId,
 * extra and extra2 are not copied and stay null until their setters are called. fullAddress builds
 * one display string from the city, district, address, tel and both extras.
 */
package com.cynolio.model;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 简单的地址信息保存类
 */
public class PlaceInfo implements Serializable {

    private String title;
    private String city;
    private String province;
    private String district;
    private String address;
    private String poiId;
    private String tel;
    private String snippet;
    private String extra;
    private String extra2;
    private String adCode;
    /**
     * Starts as Place.EMPTY, so getPlace returns a non-null place unless setPlace(null) is called.
     */
    private Place place = Place.EMPTY;

    public PlaceInfo() {
    }

    public static PlaceInfo fromPlace(Place place) {
        // The argument must be non-null.
        PlaceInfo pi = new PlaceInfo();
        pi.title = place.getTitle();
        pi.address = place.getAddress();
        pi.district = place.getDistrict();
        pi.city = place.getCity();
        pi.tel = place.getTel();
        pi.snippet = place.getSnippet();
        pi.adCode = place.getAdCode();
        pi.place = place;
        return pi;
    }

    public String fullAddress() {
        // The argument order here is the order of the pieces in the result.
        return joinNonEmpty(city, district, address, tel, extra, extra2);
    }

    /**
     * Skips null and empty strings and joins the rest with no separator. For example, "A", null,
     * "B", "" gives "AB", and no arguments give an empty string.
     */
    public String joinNonEmpty(String... address) {
        StringBuilder sb = new StringBuilder();
        for (String s : address) {
            if (!TextUtils.isEmpty(s)) {
                sb.append(s);
            }
        }
        return sb.toString();
    }


    public String getTitle() {
        return title;
    }

    public String getCity() {
        return city;
    }

    public String getProvince() {
        return province;
    }

    public String getDistrict() {
        return district;
    }

    public String getAddress() {
        return address;
    }

    public String getPoiId() {
        return poiId;
    }

    public String getTel() {
        return tel;
    }

    public String getSnippet() {
        return snippet;
    }

    public String getExtra() {
        return extra;
    }

    public String getExtra2() {
        return extra2;
    }

    public String getAdCode() {
        return adCode;
    }

    public Place getPlace() {
        return place;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setPoiId(String poiId) {
        this.poiId = poiId;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setExtra2(String extra2) {
        this.extra2 = extra2;
    }

    public void setAdCode(String adCode) {
        this.adCode = adCode;
    }

    public void setPlace(Place place) {
        this.place = place;
    }
}
