/*
 * Holds one diary session (feature id, item id, message, recipient list, creation time, creator
 * and school) as a row mapped by ORMLite. Each annotated field is stored under the column named by
 * its constant. The recipient list is the one field that is serialized rather than stored as a
 * plain value. The accessors pass values through unchanged and keep references rather than copies.
 */
package com.quavilor.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.util.Date;

public class DiarySession implements Serializable, Cloneable {

    /**
     * Names the session type as a string; no annotation in this class uses it.
     */
    public static final String PARSE_DIARY_SESSION = "DiarySession";
    public static final String PARSE_DIARY_SESSION_OBJECT_ID = "objectId";
    public static final String PARSE_DIARY_SESSION_FEATURE_ID = "diaryFeatureId";
    public static final String PARSE_DIARY_SESSION_ITEM_ID = "diaryItemId";
    public static final String PARSE_DIARY_SESSION_MESSAGE = "message";
    public static final String PARSE_DIARY_SESSION_RECIPENT_IDS = "recipients";
    public static final String PARSE_DIARY_SESSION_CREATED_AT = "createdAt";
    public static final String PARSE_DIARY_SESSION_CREATED_BY = "createdBy";
    public static final String PARSE_DIARY_SESSION_SCHOOL_ID = "schoolId";

    /**
     * The database assigns this on insert, separate from objectId; no accessor reads or writes it.
     */
    @DatabaseField(generatedId = true)
    private Integer id;

    @DatabaseField(columnName = PARSE_DIARY_SESSION_OBJECT_ID)
    private String objectId;

    @DatabaseField(columnName = PARSE_DIARY_SESSION_FEATURE_ID)
    private String diaryFeatureId;

    @DatabaseField(columnName = PARSE_DIARY_SESSION_ITEM_ID)
    private String diaryItemId;

    @DatabaseField(columnName = PARSE_DIARY_SESSION_MESSAGE)
    private String message;

    /**
     * The column holds the whole array as one serialized value. Individual recipient ids are not
     * separate columns, so a query cannot match a single recipient through this column alone.
     */
    @DatabaseField(columnName = PARSE_DIARY_SESSION_RECIPENT_IDS, dataType = DataType.SERIALIZABLE)
    private String[] recipients;

    @DatabaseField(columnName = PARSE_DIARY_SESSION_CREATED_AT)
    private Date createdAt;

    @DatabaseField(columnName = PARSE_DIARY_SESSION_CREATED_BY)
    private String createdBy;

    @DatabaseField(columnName = PARSE_DIARY_SESSION_SCHOOL_ID)
    private String schoolId;

    public String getParseDiarySessionObjectId() {
        return objectId;
    }

    public void setParseDiarySessionObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getParseDiarySessionFeatureId() {
        return diaryFeatureId;
    }

    public void setParseDiarySessionFeatureId(String diaryFeatureId) {
        this.diaryFeatureId = diaryFeatureId;
    }

    public String getParseDiarySessionItemId() {
        return diaryItemId;
    }

    public void setParseDiarySessionItemId(String diaryItemId) {
        this.diaryItemId = diaryItemId;
    }

    public String getParseDiarySessionMessage() {
        return message;
    }

    public void setParseDiarySessionMessage(String message) {
        this.message = message;
    }

    public String[] getParseDiarySessionRecipients() {
        return recipients;
    }

    /**
     * The array is stored by reference, so later changes the caller makes to it show up in this
     * session and in what the next save writes.
     */
    public void setParseDiarySessionRecipients(String[] recipients) {
        this.recipients = recipients;
    }

    public Date getParseDiarySessionCreatedAt() {
        return createdAt;
    }

    public void setParseDiarySessionCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public String getParseDiarySessionCreatedBy() {
        return createdBy;
    }

    public void setParseDiarySessionCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public String getParseDiarySessionSchoolId() {
        return schoolId;
    }

    public void setParseDiarySessionSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

}
