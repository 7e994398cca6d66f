/*
 * Scenes, each carrying a string value equal to its constant name, such as "LOGIN".
 */
package com.cynolio.service.model;

public enum SmsScene {

    REG("REG"),
    LOGIN("LOGIN"),
    CHANGE_MOBILE("CHANGE_MOBILE");


    SmsScene(String value){

        this.value = value;
    }

    private final String value;


    public String getValue() {

        return value;
    }
}
