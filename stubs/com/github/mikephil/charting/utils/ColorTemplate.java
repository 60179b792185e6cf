/*
 * Stand-in for the chart library's colour templates (the library is served by no registry here).
 */
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class ColorTemplate {
    /** Five bright colours that tell neighbouring bars apart. */
    public static final int[] COLORFUL_COLORS = {
            Color.rgb(230, 81, 0), Color.rgb(46, 125, 50), Color.rgb(21, 101, 192),
            Color.rgb(198, 40, 40), Color.rgb(106, 27, 154)
    };
}
