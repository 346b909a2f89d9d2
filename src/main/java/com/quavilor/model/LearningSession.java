/*
 * Holds one learning-session row for ORMLite: text ids for category, school, activity, album,
 * classroom and creator, a description, a serialized recipients array and a creation Date. No
 * constructor is declared, so the compiler's default no-arg constructor is the one ORMLite uses.
 * The accessors only assign or return fields, and the constants give the table name and column
 * names.
 */
package com.quavilor.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.util.Date;

public class LearningSession implements Serializable, Cloneable {

    /**
     * ORMLite fills this generated key on create; it stays null before that, and no accessor
     * exposes it.
     */
    @DatabaseField(generatedId = true)
    private Integer id;

    @DatabaseField(columnName = "objectId")
    private String objectId;

    @DatabaseField(columnName = "categoryId")
    private String categoryId;

    @DatabaseField(columnName = "schoolId")
    private String schoolId;

    @DatabaseField(columnName = "description")
    private String description;

    @DatabaseField(columnName = "activityId")
    private String activityId;

    /**
     * The whole array is stored as one serialized value, so single recipients cannot be queried in
     * the table.
     */
    @DatabaseField(columnName = "recipients", dataType = DataType.SERIALIZABLE)
    private String[] recipients;

    @DatabaseField(columnName = "createdBy")
    private String createdBy;

    /**
     * Set only through its setter; nothing in this class stamps the time automatically.
     */
    @DatabaseField(columnName = "createdAt")
    private Date createdAt;

    @DatabaseField(columnName = "albumId")
    private String albumId;

    @DatabaseField(columnName = "classroomId")
    private String classroomId;

    /**
     * Equals the class name; the constants after it match the columnName values above.
     */
    public static final String LEARNING_SESSION_TABLE_NAME = "LearningSession";
    public static final String LEARNING_SESSION_OBJECT_ID = "objectId";
    public static final String LEARNING_SESSION_CATEGORY_ID = "categoryId";
    public static final String LEARNING_SESSION_SCHOOL_ID = "schoolId";
    public static final String LEARNING_SESSION_DESCRIPTION = "description";
    public static final String LEARNING_SESSION_ACTIVITY_ID = "activityId";
    /**
     * The spelling RECIPENT is shared with the accessor names; the value is the recipients column.
     */
    public static final String LEARNING_SESSION_RECIPENT_IDS = "recipients";
    public static final String LEARNING_SESSION_CREATED_BY = "createdBy";
    public static final String LEARNING_SESSION_CREATED_AT = "createdAt";
    public static final String LEARNING_SESSION_ALBUM_ID = "albumId";
    public static final String LEARNING_SESSION_CLASSROOM_ID = "classroomId";

    public void setLearningSessionObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getLearningSessionObjectId() {
        return objectId;
    }

    public void setLearningSessionCategoryId(String learningSessionCategoryId) {
        this.categoryId = learningSessionCategoryId;
    }

    public String getLearningSessionCategoryId() {
        return categoryId;
    }

    public void setLearningSessionDescription(String description) {
        this.description = description;
    }

    public String getLearningSessionSchoolId() {
        return schoolId;
    }

    public void setLearningSessionSchoolId(String learningSessionSchoolId) {
        this.schoolId = learningSessionSchoolId;
    }

    public String getLearningSessionDescription() {
        return description;
    }

    public void setLearningSessionActivityId(String activityId) {
        this.activityId = activityId;
    }

    public String getLearningSessionActivityId() {
        return activityId;
    }

    /**
     * Returns the held array, not a copy, so changes to its elements change this session.
     */
    public String[] getLearningSessionRecipentIds() {
        return recipients;
    }

    public void setLearningSessionRecipentIds(String[] learningSessionRecipents) {
        this.recipients = learningSessionRecipents;
    }

    public void setLearningSessionCreatedBy(String learningSessionCreatedBy) {
        this.createdBy = learningSessionCreatedBy;
    }

    public String getLearningSessionCreatedBy() {
        return createdBy;
    }

    /**
     * Keeps the caller's Date reference, so later changes to that Date change this session too.
     */
    public void setLearningSessionCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public Date getLearningSessionCreatedAt() {
        return createdAt;
    }

    public void setLearningSessionAlbumId(String learningSessionAlbumId) {
        this.albumId = learningSessionAlbumId;
    }

    public String getLearningSessionAlbumId() {
        return albumId;
    }

    public String getClassroomId() {
        return classroomId;
    }

    public void setClassroomId(String classroomId) {
        this.classroomId = classroomId;
    }
}
