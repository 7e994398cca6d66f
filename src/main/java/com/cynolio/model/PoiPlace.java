/*
 * Place that stores its values in private fields that only PoiPlaceBuilder.build fills. A PoiPlace
 * made with the public constructor keeps null text, 0.0 coordinates and outdoor false. isValid
 * reports the outdoor flag, and the display name is the snippet. PlaceFactory.fromPoi and
 * PlaceFactory.empty are the callers of the builder in this code.
 */
package com.cynolio.model;

public class PoiPlace extends Place {


    private String title;
    private String snippet;
    private String city;
    private String district;
    private String address;
    private String poiId;
    private String tel;
    private String adCode;
    /**
     * The default is 0.0, not GCoordinate.INVALID, so an unset position reads as 0.0, 0.0.
     */
    private double latitude;
    private double longitude;
    /**
     * Set by PlaceFactory.fromPoi to whether the POI has a non-empty city name.
     */
    private boolean outdoor;

    public PoiPlace() {
    }


    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getSnippet() {
        return snippet;
    }

    @Override
    public String getCity() {
        return city;
    }

    @Override
    public String getDistrict() {
        return district;
    }

    @Override
    public String getAddress() {
        return address;
    }

    @Override
    public String getPoiId() {
        return poiId;
    }

    @Override
    public String getTel() {
        return tel;
    }

    @Override
    public String getAdCode() {
        return adCode;
    }

    @Override
    public double getLatitude() {
        return latitude;
    }

    @Override
    public double getLongitude() {
        return longitude;
    }

    @Override
    public boolean isValid() {
        return outdoor;
    }

    @Override
    public String getDisplayName() {
        // A place built without a snippet has a null display name. Place.equals compares this
        // value when both titles are null.
        return getSnippet();
    }

    /**
     * Each field starts at the Java default and keeps it unless its with-method is called. Every
     * with-method returns this, so calls can be chained in any order.
     */
    public static final class PoiPlaceBuilder {
        private String title;
        private String snippet;
        private String city;
        private String district;
        private String address;
        private String poiId;
        private String tel;
        private String adCode;
        private double latitude;
        private double longitude;
        private boolean outdoor;

        private PoiPlaceBuilder() {
        }

        public static PoiPlaceBuilder newBuilder() {
            return new PoiPlaceBuilder();
        }


        public PoiPlaceBuilder withTitle(String title) {
            this.title = title;
            return this;
        }

        public PoiPlaceBuilder withSnippet(String snippet) {
            this.snippet = snippet;
            return this;
        }

        public PoiPlaceBuilder withCity(String city) {
            this.city = city;
            return this;
        }

        public PoiPlaceBuilder withDistrict(String district) {
            this.district = district;
            return this;
        }

        public PoiPlaceBuilder withAddress(String address) {
            this.address = address;
            return this;
        }

        public PoiPlaceBuilder withAdCode(String adCode) {
            this.adCode = adCode;
            return this;
        }

        public PoiPlaceBuilder withPoiId(String poiId) {
            this.poiId = poiId;
            return this;
        }

        public PoiPlaceBuilder withTel(String tel) {
            this.tel = tel;
            return this;
        }

        public PoiPlaceBuilder withLatitude(double latitude) {
            this.latitude = latitude;
            return this;
        }

        public PoiPlaceBuilder withLongitude(double longitude) {
            this.longitude = longitude;
            return this;
        }

        public PoiPlaceBuilder withOutdoor(boolean outdoor) {
            this.outdoor = outdoor;
            return this;
        }

        /**
         * Copies the current values into a new PoiPlace on each call, so the builder can be reused
         * and later with-calls leave places already built unchanged. With nothing set, the result
         * is the blank place behind Place.EMPTY, whose isValid is false.
         */
        public Place build() {
            PoiPlace poiPlace = new PoiPlace();
            poiPlace.title = this.title;
            poiPlace.snippet = this.snippet;
            poiPlace.city = this.city;
            poiPlace.district = this.district;
            poiPlace.address = this.address;
            poiPlace.adCode = this.adCode;
            poiPlace.poiId = this.poiId;
            poiPlace.tel = this.tel;
            poiPlace.latitude = this.latitude;
            poiPlace.longitude = this.longitude;
            poiPlace.outdoor = this.outdoor;
            return poiPlace;
        }
    }
}
