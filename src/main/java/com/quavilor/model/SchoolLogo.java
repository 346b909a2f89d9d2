/*
 * Maps a school's logo to a table through ORMLite, keeping the image as raw bytes in one column
 * next to the school id.
 */
package com.quavilor.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * The logo image of a school, stored as image bytes.
 */
@DatabaseTable
public class SchoolLogo implements Serializable {

    private static final long serialVersionUID = 6350209527574299294L;

    @DatabaseField(generatedId = true)
    private Integer id;
    @DatabaseField
    private String schoolId;
    /**
     * BYTE_ARRAY stores the bytes as a blob unchanged.
     */
    @DatabaseField(dataType = DataType.BYTE_ARRAY)
    private byte[] logoImage;

    public SchoolLogo() {
        super();
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    /**
     * Returns the held array itself, so modifying it changes the logo held here.
     */
    public byte[] getLogoImage() {
        return logoImage;
    }

    public void setLogoImage(byte[] logoImage) {
        this.logoImage = logoImage;
    }
}
