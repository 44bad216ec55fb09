// A small stand-in for the chart library's API as this app uses it, written for this project.
package com.github.mikephil.charting.data;

/**
 * One value of a data set; xIndex is its position in the chart's x-label list.
 */
public class Entry {

    private final float val;
    private final int xIndex;

    public Entry(float val, int xIndex) {
        this.val = val;
        this.xIndex = xIndex;
    }

    public float getVal() {
        return val;
    }

    public int getXIndex() {
        return xIndex;
    }
}
