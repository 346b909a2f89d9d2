/*
 * Holds one master invoice record mapped to ORMLite columns: each persisted field is bound through
 * a name constant, and the accessor pairs store and return values with no validation or
 * conversion. The amount is held as text, the recipient is split into a type and an id, and
 * deletion and disabling are kept as separate flags. Implementing Serializable lets instances
 * travel through Java serialization.
 */
package com.quavilor.model;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.util.Date;

public class MasterInvoice implements Serializable, Cloneable {

    /**
     * The database generates this local key on insert, and it is null before then. No accessor
     * exposes it, so other code refers to an invoice through objectId.
     */
    @DatabaseField(generatedId = true)
    private Integer id;

    @DatabaseField(columnName = PARSE_MASTER_OBJECT_ID)
    private String objectId;

    @DatabaseField(columnName = PARSE_MASTER_INVOICE_TITLE)
    private String title;

    /**
     * The amount is kept as text, so no numeric parsing, rounding or range check happens here. Any
     * arithmetic must parse it first and handle null or non-numeric values.
     */
    @DatabaseField(columnName = PARSE_MASTER_INVOICE_AMOUNT)
    private String amount;

    /**
     * recipientType is free text stored beside recipientId. Nothing in this class checks that the
     * two agree.
     */
    @DatabaseField(columnName = PARSE_MASTER_INVOICE_RECIPIENT_TYPE)
    private String recipientType;

    @DatabaseField(columnName = PARSE_MASTER_INVOICE_RECIPIENT_ID)
    private String recipientId;

    /**
     * Both dates are java.util.Date objects that the getters return as the same mutable instance.
     * Changing a returned Date therefore changes this invoice.
     */
    @DatabaseField(columnName = PARSE_MASTER_INVOICE_DUE_DATE)
    private Date dueDate;

    @DatabaseField(columnName = PARSE_MASTER_INVOICE_CREATED_AT)
    private Date createdAt;

    @DatabaseField(columnName = PARSE_MASTER_INVOICE_SCHOOL_ID)
    private String schoolId;

    @DatabaseField(columnName = PARSE_MASTER_INVOICE_INSTITUTE_ID)
    private String instituteId;

    /**
     * isDeleted and isDisable carry no column default, unlike hasItems. In a new instance all
     * three primitives start false.
     */
    @DatabaseField(columnName = PARSE_MASTER_INVOICE_DELETED)
    private boolean isDeleted;

    @DatabaseField(columnName = PARSE_MASTER_INVOICE_DESCRIPTION)
    private String description;

    @DatabaseField(columnName = PARSE_MASTER_INVOICE_DISABLE)
    private boolean isDisable;

    @DatabaseField(columnName = PARSE_MASTER_INVOICE_PAYMENT_OPTION_ID)
    private String paymentOptionId;

    /**
     * The hasItems column is declared with a default of false. The flag only says that items
     * exist; the items themselves are not held by this object.
     */
    @DatabaseField(columnName = PARSE_MASTER_INVOICE_ITEMS, defaultValue = "false")
    private boolean hasItems;

    /**
     * Holds the record name MasterInvoice. Unlike the column constants below, no annotation in
     * this class uses it.
     */
    public static final String PARSE_MASTER_INVOICE = "MasterInvoice";
    /**
     * The field annotations above may name these constants before they are declared because they
     * are compile-time constants. The string values are the actual column keys, so editing one
     * renames the column.
     */
    public static final String PARSE_MASTER_OBJECT_ID = "objectId";
    public static final String PARSE_MASTER_INVOICE_AMOUNT = "amount";
    public static final String PARSE_MASTER_INVOICE_TITLE = "title";
    public static final String PARSE_MASTER_INVOICE_DUE_DATE = "dueDate";
    public static final String PARSE_MASTER_INVOICE_RECIPIENT_TYPE = "recipientType";
    public static final String PARSE_MASTER_INVOICE_RECIPIENT_ID = "recipientId";
    public static final String PARSE_MASTER_INVOICE_CREATED_AT = "createdAt";
    public static final String PARSE_MASTER_INVOICE_SCHOOL_ID = "schoolId";
    public static final String PARSE_MASTER_INVOICE_INSTITUTE_ID = "instituteId";
    public static final String PARSE_MASTER_INVOICE_DELETED = "isDeleted";
    public static final String PARSE_MASTER_INVOICE_DESCRIPTION = "description";
    public static final String PARSE_MASTER_INVOICE_DISABLE = "isDisable";
    public static final String PARSE_MASTER_INVOICE_PAYMENT_OPTION_ID = "paymentOptionId";
    public static final String PARSE_MASTER_INVOICE_ITEMS = "hasItems";
    //------------------------End of schema of the table MasterInvoice-----------------------------------------------------------------

    public String getMasterInvoiceObjectId() {
        return this.objectId;
    }

    public void setMasterInvoiceObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getMasterInvoiceTitle() {
        return this.title;
    }

    public void setMasterInvoiceTitle(String title) {
        this.title = title;
    }

    public String getMasterInvoiceAmount() {
        return this.amount;
    }

    public void setMasterInvoiceAmount(String amount) {
        this.amount = amount;
    }

    public String getMasterInvoiceRecipientType() {
        return this.recipientType;
    }

    /**
     * The setter uses the setParse prefix while its getter uses getMasterInvoice, so a search for
     * one name will not find the other.
     */
    public void setParseMasterInvoiceRecipientType(String recipientType) {
        this.recipientType = recipientType;
    }

    public String getMasterInvoiceRecipientId() {
        return this.recipientId;
    }

    public void setMasterInvoiceRecipientId(String recipientId) {
        this.recipientId = recipientId;
    }

    public Date getMasterInvoiceDueDate() {
        return this.dueDate;
    }

    public void setMasterInvoiceDueDate(Date dueDate) {
        this.dueDate = dueDate;
    }

    public Date getMasterInvoiceCreatedAt() {
        return this.createdAt;
    }

    public void setMasterInvoiceCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public String getMasterInvoiceDescription() {
        return this.description;
    }

    public void setMasterInvoiceDescription(String description) {
        this.description = description;
    }

    public String getMasterInvoiceSchoolId() {
        return this.schoolId;
    }

    public void setMasterInvoiceSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public String getMasterInvoiceInstituteId() {
        return this.instituteId;
    }

    public void setMasterInvoiceInstituteId(String instituteId) {
        this.instituteId = instituteId;
    }

    public boolean getMasterInvoiceIsDeleted() {
        return this.isDeleted;
    }

    public void setMasterInvoiceIsDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    public boolean getMasterInvoiceIsDisable() {
        return this.isDisable;
    }

    public void setMasterInvoiceIsDisable(boolean isDisable) {
        this.isDisable = isDisable;
    }

    public boolean getMasterHasItems() {
        return this.hasItems;
    }

    public void setMasterHasItems(boolean hasItems) {
        this.hasItems = hasItems;
    }

    /**
     * The payment option is stored only as an id string. This class does not check that the id
     * refers to an existing option.
     */
    public String getParseMasterInvoicePaymentOptionId() {
        return this.paymentOptionId;
    }

    public void setParseMasterInvoicePaymentOptionId(String paymentOptionId) {
        this.paymentOptionId = paymentOptionId;
    }
}
