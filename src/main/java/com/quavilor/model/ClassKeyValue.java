package com.quavilor.model;

import java.util.List;

/**
 * A classroom name with the kids (as KeyValue) listed under it.
 */
public class ClassKeyValue {

    private String name;
    private List<KeyValue> values;

    public ClassKeyValue(String name, List<KeyValue> values) {
        this.name = name;
        this.values = values;
    }

    public String getName() {
        return name;
    }

    public List<KeyValue> getValues() {
        return values;
    }
}
