/*
 * List adapter showing "nick_name" and "mobile" for each entry of ja. SetMIDPItem1 takes an
 * already-built array, ignores a null or empty one, and refreshes on the UI thread. SetMIDPItem
 * takes a whole response and uses its "data" array, unless "ret" is "000002", in which case the
 * list is cleared. It does not notify the list itself, so its change shows only on the next
 * notifyDataSetChanged.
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
import com.jaldanor.inspect.Util.Diary;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdapterMIDP extends BaseAdapter {

	private Context context;
	private JSONArray ja;

	private int clickTemp = -1;
	private JSONObject MINDPItem;

	public AdapterMIDP(Context context) {
		this.context = context;
	}

	// listjson
	public void SetMIDPItem1(JSONArray jnew) {
		// A null or empty array keeps the current rows instead of clearing them.
		if (jnew == null || jnew.length() == 0) {
		} else {
			ja = jnew;
		}
		// 异步更新数据
		updateUI();
	}

	public void SetMIDPItem(JSONObject msg) {
		if (msg == null || msg.length() == 0) {
		} else {
			MINDPItem = msg;
			try {
				// When "ret" or "data" is missing, the exception is caught and ja keeps its
				// previous value.
				if(!MINDPItem.getString("ret").equals("000002")){
					ja = MINDPItem.getJSONArray("data");
					Diary.Out("ja=" + ja);
				}else {
					// Clearing ja makes getCount return 0.
					ja=null;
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
		// A fresh view is inflated for every row; a row whose entry lacks a field shows empty text
		// there.
		View view = LayoutInflater.from(context).inflate(R.layout.item_list_midp, null);
		TextView name = (TextView) view.findViewById(R.id.name);
		TextView num = (TextView) view.findViewById(R.id.num);
		String getnum=null;
		String getname=null;
		try {
			getname = ja.getJSONObject(position).getString("nick_name");
			getnum = ja.getJSONObject(position).getString("mobile");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		name.setText(getname);
		num.setText(getnum);
		return view;
	}

	private void updateUI() {
		((Activity) context).runOnUiThread(new Runnable() {
			public void run() {
				notifyDataSetChanged();
			}
		});
	}
}
