/*
 * Maps one teacher-to-classroom assignment to a table through ORMLite, with the teacher's role
 * there and the school. The accessors carry longer names than the fields they touch, so any code
 * using them must follow those names. Role and school can only be written here.
 */
package com.quavilor.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Links a teacher to one classroom the teacher is assigned to.
 */
@DatabaseTable
public class TeacherClassroomMap implements Serializable {

    private static final long serialVersionUID = 6350209527574299294L;

    @DatabaseField(generatedId = true)
    private Integer id;
    @DatabaseField
    private String teacherId;
    @DatabaseField
    private String classroomId;
    /**
     * Plain int, so an assignment saved without a role gets 0.
     */
    @DatabaseField
    private int role;
    @DatabaseField
    private String schoolId;

    public TeacherClassroomMap() {
        super();
    }

    /**
     * Reads the teacherId column despite the longer method name.
     */
    public String getTeacherClassroomMapTeacherId() {
        return teacherId;
    }

    public void setTeacherClassroomMapTeacherId(String teacherId) {
        this.teacherId = teacherId;
    }

    public String getTeacherClassroomClassroomId() {
        return classroomId;
    }

    public void setTeacherClassroomClassroomId(String classroomId) {
        this.classroomId = classroomId;
    }

    /**
     * Setter only; role is persisted but not read back through this class.
     */
    public void setTeacherClassroomMapTeacherRole(int role) {
        this.role = role;
    }

    public void setTeacherClassroomMapSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }
}
