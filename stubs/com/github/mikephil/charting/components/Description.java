/*
 * Stand-in for the chart library's description label (the library is served by no registry
 * here). This small chart draws no description; the flag is kept as the callers set it.
 */
package com.github.mikephil.charting.components;

public class Description {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
