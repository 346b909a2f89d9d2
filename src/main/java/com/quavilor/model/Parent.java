/*
 * Maps a parent of a family to a table through ORMLite. Some fields use explicit column names that
 * differ from the Java field names, so queries must use those column names. familyId links the
 * parent to its family. notificationChoice and parentUsingApp record how the parent is reached.
 * Profile image, usage flag and timestamps can be written but not read back here.
 */
package com.quavilor.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

/**
 * A parent (mother, father or guardian) of a family.
 */
@DatabaseTable
public class Parent implements Serializable {

    private static final long serialVersionUID = 6350209527574299294L;

    @DatabaseField(generatedId = true)
    private Integer id;
    /**
     * Column is named ParentID, not parentId; raw queries must use the column name.
     */
    @DatabaseField(columnName = "ParentID")
    private String parentId;
    @DatabaseField(columnName = "PhoneNumber")
    private String phoneNumber;
    @DatabaseField
    private String name;
    @DatabaseField
    private String email;
    @DatabaseField
    private String relation;
    /**
     * Column FamilyID holds the family link; parents of one family share this value.
     */
    @DatabaseField(columnName = "FamilyID")
    private String familyId;
    /**
     * Plain int, so a row saved without a choice gets 0.
     */
    @DatabaseField
    private int notificationChoice;
    @DatabaseField
    private String profileImageUrl;
    /**
     * The boolean field is stored in the isUsingApp column and defaults to false when unset.
     */
    @DatabaseField(columnName = "isUsingApp")
    private boolean parentUsingApp;
    @DatabaseField
    private Date createdAt;
    @DatabaseField
    private Date updatedAt;

    public Parent() {
        super();
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public String getFamilyId() {
        return familyId;
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }

    public int getNotificationChoice() {
        return notificationChoice;
    }

    public void setNotificationChoice(int notificationChoice) {
        this.notificationChoice = notificationChoice;
    }

    public void setProfileImageUrl(String profileImageUrl) {
        this.profileImageUrl = profileImageUrl;
    }

    /**
     * Setter only; the flag is persisted but not read back through this class.
     */
    public void setParentUsingApp(boolean parentUsingApp) {
        this.parentUsingApp = parentUsingApp;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }
}
