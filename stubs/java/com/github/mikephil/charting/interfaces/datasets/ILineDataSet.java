// Stand-in for the MPAndroidChart charting library, which no registry here serves: only the members the app uses.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

/** A line of a line chart. */
public interface ILineDataSet extends IDataSet<Entry> {
    float getLineWidth();
    float getCircleRadius();
    int getCircleColor();
}
