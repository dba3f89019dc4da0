/*
 * Feeds a grid of label-and-icon cells. setWorkText stores the labels and picks an icon array that
 * matches their count, then posts a refresh to the UI thread. getView pairs each label with the
 * icon at the same index, and the row count comes from msgLength, so labels and icons must stay in
 * step.
 */
package com.jaldanor.inspect_normal.NormalAdapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldanor.inspect.R;

import java.util.ArrayList;

import org.json.JSONArray;

public class AdapterFirst extends BaseAdapter {
    private Context context;
    private JSONArray workText;
    ArrayList<String> itemtext;
    private int[] image;
    private int clickTemp=-1;
    private int msgLength;
    public AdapterFirst(Context context) {
        this.context = context;
    }
    /**
     * Null or empty input keeps the previous labels and count but still triggers a refresh. Only
     * sizes 5 and 4 pick an icon array; the 4-entry array is the 5-entry one without its first
     * icon. For any other size, image keeps whatever it held before.
     */
    public void setWorkText(ArrayList<String> msg) {
        if (msg != null && msg.size() != 0) {
            try {
            itemtext=msg;
            msgLength=msg.size();
            if (msgLength == 5) {
                image = new int[]{
                        R.drawable.icon_1_03, R.drawable.icon_122, R.drawable.icon_6_03, R.drawable.icon_4_03, R.drawable.wode
                };
            } else if (msgLength == 4) {
                image = new int[]{
                        R.drawable.icon_122, R.drawable.icon_6_03, R.drawable.icon_4_03, R.drawable.wode
                };
            }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        update();
    }
    /**
     * Casts context to Activity, so the adapter must be built with an Activity; posting through
     * runOnUiThread lets setWorkText be called from a background thread.
     */
    public void update() {
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdapterFirst.this.notifyDataSetChanged();
            }
        });
    }
    @Override
    public int getCount() {
        return msgLength;
    }
    @Override
    public Object getItem(int position) {
        return position;
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh cell is inflated on every call; convertView is not reused.
        View view= LayoutInflater.from(context).inflate(R.layout.item_gridview, null);
        TextView textview=(TextView)view.findViewById(R.id.item_text);
        ImageView imgView=(ImageView)view.findViewById(R.id.item_img);

        try{
            // position is valid for itemtext because getCount returns its size. If image is
            // shorter or unset, the exception is caught after the label is set, so the cell keeps
            // its text but shows no icon.
            textview.setText(itemtext.get(position));
            imgView.setImageResource(image[position]);
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return view;
    }
}
