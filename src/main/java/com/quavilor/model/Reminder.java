/*
 * Stores a reminder as an ORMLite table row: title, body, due time, sender, school, group, class,
 * family, kid, teacher and meeting ids, plus flags for editing and soft deletion. The constants
 * name both local column keys and remote field names, and the date-format patterns live here too.
 * Constructors fill title, body and time, and accessors set the rest. Two getters turn null into
 * defaults, so callers get false or 0 instead of null.
 */
package com.quavilor.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

/**
 * With no tableName given, ORMLite derives the table name from the class.
 */
@DatabaseTable
public class Reminder implements Serializable {

	public static final String REMINDER = "Reminder";
	public static final String PARSE_REMINDER = "Reminder";
	public static final String KEY_ROWID = "id";
	public static final String KEY_STATUS = "status";
	public static final String KEY_TITLE = "title";
	public static final String KEY_BODY = "body";
	public static final String KEY_BIRTHDAY = "birthday";
	public static final String KEY_DATE_TIME = "reminder_date_time";
	/**
	 * Patterns for java.text.SimpleDateFormat. Because hh is the 12-hour clock, the a marker (AM
	 * or PM) is needed to tell morning from evening. DATE_FORMAT drops the time entirely.
	 */
	public static final String DATE_TIME_FORMAT = "dd/MM/yyyy hh:mm a";
	public static final String DATE_FORMAT = "dd/MM/yyyy";
	/**
	 * The kidId field's column is kidID, from this constant, which differs only in case from
	 * PARSE_KIDID. Queries on the local table must use KEY_KIDID.
	 */
	public static final String KEY_KIDID = "kidID";
	public static final String PARSE_KIDID = "kidId";
	public static final String PARSE_FAMILYID = "familyId";
	public static final String PARSE_TEACHER_ID = "teacherId";
	public static final String PARSE_REMINDER_SENDERID = "senderId";
	public static final String KEY_REMINDER_TIME = "reminderTime";
	public static final String PARSE_UPDATED_AT = "updatedAt";
	public static final String PARSE_REMINDER_REMINDINGPREFERENCE = "remindingPreference";
	public static final String PARSE_REMINDER_GROUPID = "groupId";
	public static final String PARSE_SCHOOLID = "schoolId";
	public static final String PARSE_MESSAGE_IS_DELETED = "isDeleted";
	public static final String PARSE_MESSAGE_RECEIVER = "receiver";
	public static final String PARSE_REMINDER_SENDER = "sender";
	public static final String PARSE_MESSAGE_TYPE = "type";
	public static final String PARSE_CLASSID = "classId";
	public static final String PARSE_REMINDER_EVENT_TYPE = "eventType";
	public static final String PARSE_LIVE_MEETING_ID = "liveMeetingId";
	public static final String PARSE_MESSAGE_VAL = "message";
	public static final String KEY_REMINDER_ID = "reminderId";
	public static final String PARSE_MEETING_ID = "meetingId";
	public static final String PARSE_DEFAULT_SCHOOL_ID = "defaultSchoolId";


	@DatabaseField(generatedId = true)	
	private Integer id;

	/**
	 * The column is schoolId although the field is capitalised. Two setter and getter pairs, the
	 * plain ones and the ForRemainder ones, read and write this same field.
	 */
	@DatabaseField(columnName = PARSE_SCHOOLID)
	private String SchoolId;

	/**
	 * Has no setter in this class, so new objects leave it null.
	 */
	@DatabaseField
	private Boolean isEditable;

	@DatabaseField
	private String defaultSchoolId;

	@DatabaseField(columnName = PARSE_REMINDER_GROUPID)
	private String groupId = null;

	@DatabaseField(columnName = KEY_KIDID)
	private String kidId;

	@DatabaseField
	private String title;

	@DatabaseField
	private String body;

	@DatabaseField
	private Date reminder_date_time;

	@DatabaseField(columnName = PARSE_REMINDER_SENDERID)
	private String senderId;

	@DatabaseField(defaultValue="false")
	private boolean isDeleted;

	@DatabaseField(columnName = PARSE_CLASSID)
	private String classId;

	@DatabaseField(columnName = PARSE_FAMILYID)
	private String familyId;
	
	@DatabaseField(columnName = KEY_REMINDER_ID)
	private String reminderID;


	/**
	 * The column default is -1 for rows inserted without a value. The getter returns the Integer
	 * as held, which is null on a new object.
	 */
	@DatabaseField(columnName = PARSE_REMINDER_REMINDINGPREFERENCE, defaultValue="-1")
	private Integer remindingPreference;

	/**
	 * Nullable here, but getReminderEventType reports null as 0.
	 */
	@DatabaseField(columnName = PARSE_REMINDER_EVENT_TYPE)
	private Integer eventType;

	@DatabaseField
	private String teacherId;


	@DatabaseField
	private String receiverName;

	@DatabaseField
	private String meetingId;

	/**
	 * Fixed so that serialized Reminder objects still deserialize after compatible changes to the
	 * class.
	 */
	private static final long serialVersionUID = 9122730071786833456L;

	/**
	 * ORMLite needs a no-argument constructor to build the rows it reads. A new object made here
	 * starts with the title Event.
	 */
	public Reminder() {
		super();
		title = "Event";
	}

	/**
	 * Leaves title exactly as passed, so a null title stays null, unlike the default and date-only
	 * constructors.
	 */
	public Reminder(String title, String body, Date reminder_date_time) {
		this.title = title;
		this.body = body;
		this.reminder_date_time = reminder_date_time;
	}

	/**
	 * Same as the three-argument form, but also sets reminderID, which is stored in the reminderId
	 * column.
	 */
	public Reminder(String title, String body, Date reminder_date_time, String reminderID) {
		this.title = title;
		this.body = body;
		this.reminder_date_time = reminder_date_time;
		this.reminderID = reminderID;
	}

	public Reminder(Date reminder_date_time) {
		this.reminder_date_time = reminder_date_time;
		this.title = "Event";
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setSchoolIdForRemainder(String Schoolid) {
		SchoolId = Schoolid;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public Date getReminder_date_time() {
		return this.reminder_date_time;
	}

	public void setReminder_date_time(Date reminder_date_time) {
		this.reminder_date_time = reminder_date_time;
	}

	public String getKidId() {
		return this.kidId;
	}

	public String getSchoolIdForRemainder() {
		return this.SchoolId;
	}

	public void setKidId(String kidId) {
		this.kidId = kidId;
	}

	public String getReminderID() {
		return this.reminderID;
	}

	public void setReminderID(String reminderID) {
		this.reminderID = reminderID;
	}

	/**
	 * @return the isEditable
	 */
	public Boolean getIsEditable() {
		// Null becomes false, so the result is never null.
		return isEditable == null ? false : isEditable;
	}

	public Integer getRemindingPreference() {
		return remindingPreference;
	}

	public void setRemindingPreference(Integer remindingPreference) {
		this.remindingPreference = remindingPreference;
	}

	public String getSenderId() {
		return senderId;
	}

	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getSchoolId() {
		return SchoolId;
	}

	public void setSchoolId(String schoolId) {
		SchoolId = schoolId;
	}

	public int getReminderEventType() {
		// Example: a row with no eventType yields 0, and a stored 2 yields 2. The int setter can
		// never store null.
		return (eventType == null) ? 0 : eventType;
	}

	public void setReminderEventType(int reminderEventType) {
		this.eventType = reminderEventType;
	}

	public String getClassId() {
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public String getFamilyId() {
		return familyId;
	}

	public void setFamilyId(String familyId) {
		this.familyId = familyId;
	}

	public String getReminderReceiverName() {
		return receiverName;
	}

	public void setReminderReceiverName(String receiverName) {
		this.receiverName = receiverName;
	}

	public boolean getReminderIsDeleted() {
		return isDeleted;
	}

	public void setReminderIsDeleted(boolean bool) {
		this.isDeleted = bool;
	}

	public String getDefaultSchoolId() {
		return defaultSchoolId;
	}

	public void setDefaultSchoolId(String defaultSchoolId) {
		this.defaultSchoolId = defaultSchoolId;
	}

	public String getTeacherId() {
		return teacherId;
	}

	public void setTeacherId(String teacherId) {
		this.teacherId = teacherId;
	}

	public String getMeetingId() {
		return meetingId;
	}

	public void setMeetingId(String meetingId) {
		this.meetingId = meetingId;
	}

}
