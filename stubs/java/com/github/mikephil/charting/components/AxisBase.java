// Stand-in for the MPAndroidChart charting library, which no registry here serves: only the members the app uses.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

/** An axis: its labels (shown or not, how many, how a value reads). */
public abstract class AxisBase extends ComponentBase {
    protected ValueFormatter mValueFormatter = new ValueFormatter();
    protected int mLabelCount = 6;
    protected boolean mDrawLabels = true;

    public void setValueFormatter(ValueFormatter formatter) { mValueFormatter = formatter == null ? new ValueFormatter() : formatter; }
    public ValueFormatter getValueFormatter() { return mValueFormatter; }
    public void setLabelCount(int count, boolean force) { mLabelCount = count; }
    public int getLabelCount() { return mLabelCount; }
    public void setDrawLabels(boolean enabled) { mDrawLabels = enabled; }
    public boolean isDrawLabelsEnabled() { return mDrawLabels; }
}
