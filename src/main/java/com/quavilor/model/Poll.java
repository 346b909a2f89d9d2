/*
 * Holds one poll as an ORMLite row: question, audience, creator, school, kid, timestamps, end time
 * and a soft-delete flag with the user who set it. Column names come from the POLL_ constants, and
 * every accessor carries a Poll prefix, so getter names differ from field names. Nothing here
 * links to option or result rows; those rows carry their own pollId string column.
 */
package com.quavilor.model;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.util.Date;

public class Poll implements Serializable, Cloneable {
	/**
	 * Column names for the fields below. POLL_IS_DELETED matches the isDeleted column, which takes
	 * its name from the field because its annotation sets none.
	 */
	public static final String POLL = "Poll";
	public static final String POLL_CREATED_AT = "createdAt";
	public static final String POLL_OBJECT_ID = "objectId";
	public static final String POLL_QUESTION = "question";
	public static final String POLL_AUDIENCE_ID = "audienceId";
	public static final String POLL_AUDIENCE_TYPE = "audienceType";
	public static final String POLL_CREATED_BY = "createdBy";
	public static final String POLL_ENDS_AT = "pollEndsAt";
	public static final String POLL_SCHOOL_ID = "schoolId";
	public static final String POLL_DELETED_BY = "deletedBy";
	public static final String POLL_IS_DELETED = "isDeleted";
	public static final String POLL_KID_ID = "kidId";
	public static final String POLL_UPDATED_AT = "updatedAt";

	@DatabaseField(columnName = POLL_OBJECT_ID)
	private String objectId;

	@DatabaseField(columnName = POLL_QUESTION)
	private String question;

	/**
	 * Generated by ORMLite on insert and not exposed through any accessor; objectId is the string
	 * key the accessors expose.
	 */
	@DatabaseField(generatedId = true)
	private Integer id;

	@DatabaseField(columnName = POLL_AUDIENCE_ID)
	private String audienceId;

	/**
	 * Nullable Integer code; this class stores it without checking its range.
	 */
	@DatabaseField(columnName = POLL_AUDIENCE_TYPE)
	private Integer audienceType;

	@DatabaseField(columnName = POLL_CREATED_BY)
	private String createdBy;

	@DatabaseField(columnName = POLL_CREATED_AT)
	private Date createdAt;

	@DatabaseField(columnName = POLL_UPDATED_AT)
	private Date updatedAt;

	/**
	 * The end time is stored as given; nothing here compares it with createdAt or the current
	 * time.
	 */
	@DatabaseField(columnName = POLL_ENDS_AT)
	private Date pollEndsAt;

	@DatabaseField(columnName = POLL_DELETED_BY)
	private String deletedBy;

	@DatabaseField(columnName = POLL_SCHOOL_ID)
	private String schoolId;

	/**
	 * Declares a column default of false, but the Boolean field itself may still be null in
	 * memory, so callers of getPollIsDeleted should handle null.
	 */
	@DatabaseField(defaultValue="false")
	private Boolean isDeleted;

	@DatabaseField(columnName = POLL_KID_ID)
	private String kidId;

	public String getPollObjectId() {
		return objectId;
	}

	public void setPollObjectId(String objectId) {
		this.objectId = objectId;
	}

	public String getPollQuestion() {
		return question;
	}

	public void setPollQuestion(String question) {
		this.question = question;
	}

	public Date getPollCreatedAt() {
		return createdAt;
	}

	public void setPollCreatedAt(Date createdAt) {
		this.createdAt = createdAt;
	}

	public Date getPollUpdatedAt() {
		return updatedAt;
	}

	public void setPollUpdatedAt(Date updatedAt) {
		this.updatedAt = updatedAt;
	}

	public String getPollCreatedBy() {
		return createdBy;
	}

	public void setPollCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	public String getPollAudienceId() {
		return audienceId;
	}

	public void setPollAudienceId(String audienceId) {
		this.audienceId = audienceId;
	}

	public Integer getPollAudienceType() {
		return audienceType;
	}

	public void setPollAudienceType(Integer audienceType) {
		this.audienceType = audienceType;
	}

	public Date getPollEndsAt() {
		return pollEndsAt;
	}

	public void setPollEndsAt(Date pollEndsAt) {
		this.pollEndsAt = pollEndsAt;
	}

	public String getPollDeletedBy() {
		return deletedBy;
	}

	public void setPollDeletedBy(String deletedBy) {
		this.deletedBy = deletedBy;
	}

	public String getPollSchoolId() {
		return schoolId;
	}

	public void setPollSchoolId(String schoolId) {
		this.schoolId = schoolId;
	}

	public Boolean getPollIsDeleted() {
		return isDeleted;
	}

	public void setPollIsDeleted(Boolean isDeleted) {
		this.isDeleted = isDeleted;
	}

	public String getPollKidId() {
		return kidId;
	}

	public void setPollKidId(String kidId) {
		this.kidId = kidId;
	}

}
