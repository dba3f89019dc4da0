/*
 * Shows a grid of danger items from a server reply, one cell per element of its "data" array, with
 * the yh_name text and a delete icon. setDanger unpacks the reply without refreshing the grid.
 * setIsShowDelete toggles the icon on every cell and calls notifyDataSetChanged directly, so it
 * has to be called on the UI thread.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通过扫码获得linearid得到的检查项
 */
public class GridView_Checkbox extends BaseAdapter {

    private Context context;
    private int clickTemp = -1;
    private JSONObject dangerItem;
    private JSONArray ja = null;
    private boolean isShowDelete;
    int img_statues = 1;

    public GridView_Checkbox(Context context) {
        this.context = context;
    }


    /**
     * Code "000002" empties the grid; otherwise the "data" array is taken. A null or empty reply,
     * or one missing "ret" or "data", leaves the old array, and the caller must refresh the grid
     * itself.
     */
    public void setDanger(JSONObject msg) {
        if (msg != null && msg.length() != 0) {
            this.dangerItem = msg;
            try {
                if (dangerItem.getString("ret").equals("000002") == true) {

                    this.ja = null;

                } else {
                    this.ja = dangerItem.getJSONArray("data");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void setSeclection(int position) {
        clickTemp = position;
    }

    @Override
    public int getCount() {
        return ja == null ? 0 : ja.length();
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
     * getView reads this flag for every cell, so the redraw switches all delete icons at once.
     */
    public void setIsShowDelete(boolean isShowDelete) {
        this.isShowDelete = isShowDelete;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // A new cell is inflated on each call, so the delete flag and the text are applied fresh
        // every time.
        View view = LayoutInflater.from(context).inflate(R.layout.item_checkbox, null);

        ImageView delete = (ImageView) view.findViewById(R.id.delete);
        TextView dange = (TextView) view.findViewById(R.id.check_text);
        delete.setVisibility(isShowDelete ? View.VISIBLE : View.GONE);
        try {
            dange.setText(ja.getJSONObject(position).getString("yh_name"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return view;
    }


    /**
     * Posts the refresh to the UI thread, and needs an Activity context for the cast.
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
