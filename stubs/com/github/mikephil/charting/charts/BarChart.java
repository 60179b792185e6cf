/*
 * Stand-in for the chart library's bar chart view (the library is served by no registry here).
 * It draws one bar per entry at its x, its height scaled to the largest y, in the data set's
 * colours, with the value by each bar while the entries are no more than the max visible count.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

public class BarChart extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Description description = new Description();
    private BarData data;
    private boolean drawBarShadow = false;
    private boolean drawValueAboveBar = true;
    private int maxVisibleValueCount = 100;
    /** This chart does not zoom; the flag is kept as the callers set it. */
    private boolean pinchZoom = true;
    private boolean drawGridBackground = true;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawBarShadow(boolean drawBarShadow) {
        this.drawBarShadow = drawBarShadow;
    }

    public void setDrawValueAboveBar(boolean drawValueAboveBar) {
        this.drawValueAboveBar = drawValueAboveBar;
    }

    public void setMaxVisibleValueCount(int maxVisibleValueCount) {
        this.maxVisibleValueCount = maxVisibleValueCount;
    }

    public void setPinchZoom(boolean pinchZoom) {
        this.pinchZoom = pinchZoom;
    }

    public void setDrawGridBackground(boolean drawGridBackground) {
        this.drawGridBackground = drawGridBackground;
    }

    public Description getDescription() {
        return description;
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public BarData getData() {
        return data;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawGridBackground) {
            canvas.drawColor(Color.rgb(240, 240, 240));
        }
        if (data == null || data.getDataSet().getEntryCount() == 0) {
            return;
        }
        BarDataSet set = data.getDataSet();
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = 0;
        for (BarEntry entry : set.getEntries()) {
            minX = Math.min(minX, entry.getX());
            maxX = Math.max(maxX, entry.getX());
            maxY = Math.max(maxY, entry.getY());
        }
        float textSize = 12 * getResources().getDisplayMetrics().scaledDensity;
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        // x runs from half a bar before the first entry to half a bar after the last one; the top
        // keeps a line free for the values.
        float half = data.getBarWidth() / 2;
        float unit = getWidth() / (maxX - minX + 2 * half);
        float bottom = getHeight();
        float scale = maxY > 0 ? (bottom - textSize * 1.5f) / maxY : 0;
        boolean drawValues = set.getEntryCount() <= maxVisibleValueCount;
        for (int i = 0; i < set.getEntryCount(); i++) {
            BarEntry entry = set.getEntries().get(i);
            float left = (entry.getX() - minX) * unit;
            float right = left + 2 * half * unit;
            float top = bottom - entry.getY() * scale;
            if (drawBarShadow) {
                paint.setColor(Color.LTGRAY);
                canvas.drawRect(left, 0, right, bottom, paint);
            }
            paint.setColor(set.getColor(i));
            canvas.drawRect(left, top, right, bottom, paint);
            if (drawValues) {
                paint.setColor(drawValueAboveBar ? Color.DKGRAY : Color.WHITE);
                float y = drawValueAboveBar ? top - textSize / 3 : top + textSize;
                canvas.drawText(String.valueOf((int) entry.getY()), (left + right) / 2, y, paint);
            }
        }
    }
}
