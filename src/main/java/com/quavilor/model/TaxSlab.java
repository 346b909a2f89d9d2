/*
 * Describes a tax slab record (a title, a tax value and a flag) as a bean whose ORMLite column
 * names match its string constants.
 */
package com.quavilor.model;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

public class TaxSlab implements Serializable, Cloneable {
    /**
     * TaxSlab table
     */
    public static final String TAX_SLAB = "TaxSlab";
    public static final String TAX_SLAB_OBJECT_ID = "objectId";
    public static final String TAX_SLAB_TITLE = "title";
    public static final String TAX_SLAB_TAX = "tax";
    public static final String TAX_SLAB_IS_GST = "isGST";

    /**
     * Generated local key with no accessor; objectId is a separate string column.
     */
    @DatabaseField(generatedId = true)
    private Integer id;
    @DatabaseField(columnName = "objectId")

    private String objectId;
    @DatabaseField(columnName = "title")
    private String title;
    /**
     * A boxed Float, so both this field and getTaxSlabTax can be null when no value was set or
     * loaded.
     */
    @DatabaseField(columnName = "tax")
    private Float tax;
    /**
     * A boxed Boolean that getTaxSlabIsGST returns as it is, so callers must handle null before
     * unboxing.
     */
    @DatabaseField(columnName = "isGST")
    private Boolean isGST;

    public String getTaxSlabObjectId() {
        return objectId;
    }

    public void setTaxSlabObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getTaxSlabTitle() {
        return title;
    }

    public void setTaxSlabTitle(String title) {
        this.title = title;
    }

    public Float getTaxSlabTax() {
        return tax;
    }

    public void setTaxSlabTax(Float tax) {
        this.tax = tax;
    }

    public Boolean getTaxSlabIsGST() {
        return isGST;
    }

    public void setTaxSlabIsGST(Boolean isGST) {
        this.isGST = isGST;
    }
}
