// Stand-in for the MPAndroidChart charting library, which no registry here serves: only the members the app uses.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

/** Entries with a label and colours (one colour, or one per entry, repeated). */
public abstract class DataSet<T extends Entry> implements IDataSet<T> {
    private final List<T> entries;
    private final String label;
    private List<Integer> colors = new ArrayList<Integer>();

    public DataSet(List<T> entries, String label) {
        this.entries = entries == null ? new ArrayList<T>() : entries;
        this.label = label;
        colors.add(Color.rgb(140, 234, 255));
    }

    public void setColor(int color) {
        colors = new ArrayList<Integer>();
        colors.add(color);
    }

    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }

    @Override
    public int getEntryCount() { return entries.size(); }

    @Override
    public T getEntryForIndex(int index) { return entries.get(index); }

    @Override
    public String getLabel() { return label; }

    @Override
    public int getColor() { return colors.get(0); }

    @Override
    public int getColor(int index) { return colors.get(index % colors.size()); }
}
