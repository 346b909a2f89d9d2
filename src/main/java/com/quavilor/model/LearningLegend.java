/*
 * Holds one legend row for ORMLite: text fields for object id, scale type, album id, image path
 * and name, an int order, and the image itself as raw bytes. The accessors pass values through
 * unchanged, and the constants name the columns for queries. Unlike the other Learning model
 * classes alongside it, it implements neither Serializable nor Cloneable.
 */
package com.quavilor.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

public class LearningLegend {

    @DatabaseField(generatedId = true)
    private Integer id;

    @DatabaseField(columnName = "objectId")
    private String objectId;

    @DatabaseField(columnName = "scaleType")
    private String scaleType;

    /**
     * A primitive int, so a new legend starts at 0 and the value can never be null, unlike the
     * Integer order fields in the other models.
     */
    @DatabaseField(columnName = "order")
    private int order;

    @DatabaseField(columnName = "albumId")
    private String albumId;

    @DatabaseField(columnName = "imagePath")
    private String imagePath;

    /**
     * No columnName is given, so ORMLite names the column after the field, legendImageBytes.
     * BYTE_ARRAY keeps the raw bytes, and the field is package-private rather than private.
     */
    @DatabaseField(dataType = DataType.BYTE_ARRAY)
    byte[] legendImageBytes;

    @DatabaseField(columnName = "name")
    private String name;

    /**
     * Instantiates a new LearningLegend Object.
     */
    public LearningLegend() {
        // ORMLite needs a no-arg constructor
    }

    public static final String LEARNING_LEGEND_OBJECT_ID = "objectId";
    public static final String LEARNING_LEGEND_SCALE_TYPE = "scaleType";
    public static final String LEARNING_LEGEND_ORDER = "order";
    public static final String LEARNING_LEGEND_ALBUM_ID = "albumId";
    /**
     * Holds the imagePath column name, which is used by get/setLearningLegendUriPath.
     */
    public static final String LEARNING_LEGEND_URI_PATH = "imagePath";
    public static final String LEARNING_LEGEND_NAME = "name";

    /**
     * Returns the stored byte array itself, so writing into it changes this legend's image data.
     */
    public byte[] getLegendImage() {
        return legendImageBytes;
    }

    public void setLegendImage(byte[] legendImage) {
        this.legendImageBytes = legendImage;
    }

    public String getLearningLegendObjectId() {
        return objectId;
    }

    public void setLearningLegendObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getLearningLegendScaleType() {
        return scaleType;
    }

    public void setLearningLegendScaleType(String learningLegendScaleType) {
        this.scaleType = learningLegendScaleType;
    }

    public int getLearningLegendOrder() {
        return order;
    }

    public void setLearningLegendOrder(int learningLegendOrder) {
        this.order = learningLegendOrder;
    }

    public String getLearningLegendAlbumId() {
        return albumId;
    }

    public void setLearningLegendAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public String getLearningLegendName() {
        return name;
    }

    public void setLearningLegendName(String legendName) {
        this.name = legendName;
    }

    public String getLearningLegendUriPath() {
        return imagePath;
    }

    public void setLearningLegendUriPath(String imagePath) {
        this.imagePath = imagePath;
    }
}
