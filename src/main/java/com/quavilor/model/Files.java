/*
 * Holds one shared file as an ORMLite row and a Serializable object. Setters fill the metadata,
 * the recipient and the folder. The file is referred to by a stored filePath, a separate
 * localFilePath and a thumbnail. Several fields have only setters here, so they are written and
 * persisted but not read back through this class.
 */
package com.quavilor.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

/**
 * A file shared with a class, kid or school (Files folder, learning submissions).
 */
@DatabaseTable
public class Files implements Serializable {

    /**
     * Changing this value makes Files objects serialized earlier unreadable.
     */
    private static final long serialVersionUID = 7718520947351063229L;

    public boolean isVideoUpdate;

    /**
     * Set by the database on insert; it has no accessor here.
     */
    @DatabaseField(generatedId = true)
    private Integer id;

    @DatabaseField(columnName = "objectId")
    private String objectId;

    @DatabaseField(columnName = "createdAt")
    private Date createdAt;

    @DatabaseField(columnName = "updatedAt")
    private Date updatedAt;

    @DatabaseField(columnName = "createdBy")
    private String createdBy;

    @DatabaseField(columnName = "schoolId")
    private String schoolId;

    @DatabaseField(columnName = "name")
    private String name;

    @DatabaseField(columnName = "description")
    private String description;

    /**
     * Read together with recipientType: the id alone does not say what kind of recipient it names.
     */
    @DatabaseField(columnName = "recipientId")
    private String recipientId;

    /**
     * A plain int with no checks; 0 when never set.
     */
    @DatabaseField(columnName = "recipientType")
    private int recipientType;

    /**
     * A file with a null folderId belongs to no folder.
     */
    @DatabaseField(columnName = "folderId")
    private String folderId;

    @DatabaseField(columnName = "order")
    private int order;

    /**
     * Serialized as one column, so it can hold null or an array of any length; single permissions
     * cannot be queried in SQL.
     */
    @DatabaseField(columnName = "permissions", dataType = DataType.SERIALIZABLE)
    private Integer[] permissions;

    @DatabaseField(columnName = "filePath")
    private String filePath;

    /**
     * Kept apart from name, so the shown title and the attached file's name can differ.
     */
    @DatabaseField(columnName = "attachmentName")
    private String attachmentName;

    /**
     * Kept apart from filePath, so a path on the device can be recorded without losing the stored
     * one.
     */
    @DatabaseField(columnName = "localFilePath")
    private String localFilePath;

    @DatabaseField(columnName = "thumbnailImage")
    private String thumbnailImage;

    /**
     * ORMLite builds rows through this constructor; isVideoUpdate always starts as false.
     */
    public Files() {
        // ORMLite needs a no-arg constructor
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setRecipientId(String recipientId) {
        this.recipientId = recipientId;
    }

    public void setRecipientType(int recipientType) {
        this.recipientType = recipientType;
    }

    public String getFolderId() {
        return folderId;
    }

    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setPermissions(Integer[] permissions) {
        this.permissions = permissions;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getAttachmentName() {
        return attachmentName;
    }

    public void setAttachmentName(String attachmentName) {
        this.attachmentName = attachmentName;
    }

    public String getLocalFilePath() {
        return localFilePath;
    }

    public void setLocalFilePath(String localFilePath) {
        this.localFilePath = localFilePath;
    }

    public void setThumbnailImage(String thumbnailImage) {
        this.thumbnailImage = thumbnailImage;
    }
}
