/*
 * Maps one online learning activity session to a table through ORMLite. It records the activity,
 * its category, the classroom and school, who created it and when. It also holds the list of
 * recipient ids, stored as a single serialized value. Getters and setters pass values straight
 * through, with no checks. schoolId can only be written here.
 */
package com.quavilor.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

/**
 * A learning activity published online to kids of a class.
 */
@DatabaseTable
public class OnlineLearningSession implements Serializable {

    private static final long serialVersionUID = 3920571846301957214L;

    /**
     * Local key generated on insert; objectId is the separate string identifier used to find a
     * session.
     */
    @DatabaseField(generatedId = true)
    private Integer id;

    @DatabaseField(columnName = "objectId")
    private String objectId;

    @DatabaseField(columnName = "activityId")
    private String activityId;

    @DatabaseField(columnName = "categoryId")
    private String categoryId;

    @DatabaseField(columnName = "classroomId")
    private String classroomId;

    @DatabaseField(columnName = "schoolId")
    private String schoolId;

    @DatabaseField(columnName = "createdBy")
    private String createdBy;

    @DatabaseField(columnName = "createdAt")
    private Date createdAt;

    /**
     * SERIALIZABLE stores the array as one Java-serialized blob, so a query cannot filter on a
     * single recipient; the recipients must be read back and scanned in code.
     */
    @DatabaseField(columnName = "recipients", dataType = DataType.SERIALIZABLE)
    private String[] recipients;

    public OnlineLearningSession() {
        // ORMLite needs a no-arg constructor
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getClassroomId() {
        return classroomId;
    }

    public void setClassroomId(String classroomId) {
        this.classroomId = classroomId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public String[] getRecipients() {
        return recipients;
    }

    /**
     * Keeps the caller's array, not a copy, so editing it after this call changes the recipients
     * held here.
     */
    public void setRecipients(String[] recipients) {
        this.recipients = recipients;
    }
}
