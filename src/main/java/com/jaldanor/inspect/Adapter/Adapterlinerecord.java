/*
 * Lays out a number of items in rows of five, each row a custom view that draws itself. setCount
 * turns an item total into a row count and the size of the final row, then posts a redraw on the
 * UI thread. getView reuses convertView by casting it to its row type's class and passes each row
 * its index plus either the last-row size or -1.
 */
package com.jaldanor.inspect.Adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jaldanor.inspect.Util.Diary;
import com.jaldanor.inspect.Util.Typeone;
import com.jaldanor.inspect.Util.Typetwo;

public class Adapterlinerecord extends BaseAdapter {
    private Context context;
    private int count, lastcount;

    public Adapterlinerecord(Context context) {
        this.context = context;
    }


    /**
     * Rows are len divided by five, rounded up, and lastcount keeps len mod 5. Example: 12 gives 3
     * rows with lastcount 2; 10 gives 2 rows with lastcount 0. A len of 0 or less sets no rows and
     * leaves lastcount as it was.
     */
    public void setCount(int len) {
        if (len > 0) {
            lastcount = len % 5;
            if (len % 5 == 0)
                count = len / 5;
            else
                count = (len / 5) + 1;
        } else count = 0;

        updateUI();
    }

    @Override
    public int getCount() {
        return count;
    }


    @Override
    public Object getItem(int position) {
        return null;
    }


    /**
     * Both branches return 0, so every row reports id 0; getItem also returns null, leaving
     * position as the only per-row data.
     */
    @Override
    public long getItemId(int position) {
        if (position == 0) {
            return 0;
        } else {
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // even rows use Typeone, odd rows Typetwo
        int p = position % 2;
        if (p == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        Diary.Out("lastcount=" + lastcount);
        Diary.Out("type=" + viewType);

        if (viewType == 0) {
            Typeone typeone;
            if (convertView == null) {
                typeone = new Typeone(context);
                convertView = typeone;
            } else {
                // The cast holds because the list recycles views per view type, so a type 0 row
                // only gets a Typeone back as convertView.
                typeone = (Typeone) convertView;
            }
            // Only the final row gets lastcount and every other row gets -1. With 12 items, row 2
            // gets 2, and rows 0 and 1 get -1.
            if (position == count - 1)
                typeone.update(lastcount, position);
            else
                typeone.update(-1, position);

        } else if (viewType == 1) {
            Typetwo typeTwo;
            if (convertView == null) {
                typeTwo = new Typetwo(context);
                convertView = typeTwo;
            } else {
                typeTwo = (Typetwo) convertView;
            }
            if (position == count - 1)
                typeTwo.update(lastcount, position);
            else
                typeTwo.update(-1, position);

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
