/*
 * Plain value holder pairing an id with a display label. Instances sort alphabetically by label.
 */
package com.quavilor.model;

import java.io.Serializable;

/**
 * A user id (key) with its display name (value) and, for group members, the member type.
 */
public class KeyValue implements Serializable, Comparable<KeyValue> {

    private static final long serialVersionUID = 1L;

    private String key;
    private String value;
    private String type;

    /**
     * Leaves type null, for entries that are not group members.
     */
    public KeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public KeyValue(String key, String value, String type) {
        this.key = key;
        this.value = value;
        this.type = type;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public String getType() {
        return type;
    }

    @Override
    public int compareTo(KeyValue another) {
        // Compares values case-sensitively, so capitalised labels sort before lowercase ones.
        return this.getValue().compareTo(another.getValue());
    }
}
