/*
 * Holds one LilBuzz row for ORMLite: each persisted field is bound to a column through a public
 * name constant, and the paired setters and getters store and return values with no checks or
 * conversion. Implementing Serializable lets an instance be passed through Java serialization.
 */
package com.quavilor.model;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.util.Date;

public class LilBuzz implements Serializable, Cloneable {

    /*
    This is a schema of the table LilBuzz
     */
    public static final String LIL_BUZZ_TABLE_NAME="LilBuzz";
    /**
     * Column names shared by the field annotations below. Because queries and mappings can both
     * use these constants, changing a value here renames the stored column everywhere it is
     * referenced.
     */
    public static final String LIL_BUZZ_OBJECT_ID="objectId";
    public static final String LIL_BUZZ_ALBUM_ID="albumId";
    public static final String LIL_BUZZ_TITLE="title";
    public static final String LIL_BUZZ_DESCRIPTION="description";
    public static final String LIL_BUZZ_VIDEO_LINK="videoLink";
    public static final String LIL_BUZZ_ARTICLE_LINK="articleLink";
    public static final String LIL_BUZZ_CREATED_AT="createdAt";
    public static final String LIL_BUZZ_IS_DELETED="isDeleted";


    /**
     * The database assigns this local key when the row is first inserted, and it stays null until
     * then. No accessor exposes it, so callers identify a LilBuzz by its objectId.
     */
    @DatabaseField(generatedId = true)
    private Integer id;

    @DatabaseField(columnName = LIL_BUZZ_OBJECT_ID)
    private String objectId;

    @DatabaseField(columnName = LIL_BUZZ_ALBUM_ID)
    private String albumId;

    @DatabaseField(columnName = LIL_BUZZ_TITLE)
    private String title;

    @DatabaseField(columnName = LIL_BUZZ_CREATED_AT)
    private Date createdAt;

    @DatabaseField(columnName = LIL_BUZZ_DESCRIPTION)
    private String description;

    @DatabaseField(columnName = LIL_BUZZ_VIDEO_LINK)
    private String videoLink;

    @DatabaseField(columnName = LIL_BUZZ_ARTICLE_LINK)
    private String articleLink;

    /**
     * The column is declared with a default of false, and the primitive field is also false in a
     * freshly constructed instance.
     */
    @DatabaseField(columnName = LIL_BUZZ_IS_DELETED, defaultValue = "false")
    private boolean isDeleted;


    public void setLilBuzzObjectId(String objectId) {
        this.objectId = objectId;
    }
    public String getLilBuzzObjectId() {
        return this.objectId;
    }

    public void setLilBuzzCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }
    public Date getLilBuzzCreatedAt() {
        return this.createdAt;
    }

    public void setLilBuzzDescription(String description) {
        this.description = description;
    }
    public String getLilBuzzDescription() {
        return this.description;
    }

    public void setLilBuzzTitle(String title) {
        this.title = title;
    }
    public String getLilBuzzTitle() {
        return this.title;
    }

    public void setLilBuzzAlbumId(String albumId) {
        this.albumId = albumId;
    }
    public String getLilBuzzAlbumId() {
        return this.albumId;
    }

    /**
     * Only updates the in-memory flag. The stored row changes only when the object is persisted
     * again.
     */
    public void setLilBuzzIsDeleted(boolean deleted) {
        this.isDeleted = deleted;
    }
    public boolean getLilBuzzIsDeleted() {
        return this.isDeleted;
    }

    public void setLilBuzzVideoLink(String link) {
        this.videoLink = link;
    }
    public String getLilBuzzVideoLink() {
        return this.videoLink;
    }

    public void setLilBuzzArticleLink(String link) {
        this.articleLink = link;
    }
    public String getLilBuzzArticleLink() {
        return this.articleLink;
    }

}
