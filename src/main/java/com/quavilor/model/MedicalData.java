/*
 * Maps a kid's medical details to a table through ORMLite. All measurements, including weight,
 * height and blood group, are kept as free text strings, so no unit or format is enforced here.
 * medicalId identifies the record apart from the local generated key.
 */
package com.quavilor.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

/**
 * Medical details of a kid.
 */
@DatabaseTable
public class MedicalData implements Serializable {

    private static final long serialVersionUID = 6350209527574299294L;

    /**
     * Generated by the database on insert; callers match records by medicalId instead.
     */
    @DatabaseField(generatedId = true)
    private Integer id;
    @DatabaseField
    private String medicalId;
    @DatabaseField
    private String allergies;
    @DatabaseField
    private String bloodGroup;
    /**
     * String rather than a number, so values such as "12 kg" are kept exactly as entered.
     */
    @DatabaseField
    private String weight;
    @DatabaseField
    private String height;
    @DatabaseField
    private String notes;
    @DatabaseField
    private String medicalInsurance;
    /**
     * Write-only here: nothing in this class reads createdAt back, unlike updatedAt, which has a
     * getter.
     */
    @DatabaseField
    private Date createdAt;
    @DatabaseField
    private Date updatedAt;

    public MedicalData() {
        super();
    }

    public String getMedicalId() {
        return medicalId;
    }

    public void setMedicalId(String medicalId) {
        this.medicalId = medicalId;
    }

    public String getAllergies() {
        return allergies;
    }

    public void setAllergies(String allergies) {
        this.allergies = allergies;
    }

    public String getBloodGroup() {
        return bloodGroup;
    }

    public void setBloodGroup(String bloodGroup) {
        this.bloodGroup = bloodGroup;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getMedicalInsurance() {
        return medicalInsurance;
    }

    public void setMedicalInsurance(String medicalInsurance) {
        this.medicalInsurance = medicalInsurance;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * Null until set or loaded from a row that has it.
     */
    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }
}
