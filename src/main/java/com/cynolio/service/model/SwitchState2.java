/*
 * On and off constants, 1 and 0, for integer switch fields.
 */
package com.cynolio.service.model;

public interface SwitchState2 {

    int ON = 1;
    int OFF = 0;

}
