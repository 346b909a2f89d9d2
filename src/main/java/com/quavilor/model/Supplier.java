/*
 * Describes a supplier record as a bean whose fields carry ORMLite column mappings. It has a
 * string constant for the record type and one for each attribute. Apart from the generated id,
 * every column name, whether set by columnName or taken from the field name, equals one of these
 * constants, so the same string names both. Each accessor carries a Supplier prefix and reads or
 * writes one field. Only the two Boolean flags involve conversion, as described at their getters
 * and setters.
 */
package com.quavilor.model;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.util.Date;

public class Supplier implements Serializable, Cloneable {
    /**
     * Supplier table
     */
    public static final String SUPPLIER = "Supplier";
    public static final String SUPPLIER_OBJECT_ID = "objectId";
    public static final String SUPPLIER_CREATED_AT = "createdAt";
    public static final String SUPPLIER_CREATED_BY = "createdBy";
    public static final String SUPPLIER_NAME = "name";
    public static final String SUPPLIER_COMPANY_NAME = "companyName";
    public static final String SUPPLIER_PHONE = "phone";
    public static final String SUPPLIER_MOBILE = "mobile";
    public static final String SUPPLIER_EMAIL = "email";
    public static final String SUPPLIER_FAX = "fax";
    public static final String SUPPLIER_WEBSITE = "website";
    public static final String SUPPLIER_ADDRESS = "address";
    public static final String SUPPLIER_DELETED_BY = "deletedBy";
    public static final String SUPPLIER_IS_DELETED = "isDeleted";
    public static final String SUPPLIER_SCHOOL_ID = "schoolId";
    public static final String SUPPLIER_INSTITUTE_ID = "instituteId";
    public static final String SUPPLIER_IS_DEFAULT = "isDefault";

    /**
     * Local key generated on insert. It is separate from the objectId string column, and no
     * accessor reads or writes it.
     */
    @DatabaseField(generatedId = true)
    private Integer id;
    @DatabaseField(columnName = "objectId")
    private String objectId;
    @DatabaseField(columnName = "createdAt")
    private Date createdAt;
    @DatabaseField(columnName = "createdBy")
    private String createdBy;
    @DatabaseField(columnName = "name")
    private String name;
    @DatabaseField(columnName = "companyName")
    private String companyName;
    @DatabaseField(columnName = "phone")
    private String phone;
    @DatabaseField(columnName = "mobile")
    private String mobile;
    @DatabaseField(columnName = "email")
    private String email;
    @DatabaseField(columnName = "fax")
    private String fax;
    @DatabaseField(columnName = "website")
    private String website;
    @DatabaseField(columnName = "address")
    private String address;
    @DatabaseField(columnName = "deletedBy")
    private String deletedBy;
    /**
     * No columnName is given, so ORMLite names the column isDeleted after the field, which still
     * matches SUPPLIER_IS_DELETED. The field is boxed, so it is null on a fresh object, and false
     * is only the declared column default.
     */
    @DatabaseField(defaultValue = "false")
    private Boolean isDeleted;
    @DatabaseField(columnName = "schoolId")
    private String schoolId;
    @DatabaseField(columnName = "instituteId")
    private String instituteId;
    @DatabaseField(defaultValue = "false")
    private Boolean isDefault;

    public String getSupplierObjectId() {
        return objectId;
    }

    public void setSupplierObjectId(String objectId) {
        this.objectId = objectId;
    }

    public Date getSupplierCreatedAt() {
        return createdAt;
    }

    public void setSupplierCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public String getSupplierCreatedBy() {
        return createdBy;
    }

    public void setSupplierCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public String getSupplierName() {
        return name;
    }

    public void setSupplierName(String name) {
        this.name = name;
    }

    public String getSupplierCompanyName() {
        return companyName;
    }

    public void setSupplierCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getSupplierPhone() {
        return phone;
    }

    public void setSupplierPhone(String phone) {
        this.phone = phone;
    }

    public String getSupplierMobile() {
        return mobile;
    }

    public void setSupplierMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getSupplierEmail() {
        return email;
    }

    public void setSupplierEmail(String email) {
        this.email = email;
    }

    public String getSupplierFax() {
        return fax;
    }

    public void setSupplierFax(String fax) {
        this.fax = fax;
    }

    public String getSupplierWebsite() {
        return website;
    }

    public void setSupplierWebsite(String website) {
        this.website = website;
    }

    public String getSupplierAddress() {
        return address;
    }

    public void setSupplierAddress(String address) {
        this.address = address;
    }

    public String getSupplierDeletedBy() {
        return deletedBy;
    }

    public void setSupplierDeletedBy(String deletedBy) {
        this.deletedBy = deletedBy;
    }

    /**
     * Boolean.TRUE.equals treats null as false, so callers get a primitive without risking an
     * unboxing NullPointerException.
     */
    public boolean getSupplierIsDeleted() {
        return Boolean.TRUE.equals(isDeleted);
    }

    /**
     * Takes a primitive and autoboxes it, so once this is called the field is no longer null.
     */
    public void setSupplierIsDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    public String getSupplierSchoolId() {
        return schoolId;
    }

    public void setSupplierSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public String getSupplierInstituteId() {
        return instituteId;
    }

    public void setSupplierInstituteId(String instituteId) {
        this.instituteId = instituteId;
    }

    /**
     * Unlike getSupplierIsDeleted, this returns the Boolean as it is. It is null on any object
     * whose flag was never set or loaded, so a caller that unboxes it must check for null first.
     */
    public Boolean getSupplierIsDefault() {
        return isDefault;
    }

    /**
     * Takes a primitive, so after this call getSupplierIsDefault no longer returns null.
     */
    public void setSupplierIsDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }
}
