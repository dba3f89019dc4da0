/*
 * Lays out a total of items in rows of five, alternating two row views: even rows use Typeone and
 * odd rows use Typetwo. setCount turns the item total into a row count and a last-row size, then
 * posts a refresh to the UI thread. getView hands each row view its position together with either
 * -1 or that remainder.
 */
package com.jaldanor.inspect_normal.NormalAdapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jaldanor.inspect_normal.NormalUtils.Typeone;
import com.jaldanor.inspect_normal.NormalUtils.Typetwo;

/**
 * 巡查记录
 */
public class Adapterlinerecord extends BaseAdapter {

    private Context context;
    private int count;
    private int lastcount;

    public Adapterlinerecord(Context context) {
        this.context = context;
    }

    /**
     * For len 12, count = 12/5 + 1 = 3 rows and lastcount = 2; for len 10, count = 2 and lastcount
     * = 0. A len of 0 or less gives no rows and leaves lastcount unchanged.
     */
    public void setCount(int len) {
        if (len > 0) {
            lastcount = len % 5;
            if (len % 5 == 0) {
                this.count = len / 5;
            } else {
                this.count = len / 5 + 1;
            }
        } else {
            this.count = 0;
        }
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

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    /**
     * Even positions map to Typeone and odd ones to Typetwo, so a recycled convertView arrives
     * with the type that position needs and the casts in getView hold.
     */
    @Override
    public int getItemViewType(int position) {
        if (position % 2 == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        int type = getItemViewType(position);
        if (type == 0) {
            Typeone oneView;
            if (convertView == null) {
                oneView = new Typeone(context);
                convertView = oneView;
            } else {
                oneView = (Typeone) convertView;
            }
            if (position == (count - 1)) {// last row holds the remainder
                // The final row receives lastcount, which is 0 when len is a multiple of five;
                // every other row receives -1.
                oneView.update(lastcount, position);
            } else {
                oneView.update(-1, position);
            }
        } else {
            Typetwo twoView;
            if (convertView == null) {
                twoView = new Typetwo(context);
                convertView = twoView;
            } else {
                twoView = (Typetwo) convertView;
            }
            if (position == (count - 1)) {// last row holds the remainder
                twoView.update(lastcount, position);
            } else {
                twoView.update(-1, position);
            }
        }
        return convertView;

    }

    /**
     * Needs an Activity context for the cast that posts notifyDataSetChanged to the UI thread.
     */
    private void updateUI() {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

}
