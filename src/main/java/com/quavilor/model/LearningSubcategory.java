/*
 * Maps one subcategory row to an ORMLite bean: a generated local id, an objectId, a categoryId
 * text, a name and a serialized filter array. The accessors pass values through, and the constants
 * give the class name and column names.
 */
package com.quavilor.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

public class LearningSubcategory implements Serializable, Cloneable  {

    @DatabaseField(generatedId = true)
    private Integer id;

    @DatabaseField(columnName = "objectId")
    private String objectId;

    /**
     * Plain text id; this class does not load or check the category it names.
     */
    @DatabaseField(columnName = "categoryId")
    private String categoryId;

    @DatabaseField(columnName = "name")
    private String name;

    /**
     * Saved as one serialized value, so the array is read and written whole.
     */
    @DatabaseField(columnName = "filters", dataType = DataType.SERIALIZABLE)
    private String[] filters;

    /**
     * Instantiates a new LearningSubcategory Object.
     */
    public LearningSubcategory() {
        // ORMLite needs a no-arg constructor
    }

    /**
     * Equals the class name; the constants after it match the columnName values above.
     */
    public static final String LEARNING_SUBCATEGORY = "LearningSubcategory";
    public static final String LEARNING_SUBCATEGORY_NAME = "name";
    public static final String LEARNING_SUBCATEGORY_FILTERS = "filters";
    public static final String LEARNING_SUBCATEGORY_OBJECT_ID = "objectId";
    public static final String LEARNING_SUBCATEGORY_CATEGORY_ID = "categoryId";


    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getLearningSubcategoryName() {
        return name;
    }

    public void setLearningSubcategoryName(String name) {
        this.name = name;
    }

    public String getLearningSubcategoryCategoryId() {
        return categoryId;
    }

    public void setLearningSubcategoryCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    /**
     * Returns the stored array itself, so edits by the caller change this subcategory.
     */
    public String[] getLearningSubcategoryFilters() {
        return filters;
    }

    public void setLearningSubcategoryFilters(String[] filters) {
        this.filters = filters;
    }
}
