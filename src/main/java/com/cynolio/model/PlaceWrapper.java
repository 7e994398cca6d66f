/*
 * Place that hands each abstract getter to another Place, so a subclass can override a few getters
 * and keep the rest of the delegate's values. equals and hashCode are not overridden here. Place's
 * versions run on this wrapper's getters, so an override such as PlaceFactory.wrapWithoutNames
 * changes how the wrapper compares. The constructor is package-private, so code outside the
 * package gets wrappers from PlaceFactory.
 */
package com.cynolio.model;

public class PlaceWrapper extends Place {

    private final Place delegate;

    /**
     * wraps the given place and forwards every call to it
     *
     * @param delegate the wrapped place
     */
    PlaceWrapper(Place delegate) {
        // The delegate is not checked here; a null one fails on the first forwarded call.
        this.delegate = delegate;
    }


    @Override
    public String getTitle() {
        return delegate.getTitle();
    }

    @Override
    public String getSnippet() {
        return delegate.getSnippet();
    }

    @Override
    public String getCity() {
        return delegate.getCity();
    }

    @Override
    public String getDistrict() {
        return delegate.getDistrict();
    }

    @Override
    public String getAddress() {
        return delegate.getAddress();
    }

    @Override
    public String getPoiId() {
        return delegate.getPoiId();
    }

    @Override
    public String getTel() {
        return delegate.getTel();
    }

    @Override
    public String getAdCode() {
        return delegate.getAdCode();
    }

    @Override
    public double getLatitude() {
        return delegate.getLatitude();
    }

    @Override
    public double getLongitude() {
        return delegate.getLongitude();
    }

    @Override
    public boolean isValid() {
        return delegate.isValid();
    }

    @Override
    public String getDisplayName() {
        return delegate.getDisplayName();
    }
}
