package com.jaldanor.inspect.Util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.jaldanor.inspect.R;

/**
 * A ListView whose rows slide left to show their delete button (txtv_delete, laid out past the
 * row's right edge). While a row is open, a touch on it closes it and starts no item click; a
 * touch on its delete button goes through to the button.
 */
public class SideslipListView extends ListView {

    private int touchSlop;
    private float downX;
    private float downY;
    private View item;      // row under the finger
    private View openItem;  // row slid open
    private boolean sliding;
    private boolean blocked;

    public SideslipListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                sliding = false;
                blocked = false;
                // On empty space pointToPosition gives INVALID_POSITION, so the child index is out
                // of range and getChildAt returns null.
                item = getChildAt(pointToPosition((int) downX, (int) downY) - getFirstVisiblePosition());
                // getWidth() minus the open row's scrollX is where its delete button starts.
                // Example: width 1080 and scrollX 200 put the button at 880 and beyond. Any other
                // touch closes the row and swallows the whole gesture.
                if (openItem != null && (item != openItem || downX < getWidth() - openItem.getScrollX())) {
                    turnNormal();
                    blocked = true;
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (blocked) {
                    return true;
                }
                float dx = downX - ev.getX();
                // A slide starts only when no row is open, the finger has moved left past the
                // touch slop, and the move is more horizontal than vertical.
                if (!sliding && openItem == null && item != null && dx > touchSlop
                        && dx > Math.abs(ev.getY() - downY)) {
                    sliding = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    // The cancel makes the ListView drop the row's pressed state and its pending
                    // click, and stop any scroll of its own.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (sliding) {
                    // The slide is clamped between 0 and the delete button's width.
                    item.scrollTo((int) Math.max(0, Math.min(dx, deleteWidth(item))), 0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (blocked) {
                    return true;
                }
                if (sliding) {
                    int width = deleteWidth(item);
                    // The row opens when released past half the button. Example: with a 200 px
                    // button, 101 px opens it and 100 px closes it.
                    if (item.getScrollX() > width / 2) {
                        item.scrollTo(width, 0);
                        openItem = item;
                    } else {
                        item.scrollTo(0, 0);
                    }
                    sliding = false;
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * A row without a delete button has width 0, so it can't slide open.
     */
    private int deleteWidth(View row) {
        View delete = row.findViewById(R.id.txtv_delete);
        return delete == null ? 0 : delete.getWidth();
    }

    /** True when no row is open or sliding, so an item click is a plain click. */
    public boolean isAllowItemClick() {
        return openItem == null && !sliding;
    }

    /** Slides the open row back. */
    public void turnNormal() {
        if (openItem != null) {
            openItem.scrollTo(0, 0);
            openItem = null;
        }
    }
}
