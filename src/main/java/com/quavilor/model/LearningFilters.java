/*
 * Maps one learning filter to a table through ORMLite. The row holds the filter's name, the column
 * it applies to, and its position. It also holds the school and curriculum it belongs to, and the
 * list of values it offers. Most fields are write-only here, set before saving. Name, order and
 * values can be read back for display.
 */
package com.quavilor.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A filter of learning activities (its name, order and the values it can take) for a school or curriculum.
 */
@DatabaseTable
public class LearningFilters implements Serializable {

    private static final long serialVersionUID = -812730645591204775L;

    /**
     * Local key generated on insert, independent of objectId.
     */
    @DatabaseField(generatedId = true)
    private Integer id;

    @DatabaseField(columnName = "objectId")
    private String objectId;

    @DatabaseField(columnName = "name")
    private String name;

    @DatabaseField(columnName = "columnName")
    private String columnName;

    /**
     * Plain int, so a filter saved without setOrder gets 0.
     */
    @DatabaseField(columnName = "order")
    private int order;

    @DatabaseField(columnName = "curriculumId")
    private String curriculumId;

    @DatabaseField(columnName = "schoolId")
    private String schoolId;

    /**
     * SERIALIZABLE stores the whole array as one Java-serialized blob, so its values cannot be
     * queried column by column; a null array stays null.
     */
    @DatabaseField(columnName = "filterValues", dataType = DataType.SERIALIZABLE)
    private String[] filterValues;

    public LearningFilters() {
        // ORMLite needs a no-arg constructor
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setCurriculumId(String curriculumId) {
        this.curriculumId = curriculumId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public String[] getFilterValues() {
        return filterValues;
    }

    /**
     * Keeps the caller's array itself, so later changes to that array show through getFilterValues
     * until the row is saved or reloaded.
     */
    public void setFilterValues(String[] filterValues) {
        this.filterValues = filterValues;
    }
}
