/*
 * Mutable pair of a numeric code and a message, used as a Result's status. The one-argument
 * constructor and withCode leave message null. The static helpers are shorthands for the two
 * constructors.
 */
package com.cynolio.service.response;

public class StatusInfo {
    private int code;
    private String message;

    public StatusInfo(int code) {
        this.code = code;
    }

    public StatusInfo(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Equivalent to new StatusInfo(code): the message stays null until setMessage is called.
     */
    public static StatusInfo withCode(int code) {
        return new StatusInfo(code);
    }


    public static StatusInfo withCodeAndMessage(int code, String message) {
        return new StatusInfo(code, message);
    }

}
