/*
 * Maps a person authorised to pick up or drop off a kid to a table through ORMLite. kidId links
 * the person to the kid. pickUpType records the kind of duty as an int. Instances sort newest
 * first by creation time, so sorting a kid's list puts the latest entry at its head.
 */
package com.quavilor.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

/**
 * A person allowed to pick up or drop a kid.
 */
@DatabaseTable
public class PickDrop implements Serializable, Comparable<PickDrop> {

    private static final long serialVersionUID = 6350209527574299294L;

    @DatabaseField(generatedId = true)
    private Integer id;
    @DatabaseField
    private String pickDropId;
    /**
     * Column is named KidID; it can be set but not read back through this class.
     */
    @DatabaseField(columnName = "KidID")
    private String kidId;
    @DatabaseField
    private String name;
    @DatabaseField
    private String relation;
    @DatabaseField
    private String phoneNumber;
    /**
     * Plain int, so a row saved without a type gets 0.
     */
    @DatabaseField
    private int pickUpType;
    @DatabaseField
    private String profileImageUrl;
    @DatabaseField
    private Date createdAt;
    @DatabaseField
    private Date updatedAt;

    public PickDrop() {
        super();
    }

    public String getPickDropId() {
        return pickDropId;
    }

    public void setPickDropId(String pickDropId) {
        this.pickDropId = pickDropId;
    }

    public void setKidId(String kidId) {
        this.kidId = kidId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public int getPickUpType() {
        return pickUpType;
    }

    public void setPickUpType(int pickUpType) {
        this.pickUpType = pickUpType;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    public void setProfileImageUrl(String profileImageUrl) {
        this.profileImageUrl = profileImageUrl;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     * Newest first (by createdAt), so the first of a sorted list is the latest entry.
     */
    @Override
    public int compareTo(PickDrop another) {
        // A null createdAt sorts after any dated entry. The expression gives 1 - 0 = 1 when only
        // this one is null, 0 - 1 = -1 when only the other is, and 1 - 1 = 0 when both are.
        if (createdAt == null || another.createdAt == null)
            return (createdAt == null ? 1 : 0) - (another.createdAt == null ? 1 : 0);
        // Arguments are reversed to get newest first: with this at 10:00 and another at 11:00,
        // another.compareTo(this) is positive, so the 11:00 entry comes first.
        return another.createdAt.compareTo(createdAt);
    }
}
