/*
 * Maps a teacher's feature permission codes to a table through ORMLite. The codes are held as one
 * serialized array, keyed by the teacher id.
 */
package com.quavilor.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * The feature permission codes of a teacher, indexed by feature.
 */
@DatabaseTable
public class TeacherPermissions implements Serializable {

    private static final long serialVersionUID = 6350209527574299294L;

    @DatabaseField(generatedId = true)
    private Integer id;
    @DatabaseField
    private String teacherId;
    /**
     * SERIALIZABLE stores the Integer array as one Java-serialized blob under the
     * featurePermissions column; boxed elements can be null.
     */
    @DatabaseField(columnName = "featurePermissions", dataType = DataType.SERIALIZABLE)
    private Integer[] teacherFeaturePermissions;

    public TeacherPermissions() {
        super();
    }

    /**
     * Sets the teacherId column despite the method name.
     */
    public void setParseTeacherId(String teacherId) {
        this.teacherId = teacherId;
    }

    public Integer[] getTeacherFeaturePermissions() {
        return teacherFeaturePermissions;
    }

    /**
     * Keeps the caller's array, so later edits to it show through the getter.
     */
    public void setTeacherFeaturePermissions(Integer[] teacherFeaturePermissions) {
        this.teacherFeaturePermissions = teacherFeaturePermissions;
    }
}
