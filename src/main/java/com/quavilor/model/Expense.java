/*
 * Holds one expense (amount, tax, TDS figures, payment date and type, supplier, category, album
 * and attachment details) as a row mapped by ORMLite. Each annotated field is stored under the
 * column named by its constant, and fields use wrapper types so an unset value can stay null. The
 * getters treat null differently. Tax, supplier type and the deleted flag fall back to 0 or false.
 * tds and tdsAmount return the Float as it is. Amount and payment type are unboxed, so they need a
 * value first. The isDeleted flag and the deletedBy id let a row be marked as deleted.
 */
package com.quavilor.model;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.util.Date;

public class Expense implements Serializable, Cloneable {

    public static final String EXPANSE_ALBUM_ID = "albumId";
    public static final String EXPANSE_TAX = "tax";
    /**
     * Names the expense type as a string; no annotation here uses it, unlike the column constants
     * around it.
     */
    public static final String EXPANSE = "Expense";
    public static final String EXPANSE_CREATED_AT = "createdAt";
    public static final String EXPANSE_CREATED_BY = "createdBy";
    public static final String EXPANSE_OBJECT_ID = "objectId";
    public static final String EXPANSE_AMOUNT = "amount";
    public static final String EXPANSE_PAYMENT_DATE = "paymentDate";
    public static final String EXPANSE_PAYMENT_TYPE = "paymentType";
    public static final String EXPANSE_CATEGORY_ID = "categoryId";
    public static final String EXPANSE_SUPPLIER_ID = "supplierId";
    public static final String EXPANSE_REFERENCE_NUMBER = "referenceNumber";
    public static final String EXPANSE_NOTES = "notes";
    public static final String EXPANSE_SCHOOL_ID = "schoolId";
    public static final String EXPANSE_INSTITUTE_ID = "instituteId";
    public static final String EXPANSE_IS_DELETED = "isDeleted";
    public static final String EXPANSE_DELETED_BY = "deletedBy";
    public static final String EXPANSE_SUPPLIER_TYPE = "supplierType";
    public static final String EXPANSE_TDS = "tds";
    public static final String EXPANSE_TDS_AMOUNT = "tdsAmount";
    public static final String EXPANSE_TAX_SLAB_ID = "taxSlabId";
    public static final String EXPANSE_ATTACHMENT_FILE = "attachmentFile";
    public static final String EXPANSE_ATTACHMENT_NAME = "attachmentName";
    /**
     * The database assigns this on insert; it is distinct from objectId, and no accessor exposes
     * it.
     */
    @DatabaseField(generatedId = true)
    private Integer id;
    @DatabaseField(columnName = EXPANSE_OBJECT_ID)
    private String objectId;
    @DatabaseField(columnName = EXPANSE_CREATED_AT)
    private Date createdAt;
    @DatabaseField(columnName = EXPANSE_CREATED_BY)
    private String createdBy;
    @DatabaseField(columnName = EXPANSE_AMOUNT)
    private Float amount;
    @DatabaseField(columnName = EXPANSE_PAYMENT_DATE)
    private Date paymentDate;
    @DatabaseField(columnName = EXPANSE_PAYMENT_TYPE)
    private Integer paymentType;
    @DatabaseField(columnName = EXPANSE_REFERENCE_NUMBER)
    private String referenceNumber;
    @DatabaseField(columnName = EXPANSE_CATEGORY_ID)
    private String categoryId;
    @DatabaseField(columnName = EXPANSE_SUPPLIER_ID)
    private String supplierId;
    @DatabaseField(columnName = EXPANSE_TAX)
    private Float tax;
    @DatabaseField(columnName = EXPANSE_NOTES)
    private String notes;
    @DatabaseField(columnName = EXPANSE_SCHOOL_ID)
    private String schoolId;
    @DatabaseField(columnName = EXPANSE_INSTITUTE_ID)
    private String instituteId;
    /**
     * No columnName is given, so ORMLite names the column after the field: "isDeleted", the same
     * text as EXPANSE_IS_DELETED. The column's declared default is false.
     */
    @DatabaseField(defaultValue = "false")
    private Boolean isDeleted;
    @DatabaseField(columnName = EXPANSE_DELETED_BY)
    private String deletedBy;
    @DatabaseField(columnName = EXPANSE_ALBUM_ID)
    private String albumId;
    @DatabaseField(columnName = EXPANSE_TDS)
    private Float tds;
    @DatabaseField(columnName = EXPANSE_TDS_AMOUNT)
    private Float tdsAmount;
    @DatabaseField(columnName = EXPANSE_TAX_SLAB_ID)
    private String taxSlabId;
    @DatabaseField(columnName = EXPANSE_SUPPLIER_TYPE)
    private Integer supplierType;
    @DatabaseField(columnName = EXPANSE_ATTACHMENT_FILE)
    private String attachmentFile;
    @DatabaseField(columnName = EXPANSE_ATTACHMENT_NAME)
    private String attachmentName;

    public String getExpanseObjectId() {
        return objectId;
    }

    public void setExpanseObjectId(String objectId) {
        this.objectId = objectId;
    }

    public Date getExpanseCreatedAt() {
        return createdAt;
    }

    public void setExpanseCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public String getExpanseCreatedBy() {
        return createdBy;
    }

    public void setExpanseCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    /**
     * The stored Float is unboxed to a float, so if amount is null this throws
     * NullPointerException; set or load an amount first.
     */
    public float getExpanseAmount() {
        return amount;
    }

    public void setExpanseAmount(float amount) {
        this.amount = amount;
    }

    public Date getExpansePaymentDate() {
        return paymentDate;
    }

    public void setExpansePaymentDate(Date paymentDate) {
        this.paymentDate = paymentDate;
    }


    /**
     * Unboxes like the amount getter, so a null paymentType throws NullPointerException instead of
     * returning 0.
     */
    public int getExpansePaymentType() {
        return paymentType;
    }

    public void setExpansePaymentType(int paymentType) {
        this.paymentType = paymentType;
    }

    public String getExpanseReferenceNumber() {
        return referenceNumber;
    }

    public void setExpanseReferenceNumber(String referenceNumber) {
        this.referenceNumber = referenceNumber;
    }

    public String getExpanseCategoryId() {
        return categoryId;
    }

    public void setExpanseCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getExpanseSupplierId() {
        return supplierId;
    }

    public void setExpanseSupplierId(String supplierId) {
        this.supplierId = supplierId;
    }

    /**
     * Returns 0 when tax is null, so a freshly built Expense reports a tax of 0.0 rather than
     * throwing.
     */
    public float getExpanseTax() {
        return tax != null ? tax : 0f;
    }

    public void setExpanseTax(float tax) {
        this.tax = tax;
    }

    public String getExpanseNotes() {
        return notes;
    }

    public void setExpanseNotes(String notes) {
        this.notes = notes;
    }

    public String getExpanseSchoolId() {
        return schoolId;
    }

    public void setExpanseSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public String getExpanseInstituteId() {
        return instituteId;
    }

    public void setExpanseInstituteId(String instituteId) {
        this.instituteId = instituteId;
    }

    /**
     * Null counts as not deleted, so a row whose flag was never set reads as false.
     */
    public boolean getExpanseIsDeleted() {
        return isDeleted != null && isDeleted;
    }

    public void setExpanseIsDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    public String getExpanseDeletedBy() {
        return deletedBy;
    }

    public void setExpanseDeletedBy(String deletedBy) {
        this.deletedBy = deletedBy;
    }

    public String getExpanseAlbumId() {
        return albumId;
    }

    public void setExpanseAlbumId(String albumId) {
        this.albumId = albumId;
    }

    /**
     * Returns the wrapper unchanged, so callers must handle null here, unlike with getExpanseTax.
     */
    public Float getExpanseTds() {
        return tds;
    }

    public void setExpanseTds(Float tds) {
        this.tds = tds;
    }

    public Float getExpanseTdsAmount() {
        return tdsAmount;
    }

    public void setExpanseTdsAmount(Float tdsAmount) {
        this.tdsAmount = tdsAmount;
    }

    public String getExpanseTaxSlabId() {
        return taxSlabId;
    }

    public void setExpanseTaxSlabId(String taxSlabId) {
        this.taxSlabId = taxSlabId;
    }

    /**
     * A null supplier type reads as 0, so callers cannot tell an unset type from one set to 0.
     */
    public int getExpanseSupplierType() {
        return supplierType != null ? supplierType : 0;
    }

    /**
     * Because it takes an int, this setter can never store null in supplierType.
     */
    public void setExpanseSupplierType(int supplierType) {
        this.supplierType = supplierType;
    }

    public String getExpanseAttachmentFile() {
        return attachmentFile;
    }

    public void setExpanseAttachmentFile(String attachmentFile) {
        this.attachmentFile = attachmentFile;
    }

    public String getExpanseAttachmentName() {
        return attachmentName;
    }

    public void setExpanseAttachmentName(String attachmentName) {
        this.attachmentName = attachmentName;
    }
}
