/*
 * Maps one scale-type row to an ORMLite bean holding the scale type, objectId, legend and name as
 * text, plus a generated local id. The accessors pass values through, and the constants name the
 * four text columns.
 */
package com.quavilor.model;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

public class LearningScaleType implements Serializable, Cloneable {

    @DatabaseField(generatedId = true)
    private Integer id;

    @DatabaseField(columnName = "scaleType")
    private String scaleType;

    @DatabaseField(columnName = "objectId")
    private String objectId;

    /**
     * Plain text; no lookup of any legend object happens in this class.
     */
    @DatabaseField(columnName = "legend")
    private String legend;

    @DatabaseField(columnName = "name")
    private String name;

    /**
     * Instantiates a new LearningScaleType Object.
     */
    public LearningScaleType() {
        // ORMLite needs a no-arg constructor
    }

    /**
     * Equals the scaleType column name, not the class name.
     */
    public static final String LEARNING_SCALE_TYPE = "scaleType";
    public static final String LEARNING_SCALE_TYPE_OBJECT_ID = "objectId";
    public static final String LEARNING_SCALE_LEGEND = "legend";
    public static final String LEARNING_SCALE_NAME = "name";

    public String getLearningScaleTypeObjectId() {
        return objectId;
    }

    public void setLearningScaleTypeObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getLearningScaleType() {
        return scaleType;
    }

    public void setLearningScaleType(String scaleType) {
        this.scaleType = scaleType;
    }

    public String getLearningScaleLegend() {
        return legend;
    }

    public void setLearningScaleLegend(String legend) {
        this.legend = legend;
    }

    public String getLearningScaleName() {
        return name;
    }

    public void setLearningScaleName(String name) {
        this.name = name;
    }
}
