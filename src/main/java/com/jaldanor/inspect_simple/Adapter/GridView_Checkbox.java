/*
 * Shows hazard names ("yh_name") from a server reply in a grid. Each cell has a delete icon that
 * setIsShowDelete shows or hides for all cells at once. setDanger stores the reply's "data" array
 * without refreshing, so the grid shows it only on the next notifyDataSetChanged.
 */
package com.jaldanor.inspect_simple.Adapter;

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

//隐患网格列表适配器
public class GridView_Checkbox extends BaseAdapter {
	private int clickTemp = -1;

	private Context context;
	private JSONObject dangerItem;
	private JSONArray ja = null;
	private boolean isShowDelete;
	int img_statues = 1;

	public GridView_Checkbox(Context thread) {
		context = thread;
	}

	/**
	 * A ret of "000002" empties the grid, while null or empty input keeps the previous array. If
	 * "ret" or "data" is missing, the exception leaves ja unchanged even though dangerItem is
	 * replaced.
	 */
	public void setDanger(JSONObject msg) {
			
		if (msg == null || msg.length() == 0) {

		} else {
			dangerItem = msg;

			try {

				if (dangerItem.getString("ret").equals("000002")) {
					ja = null;
				} else {
					ja = dangerItem.getJSONArray("data");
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
	 * Calls notifyDataSetChanged directly rather than posting it like updateUI does, so it must be
	 * called on the UI thread.
	 */
	public void setIsShowDelete(boolean isShowDelete) {
		this.isShowDelete = isShowDelete;
		notifyDataSetChanged();
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.item_checkbox, null);
		
		ImageView delete = (ImageView) view.findViewById(R.id.delete);
		TextView dange = (TextView) view.findViewById(R.id.check_text);
		// Visibility is set on every cell because each call inflates a new one.
		delete.setVisibility(isShowDelete ? View.VISIBLE : View.GONE);
		try {
			dange.setText(ja.getJSONObject(position).getString("yh_name"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return view;
	}

	private void updateUI() {
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GridView_Checkbox.this.notifyDataSetChanged();
			}
		});
	}
}
