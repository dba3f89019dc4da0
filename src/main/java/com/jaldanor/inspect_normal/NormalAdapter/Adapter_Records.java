/*
 * Shows a list of inspection records held in a JSON array, one freshly inflated row per element,
 * with the line name, the saved nickname and the start date. SetRecordsItem replaces or clears the
 * array and then posts notifyDataSetChanged to the UI thread. SetRecordsItem1 only replaces the
 * array and does not refresh the list. getView reads the element at the row's position and, for
 * each row, the "dzh" preferences file.
 */
package com.jaldanor.inspect_normal.NormalAdapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jaldanor.inspect.R;
import com.jaldanor.inspect.Util.SharedPreferencesHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 巡查记录
 */
public class Adapter_Records extends BaseAdapter {

    private Context context;
    private int clickTemp = -1;
    private String urlline = "https://api.sitecheck.example/Ctlapi/getlinebyid";
    private JSONArray ja;
    private JSONObject projectItem;
    private SharedPreferencesHelper sharedPreferencesHelper;

    public Adapter_Records(Context context) {
        this.context = context;
    }

    /**
     * Keeps the old array when the new one is null or empty, and does not notify the list, so the
     * change only shows after some later refresh.
     */
    public void SetRecordsItem1(JSONArray jnew) {
        if (jnew != null && jnew.length() != 0) {
            this.ja = jnew;
        }
    }

    /**
     * Unlike SetRecordsItem1, a null or empty array clears the rows, so getCount drops to 0.
     */
    public void SetRecordsItem(JSONArray msg) {
        if (msg != null && msg.length() != 0) {
            this.ja = msg;
        } else {
            this.ja = null;
        }
        updateUI();
    }

    /**
     * The context is cast to Activity, so this adapter must be built with an Activity context;
     * posting to the UI thread lets callers run SetRecordsItem from a worker thread.
     */
    private void updateUI() {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });

    }

    @Override
    public int getCount() {
        // A null array means no rows, so getView is never asked for a row without data.
        return ja == null ? 0 : ja.length();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the JSON element; row data is read by index in getView.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        sharedPreferencesHelper = new SharedPreferencesHelper(context, "dzh");
        // A new row is inflated on every call and convertView is not reused.
        View view = LayoutInflater.from(context).inflate(R.layout.item_list_records, null);
        TextView recordname = (TextView) view.findViewById(R.id.recordname);
        TextView excuteman = (TextView) view.findViewById(R.id.excuteman);
        TextView excutetime = (TextView) view.findViewById(R.id.excutetime);

        try {
            String line_id = ja.getJSONObject(position).getString("line_id");
            String url = urlline + "?uid=" + sharedPreferencesHelper.getSharedPreference("uid", "") + "&sign=" + sharedPreferencesHelper.getSharedPreference("sign", "").toString() + "&lineid=" + line_id;
            recordname.setText(ja.getJSONObject(position).getString("line_name"));
            excuteman.setText(sharedPreferencesHelper.getSharedPreference("nickname", "").toString());
            // The start time is parsed with a date-only pattern, so text after the year-month-day
            // (such as a time of day) is ignored and dropped when the date is reformatted; a value
            // that does not start with a date leaves the time text empty.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date date = null;
            try {
                date = dateFormat.parse(ja.getJSONObject(position).getString("al_start_time"));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            if (date != null) {
                excutetime.setText(format.format(date));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return view;
    }

}
