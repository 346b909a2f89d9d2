/*
 * Records a single poll answer as an ORMLite row: which poll, which option key, the selected
 * option text, the user and kid it belongs to, and a creation time. Every column is a plain string
 * or date, so joins to polls and options happen by matching ids in queries.
 */
package com.quavilor.model;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.util.Date;

public class PollResults implements Serializable, Cloneable {
	public static final String POLL_RESULTS = "PollResults";
 	public static final String POLL_RESULTS_OBJECT_ID = "objectId";
	public static final String POLL_RESULTS_CREATED_AT = "createdAt";
	public static final String POLL_RESULTS_POLL_ID = "pollId";
	public static final String POLL_RESULTS_OPTIONS_ID = "pollOptionId";
	public static final String POLL_RESULTS_SELECTED_OPTION = "selectedOption";
	public static final String POLL_RESULTS_USER_ID = "userId";
	public static final String POLL_RESULTS_KID_ID = "kidId";



	
	/**
	 * Generated on insert. The accessors do not use it to identify the answer; they expose
	 * objectId instead.
	 */
	@DatabaseField(generatedId = true)
	private Integer id;
	
	@DatabaseField(columnName = POLL_RESULTS_OBJECT_ID)
	private String objectId;
	
	@DatabaseField(columnName = POLL_RESULTS_CREATED_AT)
	private Date createdAt;

	@DatabaseField(columnName = POLL_RESULTS_POLL_ID)
	private String pollId;
	
	/**
	 * Both the option key and the option text are stored, so a result can be shown without loading
	 * the PollOptions row. The two are not checked against each other.
	 */
	@DatabaseField(columnName = POLL_RESULTS_OPTIONS_ID)
	private String pollOptionId;
	
	@DatabaseField(columnName = POLL_RESULTS_SELECTED_OPTION)
	private String selectedOption;
	
	/**
	 * userId and kidId are independent columns, and either may be null. Nothing prevents several
	 * rows for the same poll and user.
	 */
	@DatabaseField(columnName = POLL_RESULTS_USER_ID)
	private String userId;
	
	@DatabaseField(columnName = POLL_RESULTS_KID_ID)
	private String kidId;

	public String getPollResultsObjectId() {
		return objectId;
	}

	public void setPollResultsObjectId(String objectId) {
		this.objectId = objectId;
	}

	public Date getPollResultsCreatedAt() {
		return createdAt;
	}

	public void setPollResultsCreatedAt(Date createdAt) {
		this.createdAt = createdAt;
	}

	public String getPollResultsPollId() {
		return pollId;
	}

	public void setPollResultsPollId(String pollId) {
		this.pollId = pollId;
	}

	public String getPollResultsPollOptionId() {
		return pollOptionId;
	}

	public void setPollResultsPollOptionId(String pollOptionId) {
		this.pollOptionId = pollOptionId;
	}

	public String getPollResultsSelectedOption() {
		return selectedOption;
	}

	public void setPollResultsSelectedOption(String selectedOption) {
		this.selectedOption = selectedOption;
	}
	
	public String getPollResultsUserId() {
		return userId;
	}

	public void setPollResultsUserId(String userId) {
		this.userId = userId;
	}
	
	public String getPollResultsKidId() {
		return kidId;
	}

	public void setPollResultsKidId(String kidId) {
		this.kidId = kidId;
	}


}
