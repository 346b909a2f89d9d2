/*
 * Holds a list of items for a wheel and turns each one into display text. It also keeps the text
 * size and gravity that the wheel reads when drawing. The count and text lookups guard against a
 * null list and out-of-range indexes.
 */
package com.quavilor.customview.wheel.adapter;

import android.content.Context;
import android.view.Gravity;

import java.util.List;

/**
 * Items of an AbstractWheel, shown by their toString(), with the text size (sp) and horizontal gravity to draw them with.
 */
public class ArrayWheelAdapter<T> {

    private final List<T> items;
    private int textSize = 24;
    private int textGravity = Gravity.CENTER;

    public ArrayWheelAdapter(Context context, List<T> items) {
        this.items = items;
    }

    public int getItemsCount() {
        return items == null ? 0 : items.size();
    }

    public CharSequence getItemText(int index) {
        // An index outside 0..count-1 yields null, and with a null or empty list every index does.
        // A null item inside the range yields an empty string instead.
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        T item = items.get(index);
        return item == null ? "" : item.toString();
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public int getTextGravity() {
        return textGravity;
    }

    public void setTextGravity(int textGravity) {
        this.textGravity = textGravity;
    }
}
