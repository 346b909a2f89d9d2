// Stand-in for the MPAndroidChart charting library, which no registry here serves: only the members the app uses.
package com.github.mikephil.charting.components;

/** The legend: a colour box and the label of each data set, drawn in a row under the chart. */
public class Legend extends ComponentBase {
    public enum LegendHorizontalAlignment { LEFT, CENTER, RIGHT }
    public enum LegendVerticalAlignment { TOP, CENTER, BOTTOM }
    public enum LegendOrientation { HORIZONTAL, VERTICAL }

    private LegendHorizontalAlignment mHorizontalAlignment = LegendHorizontalAlignment.LEFT;
    private LegendVerticalAlignment mVerticalAlignment = LegendVerticalAlignment.BOTTOM;
    private LegendOrientation mOrientation = LegendOrientation.HORIZONTAL;
    private boolean mDrawInside;
    private boolean mWordWrapEnabled;
    private float mXEntrySpace = 6f;
    private float mYEntrySpace;

    public void setHorizontalAlignment(LegendHorizontalAlignment value) { mHorizontalAlignment = value; }
    public void setVerticalAlignment(LegendVerticalAlignment value) { mVerticalAlignment = value; }
    public void setOrientation(LegendOrientation value) { mOrientation = value; }
    public void setDrawInside(boolean value) { mDrawInside = value; }
    public void setWordWrapEnabled(boolean enabled) { mWordWrapEnabled = enabled; }
    public void setXEntrySpace(float space) { mXEntrySpace = space; }
    public float getXEntrySpace() { return mXEntrySpace; }
    public void setYEntrySpace(float space) { mYEntrySpace = space; }
}
