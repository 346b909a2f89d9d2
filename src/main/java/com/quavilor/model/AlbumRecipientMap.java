package com.quavilor.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Links an album to the kid or the school that can see it in the gallery.
 */
@DatabaseTable
public class AlbumRecipientMap implements Serializable {

    private static final long serialVersionUID = 4620318815462704123L;

    @DatabaseField(generatedId = true)
    private Integer id;

    @DatabaseField(columnName = "albumId")
    private String albumId;

    @DatabaseField(columnName = "kidId")
    private String kidId;

    @DatabaseField(columnName = "schoolId")
    private String schoolId;

    public AlbumRecipientMap() {
        // ORMLite needs a no-arg constructor
    }

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public void setKidId(String kidId) {
        this.kidId = kidId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }
}
