// Stand-in for the MPAndroidChart charting library, which no registry here serves: only the members the app uses.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.RadarEntry;

/** A polygon of a radar chart. */
public interface IRadarDataSet extends IDataSet<RadarEntry> {
    float getLineWidth();
    boolean isDrawFilledEnabled();
    int getFillColor();
    int getFillAlpha();
}
