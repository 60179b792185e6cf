/*
 * Stand-in for the chart library's axis type (the library is served by no registry here): it is
 * only handed to IAxisValueFormatter.
 */
package com.github.mikephil.charting.components;

public class AxisBase {
}
