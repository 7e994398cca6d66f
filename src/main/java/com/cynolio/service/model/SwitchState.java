/*
 * Off and on as the integers 0 and 1.
 */
package com.cynolio.service.model;

public interface SwitchState {

    int STATE_OFF           = 0;
    int STATE_ON            = 1;
}
