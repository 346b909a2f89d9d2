// Stand-in for the MPAndroidChart charting library, which no registry here serves: only the members the app uses.
package com.github.mikephil.charting.components;

/** The x axis (on a radar chart: the labels at the spokes). */
public class XAxis extends AxisBase {
}
