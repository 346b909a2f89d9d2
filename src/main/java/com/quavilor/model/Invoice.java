/*
 * Maps an invoice row for ORMLite, binding each field to a column through the constants above and
 * reading or writing it only through plain accessors. The record carries its own string objectId
 * and invoiceNumber alongside a generated integer key. It links to a recipient, school, institute,
 * master invoice, payment option and transaction by string id, and tracks payment through an
 * integer status, a paid date and a paid amount. Money values are held as strings, so any
 * arithmetic requires parsing by the caller.
 */
package com.quavilor.model;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.util.Date;

public class Invoice implements Serializable, Cloneable {

	/**
	 * These constants double as the column names in the annotations below, so a change here
	 * renames the column. Some differ from their field: the createdAt column backs the generated
	 * date and the paidDate column backs paidOn.
	 */
	public static final String PARSE_INVOICE = "Invoice";
	public static final String PARSE_INVOICE_OBJECT_ID = "objectId";
	public static final String PARSE_INVOICE_NUMBER = "invoiceNumber";
	public static final String PARSE_INVOICE_GENERATED_DATE = "createdAt";
	public static final String PARSE_INVOICE_DUE_DATE = "dueDate";
	public static final String PARSE_INVOICE_DESCRIPTION = "description";
	public static final String PARSE_INVOICE_RECIPIENT_ID = "recipientId";
	public static final String PARSE_INVOICE_STATUS = "paidStatus";
	public static final String PARSE_INVOICE_PAID_ON = "paidDate";
	public static final String PARSE_INVOICE_SCHOOL_ID = "schoolId";
	public static final String PARSE_INVOICE_MASTER_ID = "masterInvoiceId";
	public static final String PARSE_INVOICE_TRANSACTION_ID = "transactionId";
	public static final String PARSE_INVOICE_DELETED = "isDeleted";
	public static final String PARSE_INVOICE_PAYMENT_DETAILS = "paymentDetails";
	public static final String PARSE_INVOICE_ITEMS = "hasItems";
	public static final String PARSE_INVOICE_AMOUNT = "amount";
	public static final String PARSE_INVOICE_TITLE = "title";
	public static final String PARSE_INVOICE_PAYMENT_OPTION_ID = "paymentOptionId";
	public static final String PARSE_INVOICE_INSTITUTE_ID = "instituteId";
	public static final String PARSE_INVOICE_PAID_AMOUNT = "paidAmount";

	/**
	 * ORMLite assigns this on insert and no accessor exposes it; objectId is the identifier the
	 * getters and setters work with.
	 */
	@DatabaseField(generatedId = true)
	private Integer id;
	@DatabaseField(columnName = PARSE_INVOICE_OBJECT_ID)
	private String objectId;
	@DatabaseField(columnName = PARSE_INVOICE_NUMBER)
	private String invoiceNumber;
	@DatabaseField(columnName = PARSE_INVOICE_GENERATED_DATE)
	private Date createdAt;
	@DatabaseField(columnName = PARSE_INVOICE_DUE_DATE)
	private Date dueDate;
	@DatabaseField(columnName = PARSE_INVOICE_DESCRIPTION)
	private String description;
	@DatabaseField(columnName = PARSE_INVOICE_RECIPIENT_ID)
	private String recipientId;
	/**
	 * Primitive int, so it reads 0 on a fresh object as well as through the column default; this
	 * class does not define what each status number means.
	 */
	@DatabaseField(columnName = PARSE_INVOICE_STATUS, defaultValue = "0")
	private int paidStatus;
	@DatabaseField(columnName = PARSE_INVOICE_SCHOOL_ID)
	private String schoolId;
	@DatabaseField(columnName = PARSE_INVOICE_MASTER_ID)
	private String masterInvoiceId;
	@DatabaseField(columnName = PARSE_INVOICE_PAID_ON)
	private Date paidOn;
	@DatabaseField(columnName = PARSE_INVOICE_TRANSACTION_ID)
	private String transactionId;
	/**
	 * Primitive boolean with no column default, so a new Invoice starts undeleted in memory until
	 * setInvoiceIsDeleted flags it.
	 */
	@DatabaseField(columnName = PARSE_INVOICE_DELETED)
	private boolean isDeleted;
	@DatabaseField(columnName = PARSE_INVOICE_PAYMENT_DETAILS)
	private String paymentDetails;
	@DatabaseField(columnName = PARSE_INVOICE_ITEMS, defaultValue = "false")
	private boolean hasItems;
	/**
	 * Stored as text rather than a number; it stays null until set, and no format is checked when
	 * a value is written.
	 */
	@DatabaseField(columnName = PARSE_INVOICE_AMOUNT)
	private String amount;
	@DatabaseField(columnName = PARSE_INVOICE_TITLE)
	private String title;
	@DatabaseField(columnName = PARSE_INVOICE_INSTITUTE_ID)
	private String instituteId;
	@DatabaseField(columnName=PARSE_INVOICE_PAYMENT_OPTION_ID)
	private String paymentOptionId;
	/**
	 * Kept apart from amount, so the billed and paid figures can differ; like amount it is an
	 * unchecked string.
	 */
	@DatabaseField(columnName=PARSE_INVOICE_PAID_AMOUNT)
	private String paidAmount;


	public String getInvoiceTitle(){ return this.title;}

	public Date getInvoceDueDate(){ return this.dueDate;}

	public String getInvoiceAmount(){ return this.amount;}

	public String getInvoiceDescription(){
		return this.description;
	}

	public String getInvoiceRecipientId(){
		return this.recipientId;
	}

	/**
	 * Returns the value stored under the createdAt column.
	 */
	public Date getInvoiceGeneratedDate(){
		return this.createdAt;
	}

	public String getInvoiceNumber(){
		return this.invoiceNumber;
	}

	public String getInvoiceObjectId(){
		return this.objectId;
	}

	public int getInvoicePaidStatus(){
		return this.paidStatus;
	}
	public Date getInvoicePaidOn(){
		return this.paidOn;
	}

	public String getInvoiceSchoolId(){
		return this.schoolId;
	}

	public String getInvoiceMasterId(){
		return this.masterInvoiceId;
	}

	public String getInvoiceTransactionId(){
		return this.transactionId;
	}

	public boolean getInvoiceIsDeleted(){
		return this.isDeleted;
	}

	public String getInvoicePaymentDetails(){
		return this.paymentDetails;
	}

	public boolean getInvoiceHasItems(){
		return this.hasItems;
	}

	public String getParseInvoicePaymentOptionId(){return this.paymentOptionId;}

	public String getPaidAmount(){
		return this.paidAmount;
	}

	public void setInvoiceObjectId(String objectId){
		this.objectId = objectId;
	}

	public void setInvoiceAmount(String amount){
		this.amount = amount;
	}

	public void setInvoiceTitle(String title){this.title = title;}

	public void setInvoiceDueDate(Date dueDate){this.dueDate = dueDate;}

	public void setInvoiceGeneratedDate(Date createdAt){this.createdAt = createdAt;}

	public void setInvoiceDescription(String description){
		this.description = description;
	}

	public void setInvoiceNumber(String number){
		this.invoiceNumber = number;
	}

	public void setInvoiceRecipientId(String recipientId) {
		this.recipientId = recipientId;
	}

	/**
	 * Accepts any int; no range check ties it to particular status codes.
	 */
	public void setInvoicePaidStatus(int paidStatus){
		this.paidStatus = paidStatus;
	}

	public void setInvoicePaidOn(Date paidOn){this.paidOn = paidOn;}

	public void setInvoiceSchoolId(String id){
		this.schoolId = id;
	}

	public void setInvoiceMasterId(String id){
		this.masterInvoiceId = id;
	}

	public void setInvoiceTransactionId(String id){
		this.transactionId = id;
	}

	public void setInvoiceIsDeleted(boolean isDeleted){ this.isDeleted = isDeleted;
	}

	public void setInvoicePaymentDetails(String paymentDetails){ this.paymentDetails = paymentDetails;}

	/**
	 * Only records the flag; it neither creates nor loads any item rows.
	 */
	public void setInvoiceHasItems(boolean hasItems){ this.hasItems = hasItems;}

	public void setParseInvoicePaymentOptionId(String paymentOptionId){this.paymentOptionId = paymentOptionId;}

	public void setPaidAmount(String paidAmount){
		this.paidAmount = paidAmount;
	}
}
