/*
 * Shows departments, each row giving a name and a description read from a JSON array. The array
 * comes either directly from SetDepartItem1 or from the data field of a response object passed to
 * SetDepartItem. Both setters post a refresh to the UI thread, so they may be called from a
 * background callback.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Adapter_Department extends BaseAdapter {

    private int clickTemp = -1;
    private Context context;
    private JSONObject departItem;
    private JSONArray ja;

    public Adapter_Department(Context context) {
        this.context = context;
    }

    public void SetDepartItem1(JSONArray jnew) {
        // Null or empty input keeps the current array, but the refresh still runs.
        if (jnew != null && jnew.length() != 0) {
            ja = jnew;
        }
        updateUI();
    }

    public void SetDepartItem(JSONObject msg) {
        // An empty or null response leaves ja unchanged.
        if (msg != null && msg.length() != 0) {
            departItem = msg;
            try {

                // A ret equal to this value clears the list so no rows show; any other ret makes
                // data the list. A missing ret or data throws, is logged, and leaves ja as it was.
                if (departItem.getString("ret").equals("000002")) {
                    ja = null;
                } else {
                    ja = departItem.getJSONArray("data");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        updateUI();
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call.
        View view = LayoutInflater.from(context).inflate(R.layout.item_department, null);

        TextView department_name = (TextView) view.findViewById(R.id.departname);
        TextView department_work = (TextView) view.findViewById(R.id.departwork);
        try {
            department_name.setText(ja.getJSONObject(position).getString("depart_name"));
            department_work.setText(ja.getJSONObject(position).getString("depart_desc"));
        } catch (JSONException e) {
            // Fields are set in order, so an entry without depart_desc still shows its name while
            // the description keeps the layout text.
            e.printStackTrace();
        }
        return view;
    }

    // UI显示
    private void updateUI() {

        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Adapter_Department.this.notifyDataSetChanged();
            }
        });
    }
}
