/*
 * Four plain integer codes, NONE through THIRD, valued 0 to 3.
 */
package com.cynolio.service.model;

public interface StateCodes {

    int NONE = 0;

    int FIRST = 1;

    int SECOND = 2;

    int THIRD = 3;
}
