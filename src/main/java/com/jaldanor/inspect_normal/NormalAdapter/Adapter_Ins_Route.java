/*
 * Feeds a list of routes from a JSON array. The array is set as-is through SetRouteItem1, or taken
 * from the data field of a server response through SetRouteItem. Each row is inflated fresh and
 * filled from one array element. Its delete label sends an edit request with isdel=1, signed with
 * uid and sign from the "dzh" preferences. When that request answers, Inspection_Route.getData
 * reloads the routes of the same project, but Inspection_Route.listView.turnNormal runs as soon as
 * the request is queued, before any reply.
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
import com.jaldanor.inspect_normal.NormalTable.Inspection_Route;
import com.jaldanor.inspect.Util.OkManager;
import com.jaldanor.inspect.Util.SharedPreferencesHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Adapter_Ins_Route extends BaseAdapter {
	private Context context;

	private JSONArray routeArray;
	private JSONObject routeItem;

	private int clickTemp = -1;
	private SharedPreferencesHelper sharedPreferencesHelper;

	private String urledit= "https://api.patrol.example/Ctlapi/editline";
	private String url ="https://api.patrol.example/Ctlapi/getlinebyid";

	public Adapter_Ins_Route(Context context) {
		this.context = context;
	}

	/**
	 * A null or empty array is ignored, so the previous rows stay; nothing here tells the list to
	 * redraw.
	 */
	public void SetRouteItem1(JSONArray msg) {
		if (msg != null && msg.length() != 0) {
			routeArray = msg;
		}

	}

	/**
	 * When ret is "000002" the array becomes null, so getCount returns 0; any other ret takes the
	 * data array. A missing key throws inside the try and leaves the previous array in place.
	 */
	public void SetRouteItem(JSONObject msg) {
		if (msg != null && msg.length() != 0) {
			routeItem = msg;
			try {
				if(routeItem.getString("ret").equals("000002")){
					routeArray = null;
				}else {
					routeArray = routeItem.getJSONArray("data");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void setSeclection(int position) {
		clickTemp = position;
	}

	@Override
	public int getCount() {
		if (routeArray == null) {
			return 0;
		} else {
			return routeArray.length();
		}
	}


	/**
	 * Returns the position itself rather than the route object.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	@SuppressLint("ViewHolder")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Created anew on each call; the delete listener reads uid and sign from it when the label
		// is tapped.
		sharedPreferencesHelper=new SharedPreferencesHelper(context,"dzh");

		convertView = LayoutInflater.from(context).inflate(
				R.layout.item_inspection_route, null);
		TextView routing_name = (TextView) convertView
				.findViewById(R.id.routing_name);
		TextView bound_project = (TextView) convertView
				.findViewById(R.id.Bound_project);
		TextView order = (TextView) convertView
				.findViewById(R.id.order);
		TextView remarks = (TextView) convertView
				.findViewById(R.id.route_instruction);
		TextView delete = (TextView) convertView
				.findViewById(R.id.txtv_delete);


		try {
			// Kept final so the click listener can send this route's id; owner_prj is likewise
			// captured below as the prjid of the reload request.
			final String lineid=routeArray.getJSONObject(position).getString("id");
			routing_name.setText(routeArray.getJSONObject(position).getString("line_name"));
			bound_project.setText(routeArray.getJSONObject(position).getString("owner_prj"));
			final String prj_id=routeArray.getJSONObject(position).getString("owner_prj");
			// An is_order of "1" picks the first label, and every other value picks the second.
			if(routeArray.getJSONObject(position).getString("is_order").equals("1")){
				order.setText("无序");
			}else order.setText("有序");
			remarks.setText(routeArray.getJSONObject(position).getString("line_desc"));


			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					String URL=urledit+"?uid="+sharedPreferencesHelper.getSharedPreference("uid","")+"&sign="+sharedPreferencesHelper.getSharedPreference("sign","").toString()+"&lineid="+lineid+"&isdel="+"1";
					OkManager.getInstance().asyncJsonObjectByUrl(URL, new OkManager.Fun4() {
						@Override
						public void onResponse(JSONObject jsonObject) {
							String URL=url+"?uid="+sharedPreferencesHelper.getSharedPreference("uid","")+"&sign="+sharedPreferencesHelper.getSharedPreference("sign","").toString()+"&prjid="+prj_id;
							Inspection_Route.getData(URL);
						}
					});
					Inspection_Route.listView.turnNormal();
				}
			});



		} catch (org.json.JSONException e) {
			// If any key is missing, the remaining fields keep the layout's defaults and the
			// delete listener is never attached; the row is still returned.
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
