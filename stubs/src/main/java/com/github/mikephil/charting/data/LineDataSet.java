// A small stand-in for the chart library's API as this app uses it, written for this project.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

/**
 * A labelled list of entries drawn as one line.
 */
public class LineDataSet {

    private final List<Entry> yVals;
    private final String label;
    private int color = Color.rgb(140, 234, 255);
    private boolean drawValues = true;
    private boolean drawCircles = true;
    // In dp.
    private float lineWidth = 1f;

    public LineDataSet(List<Entry> yVals, String label) {
        this.yVals = yVals;
        this.label = label;
    }

    public List<Entry> getYVals() {
        return yVals;
    }

    public String getLabel() {
        return label;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public boolean isDrawValuesEnabled() {
        return drawValues;
    }

    public void setDrawValues(boolean enabled) {
        this.drawValues = enabled;
    }

    public boolean isDrawCirclesEnabled() {
        return drawCircles;
    }

    public void setDrawCircles(boolean enabled) {
        this.drawCircles = enabled;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    /** The width in dp. */
    public void setLineWidth(float width) {
        this.lineWidth = width;
    }
}
