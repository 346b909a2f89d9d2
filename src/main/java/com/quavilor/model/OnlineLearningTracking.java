/*
 * Maps one tracking row to ORMLite: a generated integer id, a string objectId, and kid, activity,
 * category, session, rating and timing columns. The public string constants give the column names,
 * so query code that filters on them matches the annotated fields exactly. Values only move
 * through plain getters and setters; nothing here validates, converts or derives them.
 */
package com.quavilor.model;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.util.Date;

public class OnlineLearningTracking implements Serializable,Cloneable {

	/**
	 * Assigned by ORMLite when the row is created; it is separate from objectId, which the caller
	 * sets as a string.
	 */
	@DatabaseField(generatedId = true)
	private Integer id;
	@DatabaseField(columnName = "objectId")
	private String objectId;
	public String getObjectId() {
		return objectId;
	}
	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}
	/**
	 * Column-name constants. Changing one renames the column for the field annotated with it, so
	 * existing tables and queries must change with it.
	 */
	public static final String TABLE_NAME = "OnlineLearningTracking";
	public static final String OBJECT_ID = "objectId";
	public static final String SCHOOL_ID = "schoolId";
	public static final String ACTIVITY_ID = "activityId";
	public static final String CATEGORY_ID = "categoryId";
	public static final String KID_ID = "kidId";
	public static final String MEASURE = "measure";
	public static final String RATING_VALUE = "ratingValue";
	public static final String SESSION_ID = "learningSessionId";
	public static final String RATING = "rating";
	public static final String START_DATE = "startDateTime";
	public static final String END_DATE = "endDateTime";
	public static final String SESSION_DATE = "activitySessionDate";
	public static final String CREATED_AT = "createdAt";
	@DatabaseField(columnName = KID_ID)
	private String kidId;
	
	/**
	 * Stored as a java.util.Date, so any time of day set here is kept along with the session day.
	 */
	@DatabaseField(columnName = SESSION_DATE)
	private Date activitySessionDate;
	
	@DatabaseField(columnName = MEASURE)
	private String measure;
	
	@DatabaseField(columnName = SESSION_ID)
	private String learningSessionId;

	@DatabaseField(columnName = RATING)
	private String rating;

	@DatabaseField(columnName = ACTIVITY_ID)
	private String activityId;
	
	@DatabaseField(columnName = CATEGORY_ID)
	private String categoryId;

	/**
	 * Start and end are independent: nothing checks that endDateTime follows startDateTime, and
	 * either may be null.
	 */
	@DatabaseField(columnName = START_DATE)
	private Date startDateTime;

	@DatabaseField(columnName = END_DATE)
	private Date endDateTime;

	/**
	 * Numeric rating kept apart from the string rating column; this class does not keep the two in
	 * sync.
	 */
	@DatabaseField(columnName = RATING_VALUE)
	private Long ratingValue;

	@DatabaseField(columnName = CREATED_AT)
	private Date createdAt;

	public String getKidId() {
		return kidId;
	}
	public void setKidId(String kidId) {
		this.kidId = kidId;
	}

	public String getMeasure() {
		return measure;
	}

	public void setMeasure(String measure) {
		this.measure = measure;
	}
	
	public String getLearningSessionId() {
		return learningSessionId;
	}

	public void setLearningSessionId(String learningSessionId) {
		this.learningSessionId = learningSessionId;
	}

	public Date getActivitySessionDate() {
		return activitySessionDate;
	}

	public void setActivitySessionDate(Date activitySessionDate) {
		this.activitySessionDate = activitySessionDate;
	}

	public String getRating() {
		return rating;
	}

	public void setRating(String rating) {
		this.rating = rating;
	}

	public Date getStartDateTime() {
		return startDateTime;
	}

	public void setStartDateTime(Date startDateTime) {
		this.startDateTime = startDateTime;
	}

	public Date getEndDateTime() {
		return endDateTime;
	}

	public void setEndDateTime(Date endDateTime) {
		this.endDateTime = endDateTime;
	}

	public String getActivityId() {
		return activityId;
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}
	
	
	

}
