/*
 * Holds one diary routine of a school as an ORMLite row and a Serializable object. Setters fill
 * it, and the routine name can also come from the constructor. Its list-valued fields, measures
 * and additionalItems, are each kept whole in one serialized column. TagFragment reads
 * additionalItems as the ids of the tag categories to show.
 */
package com.quavilor.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A diary routine (feature) of a school, e.g. food, nap or diaper, with its measures.
 */
@DatabaseTable
public class Diary implements Serializable {

    /**
     * Changing this value makes Diary objects serialized earlier unreadable.
     */
    private static final long serialVersionUID = -2254907318650721884L;

    @DatabaseField(generatedId = true)
    private Integer id;

    /**
     * This is the id that DBUtil.getDiaryFromDB matches on "objectId"; getDiaryObjectId and
     * setDiaryObjectId read and write it.
     */
    @DatabaseField(columnName = "objectId")
    private String objectId;

    @DatabaseField(columnName = "routine")
    private String routineName;

    @DatabaseField(columnName = "icon")
    private String icon;

    @DatabaseField(columnName = "schoolId")
    private String schoolId;

    @DatabaseField(columnName = "type")
    private int type;

    /**
     * The whole array is serialized into one column; it reads back as null if it was never set.
     */
    @DatabaseField(columnName = "measures", dataType = DataType.SERIALIZABLE)
    private String[] measures;

    /**
     * Each entry is matched against the "objectId" of a DiaryItemsAdditional record, and entries
     * with no matching record are ignored there.
     */
    @DatabaseField(columnName = "additionalItems", dataType = DataType.SERIALIZABLE)
    private String[] additionalItems;

    /**
     * A plain int with no checks; it is 0 when never set, so unset rows all share the same order
     * value.
     */
    @DatabaseField(columnName = "order")
    private int order;

    @DatabaseField(columnName = "featureType")
    private int featureType;

    public Diary() {
        // ORMLite needs a no-arg constructor
    }

    /**
     * Sets only the routine name; objectId stays null, so a Diary made this way cannot be found by
     * id until one is set.
     */
    public Diary(String routineName) {
        this.routineName = routineName;
    }

    public String getDiaryObjectId() {
        return objectId;
    }

    public void setDiaryObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getRoutineName() {
        return routineName;
    }

    public void setRoutineName(String routineName) {
        this.routineName = routineName;
    }

    public void setDiaryIcon(String icon) {
        this.icon = icon;
    }

    public void setDiarySchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String[] getDiaryRoutineMeasures() {
        return measures;
    }

    public void setDiaryRoutineMeasures(String[] measures) {
        this.measures = measures;
    }

    public String[] getAdditionalItems() {
        return additionalItems;
    }

    public void setAdditionalItems(String[] additionalItems) {
        this.additionalItems = additionalItems;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getFeatureType() {
        return featureType;
    }

    public void setFeatureType(int featureType) {
        this.featureType = featureType;
    }
}
