/*
 * Keeps one pixel offset over a vertical list of strings, always clamped between the first and
 * last row, and draws the rows around it. A drag changes offset directly. On release, a Scroller
 * either flings or settle starts a short snap, and computeScroll advances it while drawing. When
 * the scroll stops, settle runs again to pick the row and call the listener. The setters keep
 * offset aligned with selected, so they can be called in any order.
 */
package com.jaldanor.inspect.Util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel picker: shows showCount rows of the list, the middle row is the selected one. Drag or
 * fling it; it snaps to a row and reports that row's index to the listener.
 * Set up as wheelview.lists(list).fontSize(50).showCount(3).select(0).listener(...).
 */
public class WheelViewA extends View {

    public interface OnWheelViewItemSelectListener {
        void onItemSelect(int index);
    }

    private List<String> items = new ArrayList<String>();
    private int fontSize = 40; // px
    private int showCount = 3;
    private int selected = 0;
    private OnWheelViewItemSelectListener listener;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final Scroller scroller;
    private VelocityTracker velocityTracker;
    private final int minFling;
    private final int maxFling;
    private int offset = 0; // scrolled distance in px, row i is centred at offset i * itemHeight()
    private float lastY;

    public WheelViewA(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        ViewConfiguration config = ViewConfiguration.get(context);
        minFling = config.getScaledMinimumFlingVelocity();
        maxFling = config.getScaledMaximumFlingVelocity();
        paint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(Color.parseColor("#cccccc"));
        linePaint.setStrokeWidth(2);
    }

    public WheelViewA lists(List<String> list) {
        // A null list becomes empty, and select then clamps the old selection to the new size.
        items = list == null ? new ArrayList<String>() : list;
        return select(selected);
    }

    public WheelViewA fontSize(int size) {
        fontSize = size;
        requestLayout();
        return select(selected);
    }

    public WheelViewA showCount(int count) {
        showCount = Math.max(1, count);
        requestLayout();
        invalidate();
        return this;
    }

    /**
     * Clamps index into the list. On an empty list size - 1 is -1, which max turns into 0. It
     * stops any running scroll and does not call the listener.
     */
    public WheelViewA select(int index) {
        scroller.forceFinished(true);
        selected = Math.max(0, Math.min(index, items.size() - 1));
        offset = selected * itemHeight();
        invalidate();
        return this;
    }

    public WheelViewA listener(OnWheelViewItemSelectListener l) {
        listener = l;
        return this;
    }

    /**
     * With fontSize 50 a row is 100 px, which is both the line spacing and the snap step.
     */
    private int itemHeight() {
        return fontSize * 2;
    }

    private int maxOffset() {
        return Math.max(0, items.size() - 1) * itemHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // fontSize 50 and showCount 3 ask for 300 px plus padding; resolveSize lets the parent's
        // spec cap or override that.
        int height = itemHeight() * showCount + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int h = itemHeight();
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        canvas.drawLine(0, centerY - h / 2f, getWidth(), centerY - h / 2f, linePaint);
        canvas.drawLine(0, centerY + h / 2f, getWidth(), centerY + h / 2f, linePaint);
        // The row nearest the centre: with h at 100, offset 149 rounds to row 1 and offset 151 to
        // row 2.
        int center = Math.round((float) offset / h);
        // Draws one row more than half the visible count on each side, so rows partly scrolled in
        // at the edges are drawn too.
        int half = showCount / 2 + 1;
        for (int i = center - half; i <= center + half; i++) {
            if (i < 0 || i >= items.size()) {
                continue;
            }
            float y = centerY + i * h - offset;
            // The distance is 0 at the centre and 1 at half the visible height plus half a row.
            // With showCount 3 and h 100, a row 100 px off has distance 0.5 and is drawn at 90% of
            // fontSize.
            float distance = Math.min(1f, Math.abs(y - centerY) / (h * (showCount / 2f + 0.5f)));
            paint.setTextSize(fontSize * (1f - 0.2f * distance));
            paint.setColor(i == center ? Color.parseColor("#333333") : Color.parseColor("#999999"));
            Paint.FontMetrics fm = paint.getFontMetrics();
            // Shifting by half of ascent plus descent puts the vertical middle of the text on y.
            canvas.drawText(items.get(i), centerX, y - (fm.ascent + fm.descent) / 2f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no items the touch is not consumed, so the views behind may take it.
        if (items.isEmpty()) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                lastY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging down (a positive change in y) lowers offset and brings earlier rows to
                // the centre.
                offset = Math.max(0, Math.min(maxOffset(), offset - Math.round(event.getY() - lastY)));
                lastY = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000, maxFling);
                int velocity = (int) velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                // A cancel never flings; it only snaps.
                if (event.getAction() == MotionEvent.ACTION_UP && Math.abs(velocity) > minFling) {
                    // The velocity is negated because offset grows as the finger moves up, and the
                    // fling is bounded to 0..maxOffset.
                    scroller.fling(0, offset, 0, -velocity, 0, 0, 0, maxOffset());
                    invalidate();
                } else {
                    settle();
                }
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            offset = scroller.getCurrY();
            // When a fling ends between rows, settle starts a snap. When the snap ends, settle
            // finds offset aligned and updates the selection.
            if (scroller.isFinished()) {
                settle();
            }
            invalidate();
        }
    }

    // Snaps to the nearest row; once there, that row is the selection.
    private void settle() {
        int h = itemHeight();
        int target = Math.max(0, Math.min(maxOffset(), Math.round((float) offset / h) * h));
        if (target != offset) {
            scroller.startScroll(0, offset, 0, target - offset, 200);
            invalidate();
            return;
        }
        // h is 0 only when fontSize is 0.
        int index = h == 0 ? 0 : target / h;
        // The listener fires only when the row changed, so it does not fire on select or on a snap
        // back to the same row.
        if (index != selected) {
            selected = index;
            if (listener != null) {
                listener.onItemSelect(index);
            }
        }
    }
}
