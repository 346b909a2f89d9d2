package com.quavilor.customview.powermenu;

import android.graphics.drawable.Drawable;

/**
 * Entry of an icon power menu: icon, title and the type the click handler switches on.
 */
public class IconPowerMenuItem {

    private final Drawable icon;
    private final int type;
    private final String title;

    public IconPowerMenuItem(Drawable icon, int type, String title) {
        this.icon = icon;
        this.type = type;
        this.title = title;
    }

    public Drawable getIcon() {
        return icon;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }
}
