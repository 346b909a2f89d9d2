// Stand-in for the MPAndroidChart charting library, which no registry here serves: only the members the app uses.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.utils.MPPointF;

import java.util.List;

/** The slices of a pie, coloured in turn; gaps between slices in dp. Icons and selection are not drawn. */
public class PieDataSet extends DataSet<PieEntry> {
    private float sliceSpace;

    public PieDataSet(List<PieEntry> entries, String label) {
        super(entries, label);
    }

    public void setSliceSpace(float space) { sliceSpace = space; }
    public float getSliceSpace() { return sliceSpace; }
    public void setDrawIcons(boolean enabled) { }
    public void setIconsOffset(MPPointF offset) { }
    public void setSelectionShift(float shift) { }
}
