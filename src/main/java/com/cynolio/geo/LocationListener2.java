/*
 * Receives a LocationManager result, or an empty LocationInfo when no fix was found.
 */
package com.cynolio.geo;

import com.cynolio.model.LocationInfo;

public interface LocationListener2 {
    void onLocated(LocationInfo location);
}
