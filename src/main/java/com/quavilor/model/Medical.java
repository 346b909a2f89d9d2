package com.quavilor.model;

/**
 * One medical detail row (label, value and the kind of entry it is).
 */
public class Medical {

    private String key;
    private String value;
    private int messageType;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getMessageType() {
        return messageType;
    }
}
