/*
 * Integer result constants 0, 1 and 2, with CODE_NONE as the zero.
 */
package com.cynolio.service.model;

public interface ResultCodes {

    int CODE_NONE       = 0;

    int CODE_ONE        = 1;
    int CODE_TWO        = 2;

}
