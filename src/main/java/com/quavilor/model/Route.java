package com.quavilor.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A transport route; only its table is kept locally.
 */
@DatabaseTable
public class Route implements Serializable {

    private static final long serialVersionUID = 6350209527574299294L;

    @DatabaseField(generatedId = true)
    private Integer id;

    public Route() {
        super();
    }
}
