// Stand-in for the MPAndroidChart charting library, which no registry here serves: only the members the app uses.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IRadarDataSet;

import java.util.List;

/** A radar polygon: outline width and colour, and its fill. Highlighting is not drawn. */
public class RadarDataSet extends DataSet<RadarEntry> implements IRadarDataSet {
    private float lineWidth = 2.5f;
    private boolean drawFilled;
    private Integer fillColor;
    private int fillAlpha = 85;

    public RadarDataSet(List<RadarEntry> entries, String label) {
        super(entries, label);
    }

    public void setLineWidth(float width) { lineWidth = width; }
    public void setDrawFilled(boolean filled) { drawFilled = filled; }
    public void setFillColor(int color) { fillColor = color; }
    public void setFillAlpha(int alpha) { fillAlpha = alpha; }
    public void setDrawHighlightCircleEnabled(boolean enabled) { }
    public void setDrawHighlightIndicators(boolean enabled) { }

    @Override
    public float getLineWidth() { return lineWidth; }

    @Override
    public boolean isDrawFilledEnabled() { return drawFilled; }

    @Override
    public int getFillColor() { return fillColor == null ? getColor() : fillColor; }

    @Override
    public int getFillAlpha() { return fillAlpha; }
}
