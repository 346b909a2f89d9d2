// Stand-in for the MPAndroidChart charting library, which no registry here serves: only the members the app uses.
package com.github.mikephil.charting.components;

/** The chart's description text; the stand-in draws none. */
public class Description extends ComponentBase {
}
