/*
 * Shows a count of items as rows of five, alternating two row view classes by position parity.
 * setCount turns the item count into a row count and a remainder, then posts a refresh to the UI
 * thread. getView passes the remainder to the last row and -1 to every other row.
 */
package com.jaldanor.inspect_simple.Adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jaldanor.inspect_simple.Utils.Diary;
import com.jaldanor.inspect_simple.Utils.TypeoneView;
import com.jaldanor.inspect.Util.TypetwoView;

public class Adapter_Line extends BaseAdapter {

    private Context context;
    private int count;
    private int lastcount;

    public Adapter_Line(Context context) {
        this.context = context;
    }

    /**
     * For example, 12 items give lastcount 2 and 3 rows, and 10 items give lastcount 0 and 2 rows.
     * Zero or a negative count gives no rows and leaves lastcount unchanged.
     */
    public void setCount(int count) {
        if (count > 0) {
            lastcount = count % 5;
            Diary.Out("lastcount=" + lastcount);
            if (count % 5 == 0) {
                this.count = count / 5;
            } else {
                this.count = count / 5 + 1;
            }
        } else
            this.count = 0;
        updateUI();
    }

    @Override
    public int getCount() {
        Diary.Out("count=" + count);
        return this.count;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {

        // Even rows use type 0 and odd rows type 1. The list only hands back a convertView of the
        // same type, which keeps the casts in getView valid.
        if (position % 2 == 0) {
            return 0;
        } else
            return 1;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        Diary.Out("lastcount=" + lastcount);
        Diary.Out("type=" + type);
        if (type == 0) {
            TypeoneView view;
            if (convertView == null) {
                view = new TypeoneView(context);
                convertView = view;
            } else {
                view = (TypeoneView) convertView;
            }
            // With 12 items, the row at position 2 is the last one and gets update(2, 2). Earlier
            // rows get update(-1, position).
            if (position == count - 1)
                view.update(lastcount, position);
            else
                view.update(-1, position);

        } else if (type == 1) {
            TypetwoView view;
            if (convertView == null) {
                view = new TypetwoView(context);
                convertView = view;
            } else {
                view = (TypetwoView) convertView;
            }
            if (position == count - 1) {
                view.update(lastcount, position);
            } else
                view.update(-1, position);
        }
        return convertView;
    }

    private void updateUI() {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

}
