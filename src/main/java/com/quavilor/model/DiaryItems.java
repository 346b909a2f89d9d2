/*
 * Holds one item of a diary routine as an ORMLite row and a Serializable object. Its identity,
 * name and routine link are plain strings set through setters, and its measures are stored as one
 * serialized array.
 */
package com.quavilor.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * An item of a diary routine (e.g. a dish of the food routine) with its measures.
 */
@DatabaseTable
public class DiaryItems implements Serializable {

    /**
     * Changing this value makes DiaryItems objects serialized earlier unreadable.
     */
    private static final long serialVersionUID = 5309914716580337046L;

    @DatabaseField(generatedId = true)
    private Integer id;

    @DatabaseField(columnName = "objectId")
    private String objectId;

    @DatabaseField(columnName = "name")
    private String name;

    /**
     * A plain string rather than an ORMLite foreign field, so reading an item loads nothing else
     * with it.
     */
    @DatabaseField(columnName = "diaryFeatureId")
    private String diaryFeatureId;

    /**
     * Stored whole as a serialized array, so single measures cannot be queried in SQL.
     */
    @DatabaseField(columnName = "measures", dataType = DataType.SERIALIZABLE)
    private String[] measures;

    /**
     * ORMLite builds rows through this constructor, and then every field is filled from the table.
     */
    public DiaryItems() {
        // ORMLite needs a no-arg constructor
    }

    public String getParseDiaryItemsObjectId() {
        return objectId;
    }

    public void setParseDiaryItemsObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getParseDiaryItemsName() {
        return name;
    }

    public void setParseDiaryItemsName(String name) {
        this.name = name;
    }

    public void setParseDiaryFeatureId(String diaryFeatureId) {
        this.diaryFeatureId = diaryFeatureId;
    }

    public String[] getDiaryItemMeasures() {
        return measures;
    }

    public void setDiaryItemMeasures(String[] measures) {
        this.measures = measures;
    }
}
