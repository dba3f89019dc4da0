/*
 * Builds numbered route-picture rows: setCount stores a length and posts a refresh to the UI
 * thread, and getView inflates a row whose text is its one-based position.
 */
package com.jaldanor.inspect.Adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldanor.inspect.R;

public class AdapterRoutePic extends BaseAdapter {

    private Context context;
    /**
     * Written only by setCount and read only in getView, where the row position is compared
     * against it.
     */
    private int count;

    public AdapterRoutePic(Context context) {
        this.context = context;
    }

    public void setCount(int len) {
        count = len;
        updateUI();
    }

    /**
     * Casts the context to Activity, so the adapter must be built with an Activity context;
     * posting the refresh lets setCount be called from a background thread.
     */
    private void updateUI() {

        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdapterRoutePic.this.notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getCount() {
        return 0;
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
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row is inflated on every call; convertView is not reused.
        View view = LayoutInflater.from(context).inflate(R.layout.item_routepic, null);
        ImageView view1 = (ImageView) view.findViewById(R.id.item_img);
        TextView item_text = (TextView) view.findViewById(R.id.item_text);
        // Rows are labelled from one: position 0 shows "1" and position 4 shows "5".
        String s = String.valueOf(position + 1);
        String num = new StringBuilder(s).toString();
        item_text.setText(num);
        if (position == count) {
        }
        return view;
    }
}
