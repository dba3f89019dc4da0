/*
 * Shows plans held in a JSON array, set directly through SetPlanItem1 or taken from a response's
 * data field through SetPlanItem. Each row is inflated anew and shows the plan name, two interval
 * texts built from date_rate and time_rate, and a status text from plan_stat. Its delete label
 * sends an edit request with isdel=1 and the plan id, signed with uid and sign from the "dzh"
 * preferences. The reply triggers PlanActivity.getData to reload the plans, while
 * PlanActivity.list_plan.turnNormal runs right after the request is queued.
 */
package com.jaldanor.inspect_normal.NormalAdapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jaldanor.inspect.R;
import com.jaldanor.inspect_normal.NormalTable.PlanActivity;
import com.jaldanor.inspect.Util.OkManager;
import com.jaldanor.inspect.Util.SharedPreferencesHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Adapter_Plan extends BaseAdapter {

	private Context context;

	private JSONArray planArray;
	private JSONObject planItem;

	private int clickTemp = -1;

	private SharedPreferencesHelper sharedPreferencesHelper;
	private String urledit = "https://api.patrol.example/Ctlapi/editplan";
	private String url = "https://api.patrol.example/Ctlapi/getplanbyid";

	public Adapter_Plan(Context context) {
		this.context = context;
	}

	/**
	 * Null or empty input keeps the previous array, and unlike SetPlanItem this does not refresh
	 * the list.
	 */
	public void SetPlanItem1(JSONArray msg) {
		if (msg != null && msg.length() != 0) {
			planArray = msg;
		}

	}

	/**
	 * A ret of "000002" clears the array so getCount is 0; otherwise data becomes the array. The
	 * refresh runs on the UI thread even when msg is null or empty.
	 */
	public void SetPlanItem(JSONObject msg) {
		if (msg != null && msg.length() != 0) {
			planItem = msg;
			try {
				if (planItem.getString("ret").equals("000002")) {
					planArray = null;
				} else {
					planArray = planItem.getJSONArray("data");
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
		if (planArray == null) {
			return 0;
		} else {
			return planArray.length();
		}
	}

	@Override
	public Object getItem(int position) {
		// Returns the position rather than the plan object.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rebuilt on each call; the click listener reads uid and sign from it when tapped.
		sharedPreferencesHelper = new SharedPreferencesHelper(context, "dzh");

		// Every call inflates a new row and ignores the recycled convertView.
		convertView = LayoutInflater.from(context).inflate(
				R.layout.item_list_plan, null);

		TextView date_rate = (TextView) convertView
				.findViewById(R.id.routing_time_waste);
		TextView apply = (TextView) convertView
				.findViewById(R.id.apply);
		TextView execute_time = (TextView) convertView
				.findViewById(R.id.route_text);
		TextView plan_name = (TextView) convertView
				.findViewById(R.id.plan_name);
		TextView delete = (TextView) convertView.findViewById(R.id.txtv_delete);

		try {
			// Kept final for the delete listener, which sends it as planid.
			final String planid = planArray.getJSONObject(position).getString(
					"id");

			plan_name.setText(planArray.getJSONObject(position).getString(
					"plan_name"));
			// date_rate and time_rate are inserted as raw strings between fixed text.
			date_rate.setText("每隔"
					+ planArray.getJSONObject(position).getString("date_rate")
					+ "日执行一次");
			execute_time
					.setText("每隔"
							+ planArray.getJSONObject(position).getString(
									"time_rate") + "小时执行一次");
			String applynum = planArray.getJSONObject(position).getString(
					"plan_stat");
			// Only "1" and "0" are mapped; any other plan_stat leaves the layout's own text.
			if (applynum.equals("1")) {
				apply.setText("启用");
			} else if (applynum.equals("0")) {
				apply.setText("未启用");
			}

			delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					String URL = urledit + "?uid="
							+ sharedPreferencesHelper.getSharedPreference(
									"uid", "") + "&sign="
							+ sharedPreferencesHelper.getSharedPreference(
									"sign", "").toString() + "&planid="
							+ planid + "&isdel=" + "1";
					OkManager.getInstance().asyncJsonObjectByUrl(URL,
							new OkManager.Fun4() {

								@Override
								public void onResponse(JSONObject jsonObject) {
									// The reload query carries only uid and sign, with no plan or
									// project id.
									String URL = url
											+ "?uid="
											+ sharedPreferencesHelper
													.getSharedPreference("uid",
															"")
											+ "&sign="
											+ sharedPreferencesHelper
													.getSharedPreference(
															"sign", "")
													.toString();
									PlanActivity.getData(URL);
								}
							});
					PlanActivity.list_plan.turnNormal();
				}
			});

		} catch (JSONException e) {
			// A missing key stops filling the row at that point, so later fields and the delete
			// listener stay unset.
			e.printStackTrace();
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
