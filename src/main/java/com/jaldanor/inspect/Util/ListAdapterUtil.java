/*
 * Measures every row the adapter produces and writes the total, plus dividers and vertical
 * padding, into the list's layout height.
 */
package com.jaldanor.inspect.Util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Sets a ListView's height to the sum of its rows, so it shows fully inside a ScrollView.
 */
public class ListAdapterUtil {

    public void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        // Once the list has been laid out, rows are measured at its inner width. Before that, the
        // width is 0 or less and rows measure unconstrained, which can give wrapped text a
        // different height.
        int width = listView.getWidth() - listView.getPaddingLeft() - listView.getPaddingRight();
        int widthSpec = width > 0 ? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row gets a new view with no recycling, so the cost grows with the row count.
            View item = adapter.getView(i, null, listView);
            item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows, so n rows add n−1 of them. For example, 3 rows of 100 px
        // with a 2 px divider and 8 px top and bottom padding give 300 + 4 + 16 = 320.
        params.height = totalHeight + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1)
                + listView.getPaddingTop() + listView.getPaddingBottom();
        listView.setLayoutParams(params);
    }

    /** The same as setListViewHeightBasedOnChildren, called again once the rows have changed. */
    public void setListViewHeight(ListView listView) {
        setListViewHeightBasedOnChildren(listView);
    }
}
