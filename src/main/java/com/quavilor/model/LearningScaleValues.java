/*
 * Maps one scale-value row to an ORMLite bean: the scale it belongs to, a text value and an
 * optional number. The numeric getter turns a missing number into 0.
 */
package com.quavilor.model;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

public class LearningScaleValues implements Serializable, Cloneable {

    @DatabaseField(generatedId = true)
    private Integer id;

    @DatabaseField(columnName = "objectId")
    private String objectId;

    @DatabaseField(columnName = "scale")
    private String scale;

    @DatabaseField(columnName = "scaleValue")
    private String scaleValue;

    /**
     * Integer, so a row without a number loads as null; the getter below turns that into 0.
     */
    @DatabaseField(columnName = "numericValue")
    private Integer numericValue;

    /**
     * Instantiates a new Learning Scale Value Object.
     */
    public LearningScaleValues() {
        // ORMLite needs a no-arg constructor
    }

    /**
     * Equals the scale column name; each constant here matches a columnName above.
     */
    public static final String LEARNING_SCALE = "scale";
    public static final String LEARNING_SCALE_VALUE_OBJECT_ID = "objectId";
    public static final String LEARNING_SCALE_VALUE = "scaleValue";
    public static final String LEARNING_SCALE_NUMERIC_VALUE = "numericValue";

    public void setLearningScaleValueObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getLearningScaleValueObjectId() {
        return objectId;
    }


    public void setLearningScaleValue(String scaleValue) {
        this.scaleValue = scaleValue;
    }

    public String getLearningScaleValue() {
        return scaleValue;
    }

    public void setLearningScale(String scale) {
        this.scale = scale;
    }

    public String getScale() {
        return scale;
    }

    /**
     * Takes an int, which is autoboxed, so this setter can never store null.
     */
    public void setLearningScaleNumericValue(int numericValue) {
        this.numericValue = numericValue;
    }

    /**
     * Turns null into 0: an unset value returns 0, and a stored 3 returns 3. Callers cannot tell a
     * stored 0 from a missing value.
     */
    public int getLearningScaleNumericValue() {
        return numericValue != null ? numericValue : 0;
    }
}
