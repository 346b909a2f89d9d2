/*
 * Maps a school classroom to an ORMLite table and a Serializable object. It is filled through
 * setters and persisted by ORMLite. The parent school is kept twice, as the branch entity and as
 * the plain schoolId string, and the two are set separately.
 */
package com.quavilor.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

/**
 * A classroom of a school (classroomType 2 is a daycare class).
 */
@DatabaseTable
public class Classroom implements Serializable {

    /**
     * Changing this value makes Classroom objects serialized earlier unreadable.
     */
    private static final long serialVersionUID = 6350209527574299294L;

    /**
     * Set by the database on insert and has no setter, so it is null until the row is saved.
     */
    @DatabaseField(generatedId = true)
    private Integer id;
    @DatabaseField
    private String classroomId;
    /**
     * Only the School's id is stored in this column; foreignAutoRefresh makes ORMLite load the
     * full School each time a Classroom is read.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private School branch;
    @DatabaseField
    private String name;
    @DatabaseField
    private String standard;
    @DatabaseField
    private Date startTime;
    @DatabaseField
    private Date endTime;
    /**
     * A plain int with no range check; a classroom that was never set reads as 0.
     */
    @DatabaseField
    private int classroomType;
    @DatabaseField
    private String schoolId;
    @DatabaseField
    private Date createdAt;
    @DatabaseField
    private Date updatedAt;

    /**
     * ORMLite builds rows through this no-argument constructor, so it must stay.
     */
    public Classroom() {
        super();
    }

    public Integer getId() {
        return id;
    }

    public String getClassroomId() {
        return classroomId;
    }

    public void setClassroomId(String classroomId) {
        this.classroomId = classroomId;
    }

    public School getBranch() {
        return branch;
    }

    public void setBranch(School branch) {
        this.branch = branch;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStandard(String standard) {
        this.standard = standard;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public int getClassroomType() {
        return classroomType;
    }

    public void setClassroomType(int classroomType) {
        this.classroomType = classroomType;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     * Gives back the bare name, so wherever a Classroom is turned into text its name appears, or
     * null if no name was set.
     */
    @Override
    public String toString() {
        return name;
    }
}
