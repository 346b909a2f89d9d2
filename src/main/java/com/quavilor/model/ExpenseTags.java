/*
 * Maps one expense-tag row for ORMLite: each annotated field becomes a column, most named through
 * the string constants declared at the top, and the class offers nothing beyond paired getters and
 * setters. Each row carries a database-generated integer key and a separate string objectId, plus
 * creator, deleter, school and institute identifiers and two flags held as nullable Boolean.
 */
package com.quavilor.model;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.util.Date;

public class ExpenseTags implements Serializable, Cloneable {
	/**
	 * The annotations below reference these column-name constants, so editing a value renames the
	 * mapped column and existing tables would no longer line up with the field.
	 */
	public static final String EXPANSE_TAGS = "ExpenseTags";
	public static final String EXPANSE_TAGS_OBJECT_ID = "objectId";
	public static final String EXPANSE_TAGS_CREATED_AT = "createdAt";
	public static final String EXPANSE_TAGS_CREATED_BY = "createdBy";
	public static final String EXPANSE_TAGS_NAME = "tagName";
	public static final String EXPANSE_TAGS_DELETED_BY = "deletedBy";
	public static final String EXPANSE_TAGS_IS_DELETED = "isDeleted";
	public static final String EXPANSE_TAGS_SCHOOL_ID = "schoolId";
	public static final String EXPANSE_TAGS_INSTITUTE_ID = "instituteId";
	public static final String EXPANSE_TAGS_IS_DEFAULT = "isDefault";

	/**
	 * ORMLite fills this integer key in on insert; no accessor here exposes it, so callers work
	 * with objectId instead.
	 */
	@DatabaseField(generatedId = true)
	private Integer id;
	@DatabaseField(columnName = EXPANSE_TAGS_OBJECT_ID)
	private String objectId;
	@DatabaseField(columnName = EXPANSE_TAGS_CREATED_AT)
	private Date createdAt;
	@DatabaseField(columnName = EXPANSE_TAGS_CREATED_BY)
	private String createdBy;
	@DatabaseField(columnName = EXPANSE_TAGS_NAME)
	private String tagName;
	@DatabaseField(columnName = EXPANSE_TAGS_DELETED_BY)
	private String deletedBy;
	/**
	 * No columnName is given, so the column takes the field name isDeleted, and the table declares
	 * false as its default.
	 */
	@DatabaseField(defaultValue = "false")
	private Boolean isDeleted;
	@DatabaseField(columnName = EXPANSE_TAGS_SCHOOL_ID)
	private String schoolId;
	@DatabaseField(columnName = EXPANSE_TAGS_INSTITUTE_ID)
	private String instituteId;
	@DatabaseField(defaultValue = "false")
	private Boolean isDefault;


	public String getExpenseTagsObjectId() {
		return this.objectId;
	}

	public void setExpenseTagsObjectId(String expanseTagsObjectId) {
		this.objectId = expanseTagsObjectId;
	}

	public Date getExpenseTagsCreatedAt() {
		return this.createdAt;
	}

	public void setExpenseTagsCreatedAt(Date createdAt) {
		this.createdAt = createdAt;
	}

	public String getExpenseTagsCreatedBy() {
		return this.createdBy;
	}

	public void setExpenseTagsCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	public String getExpenseTagsTagName() {
		return this.tagName;
	}

	public void setExpenseTagsTagName(String tagName) {
		this.tagName = tagName;
	}

	public String getExpenseTagsDeletedBy() {
		return this.deletedBy;
	}

	public void setExpenseTagsDeletedBy(String deletedBy) {
		this.deletedBy = deletedBy;
	}

	public Boolean getExpenseTagsIdDeleted() {
		return this.isDeleted;
	}

	public void setExpenseTagsIsDeleted(Boolean isDeleted) {
		this.isDeleted = isDeleted;
	}

	public String getExpenseTagsSchoolId() {
		return this.schoolId;
	}

	public void setExpenseTagsSchoolId(String schoolId) {
		this.schoolId = schoolId;
	}

	public String getExpenseTagsInstituteId() {
		return this.instituteId;
	}

	public void setExpenseTagsInstituteId(String instituteId) {
		this.instituteId = instituteId;
	}

	public Boolean getExpenseTagsIsDefault() {
		return this.isDefault;
	}

	/**
	 * Takes a primitive boolean, so unlike setExpenseTagsIsDeleted it cannot put the field back to
	 * null; the getter can still return null before any set or load.
	 */
	public void setExpenseTagsIsDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}
}
