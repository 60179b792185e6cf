/*
 * Stand-in for the chart library's bar data (the library is served by no registry here): one
 * data set and the width of a bar in x units.
 */
package com.github.mikephil.charting.data;

public class BarData {
    private final BarDataSet dataSet;
    private float barWidth = 0.85f;

    public BarData(BarDataSet dataSet) {
        this.dataSet = dataSet;
    }

    public void setBarWidth(float barWidth) {
        this.barWidth = barWidth;
    }

    public float getBarWidth() {
        return barWidth;
    }

    public BarDataSet getDataSet() {
        return dataSet;
    }
}
