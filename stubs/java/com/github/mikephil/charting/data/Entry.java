// Stand-in for the MPAndroidChart charting library, which no registry here serves: only the members the app uses.
package com.github.mikephil.charting.data;

/** A point of a chart: x and y. */
public class Entry {
    private final float x;
    private final float y;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() { return x; }
    public float getY() { return y; }
}
