// Stand-in for the MPAndroidChart charting library, which no registry here serves: only the members the app uses.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/** A line: its width and the circles at its points (sizes in dp). */
public class LineDataSet extends DataSet<Entry> implements ILineDataSet {
    private float lineWidth = 1f;
    private float circleRadius = 4f;
    private Integer circleColor;

    public LineDataSet(List<Entry> entries, String label) {
        super(entries, label);
    }

    public void setLineWidth(float width) { lineWidth = width; }
    public void setCircleRadius(float radius) { circleRadius = radius; }
    public void setCircleColor(int color) { circleColor = color; }
    public void setDrawCircleHole(boolean enabled) { }

    @Override
    public float getLineWidth() { return lineWidth; }

    @Override
    public float getCircleRadius() { return circleRadius; }

    @Override
    public int getCircleColor() { return circleColor == null ? getColor() : circleColor; }
}
