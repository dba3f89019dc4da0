/*
 * Feeds a list from a JSON array, one row per element, showing the element's line_name, a nickname
 * read from shared preferences and the date part of al_start_time. SetRecordsItem replaces or
 * clears the array and posts a redraw on the UI thread. SetRecordsItem1 only swaps in a non-empty
 * array and requests no redraw. getView indexes the array by position, which stays in range
 * because getCount returns the array's length.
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
import com.jaldanor.inspect.Util.SharedPreferencesHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Adapter_Records extends BaseAdapter{
    private Context context;
    private int clickTemp = -1;
    private JSONArray ja;
    private JSONObject projectItem;
    private String urlline = "https://api.sitecheck.example/Ctlapi/getlinebyid";
    private SharedPreferencesHelper sharedPreferencesHelper;

    public Adapter_Records(Context context){
        this.context = context;
    }
    /**
     * Non-empty input replaces the array; null or empty input is ignored, keeping the previous
     * rows, and no redraw is requested.
     */
    public void SetRecordsItem1(JSONArray jnew) {
        if (jnew == null || jnew.length() == 0) {

        } else {
            ja = jnew;
        }
    }
    /**
     * Unlike SetRecordsItem1, null or empty input clears the array, so getCount drops to 0 before
     * the redraw.
     */
    public void SetRecordsItem(JSONArray msg) {
        if (msg == null || msg.length() == 0) {
            ja = null;
        } else {
            ja = msg;
        }
        updateUI();
    }

    /**
     * The cast means this adapter must be built with an Activity; runOnUiThread lets the setters
     * be called from any thread while notifyDataSetChanged still runs on the UI thread.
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new helper over the preferences store named dzh is created for every row, and uid,
        // sign and nickname are read from it.
        sharedPreferencesHelper = new SharedPreferencesHelper (context, "dzh");
        // Each call inflates a fresh row and ignores convertView, so no row views are recycled.
        View view = LayoutInflater.from(context).inflate(R.layout.item_list_records, null);
        TextView recordname = (TextView) view.findViewById(R.id.recordname);
        TextView excuteman = (TextView) view.findViewById(R.id.excuteman);
        TextView excutetime = (TextView) view.findViewById(R.id.excutetime);

        try {
            final String line_id = ja.getJSONObject(position).getString("line_id");
            String urllineid = urlline+"?uid="+sharedPreferencesHelper.getSharedPreference("uid", "")+"&sign="+sharedPreferencesHelper.getSharedPreference("sign", "").toString()+"&lineid="+line_id;

            recordname.setText(ja.getJSONObject(position).getString("line_name"));
            // The executor column shows the stored nickname, the same text for every row, not a
            // value from the record.
            excuteman.setText(sharedPreferencesHelper.getSharedPreference("nickname", "").toString());

            // parse reads only the leading yyyy-MM-dd part and ignores what follows, so a value
            // with a time after the date displays just the date; formatting with the same pattern
            // pads single-digit months and days.
            SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd");
            Date date1 = null;
            try {
                // On a ParseException date1 stays null and the time field is left blank.
                date1 = simpleDateFormat2.parse(ja.getJSONObject(position).getString("al_start_time"));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            if (date1 != null) {
                String date3 = sdf.format(date1);
                excutetime.setText(date3);
            }
        } catch (JSONException e) {
            // A missing key or a non-object element stops filling the row at that point; the view
            // is still returned with whatever was already set.
            e.printStackTrace();

        }

        return view;
    }
    }
