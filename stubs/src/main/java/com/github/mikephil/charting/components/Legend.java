// A small stand-in for the chart library's API as this app uses it, written for this project.
package com.github.mikephil.charting.components;

/**
 * Settings of the legend, which lists the data-set labels with colour swatches.
 */
public class Legend {

    public enum LegendPosition {
        BELOW_CHART_LEFT
    }

    private boolean enabled = true;
    // BELOW_CHART_LEFT is the only position, and the one the chart draws at.
    private LegendPosition position = LegendPosition.BELOW_CHART_LEFT;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setPosition(LegendPosition position) {
        this.position = position;
    }
}
