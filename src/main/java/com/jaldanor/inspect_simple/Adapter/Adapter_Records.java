/*
 * Shows a list of quality-check records from a JSONArray, one row per element. Each row takes its
 * name and start date from the element and its executor from the stored "nickname" preference.
 * Callers pass data through SetRecordsItem, which refreshes on the UI thread, or through
 * SetRecordsItem1, which only swaps the array. getCount and getView both read the same ja field.
 */
package com.jaldanor.inspect_simple.Adapter;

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

//质量检查记录列表
public class Adapter_Records extends BaseAdapter {

	private int clickTemp = -1;
	private Context context;
	private SharedPreferencesHelper sharedPreferencesHelper;
	private String urlline = "https://api.sitecheck.example/Ctlapi/getlinebyid";
	private JSONObject projectItem;
	private JSONArray ja;
	public Adapter_Records(Context context) {
		this.context = context;
	}

	/**
	 * Replaces the data only when the new array is non-empty. Null or empty input keeps the
	 * previous rows, and no refresh is posted.
	 */
	public void SetRecordsItem1(JSONArray jnew) {
	
			if (jnew == null || jnew.length() == 0) {
				
			}else {
				
				ja = jnew;
			}
		
	}
	/**
	 * Unlike SetRecordsItem1, null or empty input clears the list so getCount returns 0, and the
	 * refresh always follows.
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
	 * context must be an Activity, since the cast throws otherwise. Posting to the UI thread lets
	 * the setters be called from a background callback.
	 */
	private void updateUI() {
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Adapter_Records.this.notifyDataSetChanged();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		sharedPreferencesHelper = new SharedPreferencesHelper(context, "dzh");
	
		// A fresh row is inflated on every call, and convertView is not reused.
		View view = LayoutInflater.from(context).inflate(R.layout.item_list_records, null);
		TextView recordname = (TextView) view.findViewById(R.id.recordname);
		TextView excuteman = (TextView) view.findViewById(R.id.excuteman);
		TextView excutetime = (TextView) view.findViewById(R.id.excutetime);
		try {
			String line_id = ja.getJSONObject(position).getString("line_id");
			String requestPath = urlline + "?uid=" + sharedPreferencesHelper.getSharedPreference("uid", "")+ "&sign="
			+ sharedPreferencesHelper.getSharedPreference("sign", "").toString()+"&lineid="+line_id;
			recordname.setText(ja.getJSONObject(position).getString("line_name"));
			excuteman.setText(sharedPreferencesHelper.getSharedPreference("nickname", "").toString());
			Date date = null;
			// DateFormat.parse(String) reads only the leading year-month-day pattern and ignores
			// any trailing text, so a value with a time after the date still parses. An
			// unparseable value leaves date null and the time cell blank.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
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
