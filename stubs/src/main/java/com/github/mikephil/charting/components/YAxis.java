// A small stand-in for the chart library's API as this app uses it, written for this project.
package com.github.mikephil.charting.components;

/**
 * Settings of a chart's value axis.
 */
public class YAxis {

    private boolean enabled = true;
    private boolean drawLabels = true;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isDrawLabelsEnabled() {
        return drawLabels;
    }

    public void setDrawLabels(boolean enabled) {
        this.drawLabels = enabled;
    }
}
