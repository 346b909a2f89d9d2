/*
 * Holds only string key names for an invoice-item record, covering its status, money values, due
 * date, parent invoice id and deleted flag. The class has no fields or methods of its own.
 */
package com.quavilor.model;

public class InvoiceItems {

    public static final String PARSE_INVOICE_ITEMS = "InvoiceItems";
    public static final String PARSE_INVOICE_ITEMS_OBJECT_ID = "objectId";
    public static final String PARSE_INVOICE_ITEMS_STATUS = "paidStatus";
    public static final String PARSE_INVOICE_ITEMS_TITLE = "title";
    public static final String PARSE_INVOICE_ITEMS_DESCRIPTION = "description";
    public static final String PARSE_INVOICE_ITEMS_AMOUNT = "amount";
    /**
     * Three separate money keys exist: amount, totalAmount and paidAmount.
     */
    public static final String PARSE_INVOICE_ITEMS_TOTAL_AMOUNT = "totalAmount";
    public static final String PARSE_INVOICE_ITEMS_PAID_AMOUNT = "paidAmount";
    public static final String PARSE_INVOICE_ITEMS_DUE_DATE = "dueDate";
    public static final String PARSE_INVOICE_ITEMS_INVOICE_ID = "invoiceId";
    public static final String PARSE_INVOICE_ITEMS_DELETED = "deleted";
}
