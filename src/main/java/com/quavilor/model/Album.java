/*
 * Holds one album media item as a row in an ORMLite table and as a Serializable object. The
 * constructors fill a growing set of fields, and the rest are set through setters. Fields with no
 * getter here, such as videoPath, schoolId and isFullSizeImage, are still stored in the table.
 */
package com.quavilor.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

/**
 * One image or video of an album; the items of one album share the same albumId.
 */
@DatabaseTable
public class Album implements Serializable {

    /**
     * Changing this value makes Album objects serialized earlier unreadable.
     */
    private static final long serialVersionUID = -3189417645217362415L;

    /**
     * The database assigns this id when the row is inserted, so it stays null on a new object
     * until it is saved.
     */
    @DatabaseField(generatedId = true)
    private Integer id;

    /**
     * Not unique: every item of one album repeats the same albumId, so queries on it return all of
     * the album's items.
     */
    @DatabaseField(columnName = "albumId")
    private String albumId;

    @DatabaseField(columnName = "objectId")
    private String objectId;

    @DatabaseField
    private Date createdAt;

    @DatabaseField
    private String imagePath;

    @DatabaseField
    private String thumbnailPath;

    /**
     * Stored as a raw int with no checks, so its codes are defined by the code that writes them.
     */
    @DatabaseField
    private int type;

    @DatabaseField
    private String videoPath;

    /**
     * Kept apart from imagePath so that a copy on the device can be recorded without replacing the
     * stored image path.
     */
    @DatabaseField
    private String localImagePath;

    @DatabaseField
    private String schoolId;

    @DatabaseField
    private boolean isFullSizeImage;

    public Album() {
        // ORMLite needs a no-arg constructor
    }

    /**
     * Creates an item that has only its album id; all other fields stay null, 0 or false.
     */
    public Album(String albumId) {
        this.albumId = albumId;
    }

    public Album(String albumId, String imagePath, String thumbnailPath) {
        this.albumId = albumId;
        this.imagePath = imagePath;
        this.thumbnailPath = thumbnailPath;
    }

    /**
     * Leaves localImagePath, schoolId and isFullSizeImage at null or false.
     */
    public Album(String albumId, String objectId, Date createdAt, String imagePath,
                 String thumbnailPath, int type, String videoPath) {
        this.albumId = albumId;
        this.objectId = objectId;
        this.createdAt = createdAt;
        this.imagePath = imagePath;
        this.thumbnailPath = thumbnailPath;
        this.type = type;
        this.videoPath = videoPath;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public void setAlbumVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getAlbumLocalImagePath() {
        return localImagePath;
    }

    public void setAlbumLocalImagePath(String localImagePath) {
        this.localImagePath = localImagePath;
    }

    public void setIsFullSizeImage(boolean isFullSizeImage) {
        this.isFullSizeImage = isFullSizeImage;
    }
}
