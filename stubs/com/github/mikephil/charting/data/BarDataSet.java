/*
 * Stand-in for the chart library's bar data set (the library is served by no registry here):
 * the entries and the colours their bars take in turn.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

public class BarDataSet {
    private final List<BarEntry> entries;
    private int[] colors = {Color.GRAY};

    public BarDataSet(List<BarEntry> entries, String label) {
        // This small chart draws no legend, so the label is not kept.
        this.entries = entries;
    }

    public void setColors(int... colors) {
        this.colors = colors;
    }

    public List<BarEntry> getEntries() {
        return entries;
    }

    public int getEntryCount() {
        return entries.size();
    }

    /** The colour of the bar at this index; the colours repeat when there are more bars. */
    public int getColor(int index) {
        return colors[index % colors.length];
    }
}
