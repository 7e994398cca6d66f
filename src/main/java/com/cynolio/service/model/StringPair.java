/*
 * Mutable pair of strings, key and value; both start null until set.
 */
package com.cynolio.service.model;

public class StringPair {

    private String key;
    private String value;


    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
