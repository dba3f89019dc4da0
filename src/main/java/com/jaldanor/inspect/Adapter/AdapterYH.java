/*
 * Lists point names as plain text rows. setDanger stores parallel name and id lists: the id list
 * decides the row count and the name list supplies each row's text.
 */
package com.jaldanor.inspect.Adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jaldanor.inspect.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdapterYH extends BaseAdapter {

    private boolean isShowDelete;
    private int clickTemp = -1;
    private Context context;
    private JSONArray ja = null;
    private JSONObject dangerItem;
    /**
     * Row count comes from this list, not from the name list.
     */
    ArrayList<String> pnt_id;
    ArrayList<String> pnt_name;
    int img_statues = 1;

    public AdapterYH(Context context) {
        this.context = context;
    }

    /**
     * Both lists are replaced only when the id list is non-empty. Nothing here refreshes the view,
     * so the refresh has to be triggered elsewhere.
     */
    public void setDanger(ArrayList<String> pnt_name, ArrayList<String> pnt_id) {
        if (pnt_id != null && pnt_id.size() != 0) {
            this.pnt_name = pnt_name;
            this.pnt_id = pnt_id;
        }
    }

    public void setSeclection(int position) {
        clickTemp = position;
    }

    @Override
    public int getCount() {
        return pnt_id == null ? 0 : pnt_id.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Calls notifyDataSetChanged directly, so it has to run on the UI thread.
     */
    public void setIsShowDelete(boolean isShowDelete) {
        this.isShowDelete = isShowDelete;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row is inflated on every call.
        View view = LayoutInflater.from(context).inflate(R.layout.item_yh, null);
        TextView dange = (TextView) view.findViewById(R.id.check_text);
        try {
            dange.setText(pnt_name.get(position));
        } catch (Exception e) {
            // If the name list is null or shorter than the id list, the exception is logged and
            // the row keeps the layout's default text.
            e.printStackTrace();
        }
        return view;
    }

    // UI显示
    private void updateUI() {

        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdapterYH.this.notifyDataSetChanged();
            }
        });
    }
}
