/*
 * A plain mutable holder for an item's ids, amounts, dates and discount settings; feeType starts
 * as null and isDeleted as false.
 */
package com.quavilor.adapter;

import java.util.Date;

public class TemplateItemObject {
    public int localId;
    public String itemObjectId;
    public String amount;
    public int paidStatus;
    public String totalAmount;
    public Date dueDate;
    public String particular;
    public String discount;
    public int discountType;
    public String feeType = null;
    public boolean isDeleted = false;
}
