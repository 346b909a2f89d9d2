package com.quavilor.datetimepicker;

import android.graphics.Color;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Colour helpers for the profile screens.
 */
public class Utils {

    private static final Map<String, Integer> EXTRA_COLORS = new HashMap<String, Integer>();

    static {
        EXTRA_COLORS.put("orange", 0xFFFF9800);
        EXTRA_COLORS.put("pink", 0xFFE91E63);
        EXTRA_COLORS.put("violet", 0xFF7F00FF);
        EXTRA_COLORS.put("brown", 0xFF795548);
        EXTRA_COLORS.put("gold", 0xFFFFD700);
        EXTRA_COLORS.put("indigo", 0xFF3F51B5);
        EXTRA_COLORS.put("sky blue", 0xFF87CEEB);
    }

    /**
     * @param colorName a colour name ("Red", "Sky Blue", ...) or "#RRGGBB"
     * @return that colour, or black when the text names no colour (e.g. "")
     */
    public static int getColorValue(String colorName) {
        if (colorName == null) {
            return Color.BLACK;
        }
        String name = colorName.trim().toLowerCase(Locale.US);
        Integer extra = EXTRA_COLORS.get(name);
        if (extra != null) {
            return extra;
        }
        try {
            return Color.parseColor(name.replace(" ", ""));
        } catch (IllegalArgumentException | StringIndexOutOfBoundsException e) {
            return Color.BLACK;
        }
    }
}
