/*
 * Maps one measure row to an ORMLite bean: a generated local id, an objectId, a name, text ids for
 * school, scale and curriculum, and an int scale type. The accessors only read or assign fields,
 * and the constants give the class name and column names for query code.
 */
package com.quavilor.model;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

public class LearningMeasures implements Serializable, Cloneable {

    /**
     * Set by ORMLite from the generated key on create; null on unsaved objects and not reachable
     * through any accessor.
     */
    @DatabaseField(generatedId = true)
    private Integer id;

    @DatabaseField(columnName = "objectId")
    private String objectId;

    /**
     * Kept as an int here, while LearningLegend and LearningScaleType hold scaleType as a String,
     * so comparing across them needs a conversion. A new object holds 0.
     */
    @DatabaseField(columnName = "scaleType")
    private int scaleType;

    @DatabaseField(columnName = "name")
    private String name;

    @DatabaseField(columnName = "schoolId")
    private String schoolId;

    @DatabaseField(columnName = "scaleId")
    private String scaleId;

    @DatabaseField(columnName = "curriculumId")
    private String curriculumId;

    /**
     * Instantiates a new Learning Measure object.
     */
    public LearningMeasures() {
        // ORMLite needs a no-arg constructor
    }

    /**
     * Equals the class name; the constants after it match the columnName values above.
     */
    public static final String LEARNING_MEASURE = "LearningMeasures";
    public static final String LEARNING_MEASURE_SCALE_TYPE = "scaleType";
    public static final String LEARNING_MEASURE_NAME = "name";
    public static final String LEARNING_MEASURE_SCHOOL_ID = "schoolId";
    public static final String LEARNING_MEASURE_SCALE_ID = "scaleId";
    public static final String LEARNING_MEASURE_OBJECT_ID = "objectId";
    public static final String LEARNING_MEASURE_CURRICULUM_ID = "curriculumId";

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public int getLearningMeasureScaleType() {
        return scaleType;
    }

    public void setLearningMeasureScaleType(int scaleType) {
        this.scaleType = scaleType;
    }

    public String getLearningMeasureName() {
        return name;
    }

    public void setLearningMeasureName(String name) {
        this.name = name;
    }

    public String getLearningMeasureSchoolId() {
        return schoolId;
    }

    public void setLearningMeasureSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public String getLearningMeasureScaleId() {
        return scaleId;
    }

    public void setLearningMeasureScaleId(String learningMeasureScaleId) {
        this.scaleId = learningMeasureScaleId;
    }

    public String getCurriculumId() {
        return curriculumId;
    }

    public void setCurriculumId(String curriculumId) {
        this.curriculumId = curriculumId;
    }
}
