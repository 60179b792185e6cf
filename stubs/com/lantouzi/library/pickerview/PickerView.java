/*
 * Stand-in for an outside wheel picker (the library is served by no registry here). It shows the
 * choice between its neighbours; a tap above or below the middle, or a drag of a row's height,
 * moves the choice by one row: onPicking while it moves, onPicked when the finger lifts.
 */
package com.lantouzi.library.pickerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

public class PickerView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<String> items = new ArrayList<>();
    private int selected;
    private int downSelected;
    private float downY;
    private OnPickerListener listener;

    public interface OnPickerListener {
        void onPicking(int selected);

        void onPicked(int selected);
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(20 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setSelections(List<String> items, int selected) {
        this.items = items;
        this.selected = selected;
        invalidate();
    }

    public void setOnPickChangeListener(OnPickerListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float row = getHeight() / 3f;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                downSelected = selected;
                return true;
            case MotionEvent.ACTION_MOVE:
                // Dragging up brings the next items into the middle.
                moveTo(downSelected + Math.round((downY - event.getY()) / row));
                return true;
            case MotionEvent.ACTION_UP:
                if (Math.abs(event.getY() - downY) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    if (event.getY() < row) {
                        moveTo(selected - 1);
                    } else if (event.getY() > 2 * row) {
                        moveTo(selected + 1);
                    }
                } else {
                    moveTo(downSelected + Math.round((downY - event.getY()) / row));
                }
                if (listener != null) {
                    listener.onPicked(selected);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveTo(int index) {
        index = Math.max(0, Math.min(items.size() - 1, index));
        if (index != selected) {
            selected = index;
            invalidate();
            if (listener != null) {
                listener.onPicking(selected);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float row = getHeight() / 3f;
        for (int i = -1; i <= 1; i++) {
            int index = selected + i;
            if (index >= 0 && index < items.size()) {
                paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
                canvas.drawText(items.get(index), getWidth() / 2f, row * (i + 1) + row / 2 + paint.getTextSize() / 3, paint);
            }
        }
    }
}
