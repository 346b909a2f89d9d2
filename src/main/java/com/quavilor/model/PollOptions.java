/*
 * Represents one selectable answer of a poll as an ORMLite row, linked to its poll through the
 * pollId string and ranked by the order integer. Accessors only copy values in and out.
 */
package com.quavilor.model;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.util.Date;

public class PollOptions implements Serializable, Cloneable {
	public static final String POLL_OPTIONS = "PollOptions";
 	public static final String POLL_OPTIONS_OBJECT_ID = "objectId";
	public static final String POLL_OPTIONS_CREATED_AT = "createdAt";
	public static final String POLL_OPTIONS_OPTION = "option";
	public static final String POLL_OPTIONS_POLL_ID = "pollId";
	public static final String POLL_OPTIONS_ORDER = "order";

	
	/**
	 * Generated by ORMLite on insert; objectId is a separate string key.
	 */
	@DatabaseField(generatedId = true)
	private Integer id;
	
	@DatabaseField(columnName = POLL_OPTIONS_OBJECT_ID)
	private String objectId;
	
	@DatabaseField(columnName = POLL_OPTIONS_CREATED_AT)
	private Date createdAt;

	@DatabaseField(columnName = POLL_OPTIONS_OPTION)
	private String option;
	
	/**
	 * A plain string column rather than an ORMLite foreign field, so the options for a poll are
	 * found by querying this column.
	 */
	@DatabaseField(columnName = POLL_OPTIONS_POLL_ID)
	private String pollId;
	
	/**
	 * Integer sort position. Duplicates and gaps are not prevented here, so display order relies
	 * on whoever writes it.
	 */
	@DatabaseField(columnName = POLL_OPTIONS_ORDER)
	private Integer order;



	public String getPollOptionsObjectId() {
		return objectId;
	}

	public void setPollOptionsObjectId(String objectId) {
		this.objectId = objectId;
	}

	public Date getPollOptionsCreatedAt() {
		return createdAt;
	}

	public void setPollOptionsCreatedAt(Date createdAt) {
		this.createdAt = createdAt;
	}

	public String getPollOption() {
		return option;
	}

	public void setPollOption(String option) {
		this.option = option;
	}

	public String getPollOptionsPollId() {
		return pollId;
	}

	public void setPollOptionsPollId(String pollId) {
		this.pollId = pollId;
	}

	public Integer getPollOptionsOrder() {
		return order;
	}

	public void setPollOptionsOrder(Integer order) {
		this.order = order;
	}


}
