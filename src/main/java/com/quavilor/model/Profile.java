package com.quavilor.model;

/**
 * One profile detail row (label and value).
 */
public class Profile {

    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
