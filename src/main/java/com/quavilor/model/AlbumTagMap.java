/*
 * Stores the tag list of one album as an ORMLite row: albumId identifies the album, and tags holds
 * all of its tags in a single column.
 */
package com.quavilor.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * The tags given to an album.
 */
@DatabaseTable
public class AlbumTagMap implements Serializable {

    private static final long serialVersionUID = -6071839102749920117L;

    @DatabaseField(generatedId = true)
    private Integer id;

    @DatabaseField(columnName = "albumId")
    private String albumId;

    /**
     * The whole array is serialized into one column, so single tags cannot be matched in SQL; a
     * reader gets back the array or null.
     */
    @DatabaseField(columnName = "tags", dataType = DataType.SERIALIZABLE)
    private String[] tags;

    public AlbumTagMap() {
        // ORMLite needs a no-arg constructor
    }

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public String[] getTags() {
        return tags;
    }

    public void setTags(String[] tags) {
        this.tags = tags;
    }
}
