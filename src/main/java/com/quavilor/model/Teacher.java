/*
 * Represents a staff member as an ORMLite-mapped bean that also meets the Person contract, so code
 * working with Person can handle a teacher too. Several Person methods map onto differently named
 * fields: getObjectId returns teacherID, and the attendance status methods use teacherStatus.
 * Presence is kept only in memory. getDesignation needs an Android Context because it falls back
 * to role titles from string resources when no designation is stored.
 */
package com.quavilor.model;

import android.content.Context;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quavilor.R;

import java.io.Serializable;
import java.util.Date;

@DatabaseTable
public class Teacher implements Serializable, Person {

    public static final String PARSE_TEACHER = "Teacher";
    public static final String PARSE_TEACHER_FRANCHISE_ID = "franchiseId";
    public static final String PARSE_TEACHER_INSTITUTE_ID = "instituteId";
    public static final String PARSE_TEACHER_ID = "teacherID";
    public static final String PARSE_TEACHER_NAME = "Name";
    public static final String PARSE_TEACHER_EMAIL = "EMail";
    public static final String PARSE_TEACHER_PHONE_NUMBER = "PhoneNumber";
    public static final String PARSE_TEACHER_CLASSROOMS = "ClassRooms";
    public static final String PARSE_TEACHER_DESIGNATION = "designation";
    public static final String PARSE_TEACHER_PHOTO = "Photo";
    public static final String PARSE_TEACHER_ROLE = "Role";
    public static final String PARSE_TEACHER_GENDER = "Gender";
    public static final String PARSE_TEACHER_SCHOOL_ID = "SchoolID";
    public static final String PARSE_TEACHER_TAG_ID = "tagId";
    public static final String PARSE_TEACHER_PERMISSIONS = "featurePermissions";
    public static final String PARSE_TEACHER_DELETED = "deleted";

    private static final long serialVersionUID = 6350209527574299294L;
    @DatabaseField(generatedId = true)
    private Integer id;
    @DatabaseField(columnName = "Name")
    private String name;
    @DatabaseField(columnName = "teacherID")
    private String teacherID;
    @DatabaseField(columnName = "Email")
    private String email;
    @DatabaseField(columnName = "PhoneNumber")
    private String phoneNumber;
    @DatabaseField(columnName = "Gender")
    private String gender;
    /**
     * All classrooms share one string column; the constructor stores its classroom argument here
     * unchanged.
     */
    @DatabaseField(columnName = "ClassRooms")
    private String classrooms;
    /**
     * Stored as int even though its accessors use Integer. setRole unboxes its argument, so
     * passing null throws NullPointerException. getDesignation reads the values 1, 2 and 3 as role
     * titles.
     */
    @DatabaseField(columnName = "Role")
    private int role;
    @DatabaseField(columnName = "SchoolID")
    private String schoolID;
    @DatabaseField
    private String designation;
    @DatabaseField
    private Date createdAt;
    @DatabaseField
    private Date updatedAt;
    @DatabaseField
    private String profileImageUrl;
    /**
     * Backs setAttendanceStatus and getAttendanceStatus from Person. Unlike isPresent, it is
     * persisted.
     */
    @DatabaseField
    private int teacherStatus;
    @DatabaseField
    private String tagId;
    @DatabaseField
    private String instituteId;
    @DatabaseField
    private String franchiseId;
    /**
     * Not annotated, so ORMLite neither stores nor loads it, and it is false on every object read
     * from the table. Java serialization still carries it.
     */
    private boolean isPresent;

    /**
     * Sets only the identity and contact fields; id, role and everything else keep their Java
     * defaults. Role is therefore 0, and getDesignation returns the stored designation (null here)
     * until a role or designation is set.
     */
    public Teacher(String inputTeacherID, String name, String email, String phoneNumber, String classroom) {
        super();
        this.teacherID = inputTeacherID;
        this.name = name;
        this.email = email;
        this.phoneNumber = phoneNumber;
        this.classrooms = classroom;
    }

    public String getSchoolID() {
        return schoolID;
    }

    public void setSchoolID(String schoolID) {
        this.schoolID = schoolID;
    }

    public Teacher() {

    }

    public String getClassrooms() {
        return classrooms;
    }

    public void setClassrooms(String classrooms) {
        this.classrooms = classrooms;
    }

    @Override
    public Integer getId() {
        return id;
    }

    @Override
    public void setAttendanceStatus(int teacherStatus) {
        this.teacherStatus = teacherStatus;
    }

    @Override
    public int getAttendanceStatus() {
        return teacherStatus;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getRole() {
        return role;
    }

    public void setRole(Integer role) {
        this.role = role;
    }

    /**
     * Person's object id is the teacherID string, not the generated integer returned by getId.
     */
    @Override
    public String getObjectId() {
        return teacherID;
    }

    public String getTeacherID() {
        return teacherID;
    }

    public void setTeacherID(String inputTeacherID) {
        this.teacherID = inputTeacherID;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String inputName) {
        this.name = inputName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String inputEmail) {
        this.email = inputEmail;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /**
     * Returns the stored designation when it is non-empty. Otherwise roles 3, 2 and 1 map to the
     * director, centerhead and teacher strings from the context's resources; for example, role 2
     * with designation "" returns the centerhead string. For any other role, an empty or null
     * designation is returned unchanged, so the result can still be null.
     */
    public String getDesignation(Context context) {
        if (designation == null || designation.length() == 0) {
            if (role == 3)
                return context.getResources().getString(R.string.director);
            else if (role == 2)
                return context.getResources().getString(R.string.centerhead);
            else if (role == 1)
                return context.getResources().getString(R.string.teacher);
        }
        return designation;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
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

    @Override
    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    public void setProfileImageUrl(String profileImageUrl) {
        this.profileImageUrl = profileImageUrl;
    }

    @Override
    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    @Override
    public boolean getIsPresent() {
        return this.isPresent;
    }

    @Override
    public void setIsPresent(boolean isPresent) {
        this.isPresent = isPresent;
    }

    /**
     * Fills only id and name; every other field keeps its Java default.
     */
    public Teacher(Integer inputId, String inputName) {
        this.id = inputId;
        this.name = inputName;
    }

    /**
     * The accessors for tagId carry a ParseTeacher prefix, unlike the other accessors in this
     * class.
     */
    public String getParseTeacherTagId() {
        return tagId;
    }

    public void setParseTeacherTagId(String tagId) {
        this.tagId = tagId;
    }

    public String getInstituteId() {
        return instituteId;
    }

    public void setInstituteId(String instituteId) {
        this.instituteId = instituteId;
    }

    public String getFranchiseId() {
        return franchiseId;
    }

    public void setFranchiseId(String franchiseId) {
        this.franchiseId = franchiseId;
    }
}
