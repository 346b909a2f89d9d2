// Stand-in for the MPAndroidChart charting library, which no registry here serves: only the members the app uses.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IRadarDataSet;

import java.util.List;

/** The polygons of a radar chart. */
public class RadarData extends ChartData<IRadarDataSet> {
    public RadarData(List<IRadarDataSet> dataSets) {
        super(dataSets);
    }
}
