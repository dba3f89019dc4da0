/*
 * Lists projects from a JSON array, set directly with SetProjectItem1 or taken from a response's
 * data field with SetProjectItem; both refresh the list on the UI thread afterwards. Each row is
 * inflated anew and shows an image driven by prj_isyh, the creation date, the name and the
 * description. The delete label sends an edit request with isdel=1 and the project id, signed with
 * uid and sign from the "dzh" preferences. The reply triggers Project_Info.getData to reload the
 * projects, and Project_Info.listView.turnNormal runs as soon as the request is queued.
 */
package com.jaldanor.inspect_normal.NormalAdapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldanor.inspect.R;
import com.jaldanor.inspect_simple.Table.Project_Info;
import com.jaldanor.inspect.Util.OkManager;
import com.jaldanor.inspect.Util.SharedPreferencesHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class Adapter_Prj_Info extends BaseAdapter {

	private Context context;

	private JSONArray projectArray;
	private JSONObject projectItem;

	private int clickTemp = -1;
	private SharedPreferencesHelper sharedPreferencesHelper;
	private String urledit= "https://api.patrol.example/Ctlapi/editproject";
	private String url="https://api.patrol.example/Ctlapi/getprojectbyid";

	public Adapter_Prj_Info(Context context) {
		this.context = context;
	}

	/**
	 * A ret of "000002" clears the array, giving a count of 0; otherwise data is used. A throw
	 * keeps the previous array, and the refresh still runs.
	 */
	public void SetProjectItem(JSONObject msg) {
		if (msg != null && msg.length() != 0) {
			projectItem = msg;
			try {

				if (projectItem.getString("ret").equals("000002")) {
					projectArray = null;
				} else {
					projectArray = projectItem.getJSONArray("data");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		updateUI();
	}
	/**
	 * Null or empty input keeps the old array but still refreshes the list.
	 */
	public void SetProjectItem1(JSONArray msg) {
		if (msg != null && msg.length() != 0) {
			projectArray = msg;
		}
		updateUI();
	}

	public void setSeclection(int position) {
		clickTemp = position;
	}

	@Override
	public int getCount() {
		if (projectArray == null) {
			return 0;
		} else {
			return projectArray.length();
		}
	}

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
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rebuilt on each call; the delete listener reads uid and sign from it on click.
		sharedPreferencesHelper=new SharedPreferencesHelper(context,"dzh");

		// Each call inflates a fresh row, and convertView is not reused.
		convertView = LayoutInflater.from(context).inflate(
				R.layout.item_list_project_info, null);
		TextView prj_name = (TextView) convertView.findViewById(R.id.name);
		TextView prj_info = (TextView) convertView
				.findViewById(R.id.prj_about);
		ImageView hiddenDange = (ImageView) convertView
				.findViewById(R.id.hasDange);
		TextView time = (TextView) convertView.findViewById(R.id.create_time);
		TextView delete = (TextView) convertView.findViewById(R.id.txtv_delete);

		try {
			final String prjid=projectArray.getJSONObject(position).getString("id");
			// A prj_isyh of "0" shows the image; any other value hides it without keeping its
			// space.
			if (projectArray.getJSONObject(position).getString("prj_isyh")
					.equals("0")) {
				hiddenDange.setVisibility(View.VISIBLE);
			} else
				hiddenDange.setVisibility(View.GONE);

			Date date;

			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd");
			// parse reads only the leading date and ignores whatever follows, so a value with a
			// time after the date is shown as the date alone. A value that does not start with
			// this pattern throws ParseException.
			date = simpleDateFormat.parse(projectArray.getJSONObject(position)
					.getString("prj_create"));
			SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd");
			time.setText(ft.format(date));

			// These are set after the date, so a failed parse leaves the name and description
			// blank and no delete listener attached.
			prj_name.setText(projectArray.getJSONObject(position).getString(
					"prj_name"));
			prj_info.setText(projectArray.getJSONObject(position).getString(
					"prj_desc"));



			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					String URL = urledit + "?uid=" + sharedPreferencesHelper.getSharedPreference("uid","") + "&sign=" + sharedPreferencesHelper.getSharedPreference("sign", "").toString() + "&prjid=" + prjid + "&isdel=" + "1";
					OkManager.getInstance().asyncJsonObjectByUrl(URL, new OkManager.Fun4() {
						@Override
						public void onResponse(JSONObject jsonObject) {
							// The reload query sends only uid and sign.
							String URL=url+"?uid="+ sharedPreferencesHelper.getSharedPreference("uid","")+"&sign="+ sharedPreferencesHelper.getSharedPreference("sign","").toString();
							Project_Info.getData(URL);
						}
					});
					Project_Info.listView.turnNormal();


				}
			});

		} catch (Exception e) {
			// JSON and parse errors are caught alike, and the partly filled row is still returned.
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
