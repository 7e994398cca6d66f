/*
 * Declares two integer constants: MODE_ONE as 1 and MODE_TWO as 2.
 */
package com.cynolio.model;

public interface ModeConstants {

    public static final int MODE_ONE = 1;


    public static final int MODE_TWO = 2;
}
