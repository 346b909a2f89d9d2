/*
 * Stores one pairing of a category value with a measure value as an ORMLite row, with a generated
 * local id and an objectId. The accessors only pass values through, and the constants name the
 * three text columns for queries.
 */
package com.quavilor.model;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

public class LearningCategoryMeasuresMap implements Serializable, Cloneable {

    @DatabaseField(generatedId = true)
    private Integer id;

    @DatabaseField(columnName = "objectId")
    private String objectId;

    @DatabaseField(columnName = "category")
    private String category;

    @DatabaseField(columnName = "measure")
    private String measure;

    /**
     * Instantiates a new LearningCategoryMeasure Object.
     */
    public LearningCategoryMeasuresMap() {
        // ORMLite needs a no-arg constructor
    }

    /**
     * Each constant here equals the columnName of the matching field above.
     */
    public static final String LEARNING_CATEGORY_MEASURE = "measure";
    public static final String LEARNING_CATEGORY_MEASURE_OBJECT_ID = "objectId";
    public static final String LEARNING_CATEGORY_MEASURE_CATEGORY = "category";

    public String getLearningCategoryMeasureObjectId() {
        return objectId;
    }

    public void setLearningCategoryMeasureObjectId(String objectId) {
        this.objectId = objectId;
    }

    /**
     * Despite the Id in its name, this pair reads and writes the measure column.
     */
    public String getLearningCategoryMeasureId() {
        return measure;
    }

    public void setLearningCategoryMeasureId(String measure) {
        this.measure = measure;
    }

    public String getLearningCategoryMeasureCategory() {
        return category;
    }

    public void setLearningCategoryMeasureCategory(String category) {
        this.category = category;
    }

}
