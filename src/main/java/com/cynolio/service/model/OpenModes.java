/*
 * Integer mode constants, where MODE_ALT is an alias that has the same value 1 as MODE_ONE.
 */
package com.cynolio.service.model;

public interface OpenModes {

    int MODE_NONE       = 0;

    int MODE_ONE        = 1;
    int MODE_TWO        = 2;

    int MODE_ALT        = MODE_ONE;
}
