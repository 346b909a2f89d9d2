// Stand-in for the library me.kaede.tagview, which no registry here serves.
package me.kaede.tagview;

import android.graphics.Color;

/** One tag of a {@link TagView}: its text and how it looks (sizes in dp, text sizes in sp). */
public class Tag {
    public String text;
    public int tagTextColor = Color.WHITE;
    public float tagTextSize = 14f;
    public int layoutColor = Color.GRAY;
    public int layoutBorderColor = Color.TRANSPARENT;
    public float layoutBorderSize = 0f;
    public float radius = 5f;
    public boolean isDeletable;
    public String deleteIcon = "×";
    public int deleteIndicatorColor = Color.WHITE;
    public float deleteIndicatorSize = 14f;

    public Tag(String text) {
        this.text = text;
    }
}
