/*
 * Holds a franchise record as an ORMLite row and a Serializable object. The class has only
 * setters, so its values are written and then persisted, and nothing here reads them back.
 * Contact, address, curriculum and logo are plain strings, while features is a serialized array of
 * ints.
 */
package com.quavilor.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

/**
 * A franchise that owns schools.
 */
@DatabaseTable
public class Franchise implements Serializable {

    /**
     * Changing this value makes Franchise objects serialized earlier unreadable.
     */
    private static final long serialVersionUID = 6350209527574299294L;

    /**
     * Set by the database on insert; this class has no accessor for it.
     */
    @DatabaseField(generatedId = true)
    private Integer id;
    /**
     * Has no explicit column name, so ORMLite names the column after the field.
     */
    @DatabaseField
    private String objectId;
    @DatabaseField
    private String name;
    @DatabaseField
    private String email;
    @DatabaseField
    private String primaryPhone;
    @DatabaseField
    private String secondaryPhone;
    @DatabaseField
    private String city;
    @DatabaseField
    private String country;
    /**
     * Kept as a string, so leading zeros and letters survive.
     */
    @DatabaseField
    private String pinCode;
    @DatabaseField
    private String address;
    @DatabaseField
    private String curriculumId;
    @DatabaseField
    private String logo;
    /**
     * The whole Integer array is serialized into one column, so single features cannot be matched
     * in SQL; it reads back as null if never set.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private Integer[] features;
    @DatabaseField
    private Date createdAt;
    @DatabaseField
    private Date updatedAt;

    /**
     * ORMLite builds rows through this no-argument constructor.
     */
    public Franchise() {
        super();
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPrimaryPhone(String primaryPhone) {
        this.primaryPhone = primaryPhone;
    }

    public void setSecondaryPhone(String secondaryPhone) {
        this.secondaryPhone = secondaryPhone;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setPinCode(String pinCode) {
        this.pinCode = pinCode;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCurriculumId(String curriculumId) {
        this.curriculumId = curriculumId;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setFeatures(Integer[] features) {
        this.features = features;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }
}
