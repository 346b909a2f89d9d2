/*
 * Maps a replacement record to a table through ORMLite. The record links an absent teacher to the
 * teacher covering for them. Both teachers are stored as foreign keys and refreshed when the
 * record is read. The timestamps can be written but not read back here.
 */
package com.quavilor.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

/**
 * A teacher on leave and the teacher who replaces them.
 */
@DatabaseTable
public class TeacherReplacement implements Serializable {

    private static final long serialVersionUID = 6350209527574299294L;

    @DatabaseField(generatedId = true)
    private Integer id;
    @DatabaseField
    private String replacementId;
    /**
     * Only the teacher's id is stored; foreignAutoRefresh makes ORMLite query the teacher table
     * when this record is read, so the Teacher comes back fully loaded.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private Teacher absentTeacher;
    /**
     * Same as absentTeacher: stored by id and filled in with a further query on read.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private Teacher replacementTeacher;
    @DatabaseField
    private Date createdAt;
    @DatabaseField
    private Date updatedAt;

    public TeacherReplacement() {
        super();
    }

    /**
     * Leaves id and both timestamps unset. The teachers passed in need their ids set before
     * saving, since only those ids are written.
     */
    public TeacherReplacement(String replacementId, Teacher absentTeacher, Teacher replacementTeacher) {
        super();
        this.replacementId = replacementId;
        this.absentTeacher = absentTeacher;
        this.replacementTeacher = replacementTeacher;
    }

    public String getReplacementId() {
        return replacementId;
    }

    public void setReplacementId(String replacementId) {
        this.replacementId = replacementId;
    }

    public Teacher getAbsentTeacher() {
        return absentTeacher;
    }

    public void setAbsentTeacher(Teacher absentTeacher) {
        this.absentTeacher = absentTeacher;
    }

    public Teacher getReplacementTeacher() {
        return replacementTeacher;
    }

    public void setReplacementTeacher(Teacher replacementTeacher) {
        this.replacementTeacher = replacementTeacher;
    }

    /**
     * Setter only; createdAt is persisted but not read back through this class.
     */
    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }
}
