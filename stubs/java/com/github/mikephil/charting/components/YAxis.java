// Stand-in for the MPAndroidChart charting library, which no registry here serves: only the members the app uses.
package com.github.mikephil.charting.components;

/** The y axis (on a radar chart: the rings of the web). */
public class YAxis extends AxisBase {
}
