// A small stand-in for the chart library's API as this app uses it, written for this project.
package com.github.mikephil.charting.data;

import java.util.List;

/**
 * The x labels of a line chart and the data sets drawn over them.
 */
public class LineData {

    private final List<String> xVals;
    private final List<LineDataSet> dataSets;

    public LineData(List<String> xVals, List<LineDataSet> dataSets) {
        this.xVals = xVals;
        this.dataSets = dataSets;
    }

    public List<String> getXVals() {
        return xVals;
    }

    public List<LineDataSet> getDataSets() {
        return dataSets;
    }

    /**
     * Number of entries over all data sets.
     */
    public int getYValCount() {
        int count = 0;
        for (LineDataSet set : dataSets) {
            count += set.getYVals().size();
        }
        return count;
    }
}
