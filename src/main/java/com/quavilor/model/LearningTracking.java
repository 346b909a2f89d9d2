/*
 * Holds one tracking record as an ORMLite row. It links text ids for kid, category, measure,
 * learning session and activity, and keeps a rating as text, a Long rating value, and four Date
 * fields for session date, creation, start and end. The accessors only assign or return fields,
 * storing Date references as given. The constants name the table and columns for queries.
 */
package com.quavilor.model;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.util.Date;

public class LearningTracking implements Serializable, Cloneable {

    /**
     * ORMLite assigns this generated key on create; null beforehand, and no accessor reads it.
     */
    @DatabaseField(generatedId = true)
    private Integer id;

    @DatabaseField(columnName = "objectId")
    private String objectId;

    @DatabaseField(columnName = "kidId")
    private String kidId;

    @DatabaseField(columnName = "categoryId")
    private String categoryId;

    @DatabaseField(columnName = "measure")
    private String measure;

    @DatabaseField(columnName = "rating")
    private String rating;

    @DatabaseField(columnName = "learningSessionId")
    private String learningSessionId;

    @DatabaseField(columnName = "activityId")
    private String activityId;

    @DatabaseField(columnName = "activitySessionDate")
    private Date activitySessionDate;

    /**
     * A Long, so a row without a value loads as null; unboxing it to long without a check throws a
     * NullPointerException.
     */
    @DatabaseField(columnName = "ratingValue")
    private Long ratingValue;

    @DatabaseField(columnName = "createdAt")
    private Date createdAt;

    @DatabaseField(columnName = "startDateTime")
    private Date startDateTime;

    @DatabaseField(columnName = "endDateTime")
    private Date endDateTime;

    /**
     * Instantiates a new LearningTracking Object.
     */
    public LearningTracking() {
        // ORMLite needs a no-arg constructor
    }

    /**
     * Each constant here equals a columnName above, except LEARNING_TRACKING_TABLE_NAME, which
     * equals the class name.
     */
    public static final String LEARNING_TRACKING_OBJECT_ID = "objectId";
    public static final String LEARNING_TRACKING_CATEGORY_ID = "categoryId";
    public static final String LEARNING_TRACKING_KID_ID = "kidId";
    public static final String LEARNING_TRACKING_MEASURE = "measure";
    public static final String LEARNING_TRACKING_RATING = "rating";
    public static final String LEARNING_TRACKING_RATING_VALUE = "ratingValue";
    public static final String LEARNING_TRACKING_TABLE_NAME = "LearningTracking";
    public static final String LEARNING_TRACKING_SESSION_ID = "learningSessionId";
    public static final String LEARNING_TRACKING_ACTIVITY_ID = "activityId";
    public static final String LEARNING_TRACKING_SESSION_DATE = "activitySessionDate";
    /**
     * LEARNING_TRACKING_STRAT_DATE holds the startDateTime column name.
     */
    public static final String LEARNING_TRACKING_STRAT_DATE = "startDateTime";
    public static final String LEARNING_TRACKING_END_DATE = "endDateTime";
    public static final String LEARNING_TRACKING_CREATED_AT = "createdAt";


    public void setLearningTrackingObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getLearningTrackingObjectId() {
        return objectId;
    }

    public void setLearningTrackingKidId(String kidId) {
        this.kidId = kidId;
    }

    public String getLearningTrackingKidId() {
        return kidId;
    }

    /**
     * The MeasureId pair reads and writes the measure column.
     */
    public void setLearningTrackingMeasureId(String measure) {
        this.measure = measure;
    }

    public String getLearningTrackingMeasureId() {
        return measure;
    }

    public void setLearningTrackingRating(String rating) {
        this.rating = rating;
    }

    public String getLearningTrackingRating() {
        return rating;
    }

    public void setLearningTrackingSessionId(String learningSessionId) {
        this.learningSessionId = learningSessionId;
    }

    public String getLearningTrackingSessionId() {
        return learningSessionId;
    }


    public void setLearningTrackingActivityId(String activityId) {
        this.activityId = activityId;
    }

    public String getLearningTrackingActivityId() {
        return activityId;
    }


    public void setLearningTrackingCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getLearningTrackingCategoryId() {
        return categoryId;
    }

    /**
     * Stores the boxed value as given, so passing null keeps the column null.
     */
    public void setLearningTrackingRatingValue(Long ratingValue) {
        this.ratingValue = ratingValue;
    }

    public Long getLearningTrackingRatingValue() {
        return ratingValue;
    }

    public void setLearningTrackingCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public Date getLearningTrackingCreatedAt() {
        return createdAt;
    }

    /**
     * This setter and getActivitySessionDate work on the same activitySessionDate field, although
     * their names differ.
     */
    public void setLearningTrackingSessionDate(Date activitySessionDate) {
        this.activitySessionDate = activitySessionDate;
    }

    public Date getActivitySessionDate() {
        return activitySessionDate;
    }

    /**
     * Keeps the caller's Date object, so mutating it afterwards changes this record's start time.
     */
    public void setLearningTrackingStartDate(Date startDate) {
        this.startDateTime = startDate;
    }

    public Date getLearningTrackingStartDate() {
        return startDateTime;
    }

    /**
     * Same as the start date: the reference is stored, not copied, and no check ties it to
     * startDateTime.
     */
    public void setLearningTrackingEndDate(Date endDate) {
        this.endDateTime = endDate;
    }

    public Date getLearningTrackingEndDate() {
        return endDateTime;
    }

}
