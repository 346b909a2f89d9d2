package com.quavilor.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Table that DatabaseHelper creates, clears and drops; the app stores no columns of its own in it.
 */
@DatabaseTable
public class MessageTable implements Serializable {

    private static final long serialVersionUID = 1837464021958830412L;

    @DatabaseField(generatedId = true)
    private Integer id;

    public MessageTable() {
        // ORMLite needs a no-arg constructor
    }
}
