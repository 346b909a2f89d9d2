/*
 * Holds one diary record (receiver, routine, measure, rating, description, creator, start and end
 * times, approval state, session and feature ids) as a row mapped by ORMLite. Each annotated field
 * becomes a column named by the constant beside it, so changing a constant renames that column.
 * The accessors only copy values in and out, with no checks or conversions. Their "Parse…" names
 * do not always match the column names; for example, the start-time accessors read and write the
 * startDateTime column. The class is Serializable, so every stored field must keep a serializable
 * type for an instance to be written out whole.
 */
package com.quavilor.model;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.util.Date;

public class DiaryRecord implements Serializable, Cloneable {

    /**
     * Names the record type as a string; no annotation in this class uses it, unlike the column
     * constants below.
     */
    public static final String PARSE_DIARY_RECORD = "DiaryRecord";
    public static final String PARSE_DIARY_RECORD_OBJECT_ID = "objectId";
    public static final String PARSE_DIARY_RECORD_RECEIVER_ID = "receiverId";
    public static final String PARSE_DIARY_RECORD_ROUTINE = "routine";
    public static final String PARSE_DIARY_RECORD_MEASURE = "measure";
    public static final String PARSE_DIARY_RECORD_TYPE = "type";
    public static final String PARSE_DIARY_STRAT_DATE = "startDateTime";
    public static final String PARSE_DIARY_END_DATE = "endDateTime";
    public static final String PARSE_DIARY_RECORD_RATING = "rating";
    public static final String PARSE_DIARY_RECORD_DESCRIPTION = "description";
    public static final String PARSE_DIARY_RECORD_CREATED_AT = "createdAt";
    public static final String PARSE_DIARY_RECORD_CREATED_BY = "createdBy";
    public static final String PARSE_DIARY_RECORD_APPROVAL = "isApproved";
    public static final String PARSE_DIARY_RECORD_APPROVED_BY = "approvedBy";
    public static final String PARSE_DIARY_RECORD_SCHOOL_ID = "schoolId";
    public static final String PARSE_DIARY_RECORD_SESSION_ID = "diarySessionId";
    public static final String PARSE_DIARY_RECORD_FEATURE_ID = "diaryFeaturesId";

    /**
     * The database assigns this local key on insert. It is separate from objectId, and no accessor
     * reads or writes it.
     */
    @DatabaseField(generatedId = true)
    private Integer id;

    @DatabaseField(columnName = PARSE_DIARY_RECORD_OBJECT_ID)
    private String objectId;

    @DatabaseField(columnName = PARSE_DIARY_RECORD_RECEIVER_ID)
    private String receiverId;

    @DatabaseField(columnName = PARSE_DIARY_RECORD_ROUTINE)
    private String routine;

    @DatabaseField(columnName = PARSE_DIARY_RECORD_MEASURE)
    private String measure;

    /**
     * This field is a primitive, so a record whose type was never set holds 0, not null. This
     * class does not define which number stands for which type.
     */
    @DatabaseField(columnName = PARSE_DIARY_RECORD_TYPE)
    private int type;

    @DatabaseField(columnName = PARSE_DIARY_RECORD_RATING)
    private String rating;

    @DatabaseField(columnName = PARSE_DIARY_RECORD_DESCRIPTION)
    private String description;

    /**
     * createdAt and the two date-time fields below hold java.util.Date objects by reference.
     * Altering a Date after passing it to a setter therefore changes this record too.
     */
    @DatabaseField(columnName = PARSE_DIARY_RECORD_CREATED_AT)
    private Date createdAt;

    @DatabaseField(columnName = PARSE_DIARY_RECORD_CREATED_BY)
    private String createdBy;

    @DatabaseField(columnName = PARSE_DIARY_STRAT_DATE)
    private Date startDateTime;

    @DatabaseField(columnName = PARSE_DIARY_END_DATE)
    private Date endDateTime;

    /**
     * Stored as an int rather than a boolean, so a new object starts at 0. The meaning of each
     * value is left to the code that sets it.
     */
    @DatabaseField(columnName = PARSE_DIARY_RECORD_APPROVAL)
    private int isApproved;

    @DatabaseField(columnName = PARSE_DIARY_RECORD_APPROVED_BY)
    private String approvedBy;

    @DatabaseField(columnName = PARSE_DIARY_RECORD_SESSION_ID)
    private String diarySessionId;

    @DatabaseField(columnName = PARSE_DIARY_RECORD_FEATURE_ID)
    private String diaryFeaturesId;


    public String getParseDiaryRecordObjectId() {
        return objectId;
    }

    public void setParseDiaryRecordObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getParseDiaryRecordReceiverId() {
        return receiverId;
    }

    public void setParseDiaryRecordReceiverId(String receiverId) {
        this.receiverId = receiverId;
    }

    public String getParseDiaryRecordRoutine() {
        return routine;
    }

    public void setParseDiaryRecordRoutine(String routine) {
        this.routine = routine;
    }

    public String getParseDiaryRecordMeasure() {
        return measure;
    }

    public void setParseDiaryRecordMeasure(String measure) {
        this.measure = measure;
    }

    public int getParseDiaryRecordType() {
        return type;
    }

    public void setParseDiaryRecordType(int type) {
        this.type = type;
    }

    public String getParseDiaryRecordRating() {
        return rating;
    }

    public void setParseDiaryRecordRating(String rating) {
        this.rating = rating;
    }

    public String getParseDiaryRecordDescription() {
        return description;
    }

    public void setParseDiaryRecordDescription(String description) {
        this.description = description;
    }

    public Date getParseDiaryRecordCreatedAt() {
        return createdAt;
    }

    public void setParseDiaryRecordCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public String getParseDiaryRecordSessionId() {
        return diarySessionId;
    }

    public void setParseDiaryRecordSessionId(String diarySessionId) {
        this.diarySessionId = diarySessionId;
    }

    public String getParseDiaryRecordFeatureId() {
        return diaryFeaturesId;
    }

    public void setParseDiaryRecordFeatureId(String diaryFeaturesId) {
        this.diaryFeaturesId = diaryFeaturesId;
    }

    public String getParseDiaryRecordCreatedBy() {
        return createdBy;
    }

    public void setParseDiaryRecordCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    /**
     * Reads the startDateTime column; the accessor says StartTime, but it returns the full Date
     * that was stored.
     */
    public Date getParseDiaryRecordStartTime() {
        return startDateTime;
    }

    public void setParseDiaryRecordStartTime(Date startDateTime) {
        this.startDateTime = startDateTime;
    }

    public Date getParseDiaryRecordEndTime() {
        return endDateTime;
    }

    public void setParseDiaryRecordEndTime(Date endDateTime) {
        this.endDateTime = endDateTime;
    }

    public int getIsApproved() {
        return isApproved;
    }

    public void setIsApproved(int isApproved) {
        this.isApproved = isApproved;
    }

    public String getApprovedBy() {
        return approvedBy;
    }

    public void setApprovedBy(String approvedBy) {
        this.approvedBy = approvedBy;
    }


}
