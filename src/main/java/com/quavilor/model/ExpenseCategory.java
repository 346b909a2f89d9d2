/*
 * Holds one expense category (name, description, school, institute, creator, deletedBy, and
 * deleted and default flags) as a row mapped by ORMLite, with columns named by the constants. The
 * two Boolean flags have no explicit column name and a declared default of false. Their getters
 * differ: the deleted getter turns null into false, while the default getter returns the Boolean
 * as stored, null included.
 */
package com.quavilor.model;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.util.Date;

public class ExpenseCategory implements Serializable, Cloneable {

    /**
     * Names the category type as a string; no annotation in this class uses it.
     */
    public static final String EXPANSE_CATEGORY = "ExpenseCategory";
    public static final String EXPANSE_CATEGORY_OBJECT_ID = "objectId";
    public static final String EXPANSE_CATEGORY_CREATED_AT = "createdAt";
    public static final String EXPANSE_CATEGORY_CREATED_BY = "createdBy";
    public static final String EXPANSE_CATEGORY_NAME = "name";
    public static final String EXPANSE_CATEGORY_DESCRIPTION = "description";
    public static final String EXPANSE_CATEGORY_IS_DELETED = "isDeleted";
    public static final String EXPANSE_CATEGORY_IS_DEFAULT = "isDefault";
    public static final String EXPANSE_CATEGORY_DELETED_BY = "deletedBy";
    public static final String EXPANSE_CATEGORY_SCHOOL_ID = "schoolId";
    public static final String EXPANSE_CATEGORY_INSTITUTE_ID = "instituteId";
    @DatabaseField(generatedId = true)
    private Integer id;
    @DatabaseField(columnName = EXPANSE_CATEGORY_OBJECT_ID)
    private String objectId;
    @DatabaseField(columnName = EXPANSE_CATEGORY_CREATED_AT)
    private Date createdAt;
    @DatabaseField(columnName = EXPANSE_CATEGORY_CREATED_BY)
    private String createdBy;
    @DatabaseField(columnName = EXPANSE_CATEGORY_NAME)
    private String name;
    @DatabaseField(columnName = EXPANSE_CATEGORY_DESCRIPTION)
    private String description;
    /**
     * The column name comes from the field name, which matches EXPANSE_CATEGORY_IS_DELETED; the
     * same holds for isDefault and EXPANSE_CATEGORY_IS_DEFAULT below.
     */
    @DatabaseField(defaultValue = "false")
    private Boolean isDeleted;
    @DatabaseField(defaultValue = "false")
    private Boolean isDefault;
    @DatabaseField(columnName = EXPANSE_CATEGORY_DELETED_BY)
    private String deletedBy;
    @DatabaseField(columnName = EXPANSE_CATEGORY_SCHOOL_ID)
    private String schoolId;
    @DatabaseField(columnName = EXPANSE_CATEGORY_INSTITUTE_ID)
    private String instituteId;

    public String getExpenseCategoryObjectId() {
        return objectId;
    }

    public void setExpenseCategoryObjectId(String objectId) {
        this.objectId = objectId;
    }

    public Date getExpenseCategoryCreatedAt() {
        return createdAt;
    }

    public void setExpenseCategoryCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public String getExpenseCategoryCreatedBy() {
        return createdBy;
    }

    public void setExpenseCategoryCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public String getExpenseCategoryName() {
        return name;
    }

    public void setExpenseCategoryName(String name) {
        this.name = name;
    }

    public String getExpenseCategoryDescription() {
        return description;
    }

    public void setExpenseCategoryDescription(String description) {
        this.description = description;
    }

    /**
     * Boolean.TRUE.equals returns false for null, so an unset flag reads as not deleted with no
     * unboxing error.
     */
    public boolean getExpenseCategoryIsDeleted() {
        return Boolean.TRUE.equals(isDeleted);
    }

    public void setExpenseCategoryIsDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    public String getExpenseCategoryDeletedBy() {
        return deletedBy;
    }

    public void setExpenseCategoryDeletedBy(String deletedBy) {
        this.deletedBy = deletedBy;
    }

    public String getExpenseCategorySchoolId() {
        return schoolId;
    }

    public void setExpenseCategorySchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public String getExpenseCategoryInstituteId() {
        return instituteId;
    }

    public void setExpenseCategoryInstituteId(String instituteId) {
        this.instituteId = instituteId;
    }

    /**
     * Returns the wrapper as stored, so it is null when the flag was never set or loaded; unboxing
     * it directly would then throw NullPointerException.
     */
    public Boolean getExpenseCategoryIsDefault() {
        return isDefault;
    }

    /**
     * Takes a primitive, so a value set here is never null, yet the getter above must still allow
     * for null on objects never given one.
     */
    public void setExpenseCategoryIsDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

}
