/*
 * List adapter for records that each carry "pnt_name", "exec_desc", "photoList" and
 * "staticphotoList". Each row shows the name and description, plus two tappable areas that open
 * GridToShowPhoto. One sends tag "fix" with the static photo list, the other tag "scene" with the
 * photo list, each passed as its JSON text under "show". Setrecorddata ignores a null or empty
 * array and keeps the previous rows.
 */
package com.jaldanor.inspect.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaldanor.inspect.R;
import com.jaldanor.inspect.Util.Diary;
import com.jaldanor.inspect.Util.GridToShowPhoto;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdapterRecordCheck extends BaseAdapter {

	private Context context;
	private JSONArray ja;
	private JSONArray jb;
	private JSONArray jc;
	private int clickTemp = -1;
	private JSONObject departItem;

	public AdapterRecordCheck(Context context) {
		this.context = context;
	}

	// listjson
	public void Setrecorddata(JSONArray jnew) {
		// A null or empty array keeps the current rows; a refresh is still posted.
		if (jnew == null || jnew.length() == 0) {
		} else {
			ja = jnew;
		}
		// 异步更新数据
		updateUI();
	}

	private void updateUI() {
		((Activity) context).runOnUiThread(new Runnable() {
			public void run() {
				notifyDataSetChanged();
			}
		});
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
		View view = LayoutInflater.from(context).inflate(
				R.layout.item_recorddata, null);
		TextView recordname = (TextView) view.findViewById(R.id.editrecordname);
		TextView recorddesc = (TextView) view.findViewById(R.id.editrecorddesc);
		RelativeLayout relayfix = (RelativeLayout) view
				.findViewById(R.id.relay8);
		RelativeLayout relayscene = (RelativeLayout) view
				.findViewById(R.id.relay9);
		// Fields are read in order and any failure is swallowed. A row missing "staticphotoList",
		// for example, still shows its name and description but gets no click listeners.
		try {
			// ---------------------------------record的名称
			String name = ja.getJSONObject(position).getString("pnt_name");

			recordname.setText(name);
			// ---------------------------------record的描述
			String desc = ja.getJSONObject(position).getString("exec_desc");

			// org.json returns a JSON null as the string "null", so a null description shows the
			// fixed placeholder text instead.
			if (!desc.equals("null")) {

				recorddesc.setText(desc);
			} else {
				recorddesc.setText("巡检备注为空");
			}
			// -----------------------------------record的图片
			final String arrayphoto = ja.getJSONObject(position).getString(
					"photoList");
			

			// -----------------record的静态图片
			JSONArray arrayfix = new JSONArray();
			final String fixphoto = ja.getJSONObject(position).getString(
					"staticphotoList");

		

			// Each listener captures this row's strings, so a tap opens the photos of the row it
			// belongs to.
			relayfix.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Diary.Out("ok");
					Intent intent = new Intent(context,
							GridToShowPhoto.class);
					intent.putExtra("tag", "fix");
					intent.putExtra("show", fixphoto);
					context.startActivity(intent);
				}
			});
			relayscene.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Diary.Out("ok");
					Intent intent = new Intent(context,
							GridToShowPhoto.class);
					intent.putExtra("tag", "scene");
					intent.putExtra("show", arrayphoto);
					context.startActivity(intent);
				}
			});

		} catch (Exception e) {

		}

		return view;
	}

}
