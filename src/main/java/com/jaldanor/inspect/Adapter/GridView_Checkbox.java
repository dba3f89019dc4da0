/*
 * Shows a grid of cells built from a JSON response. setDanger picks the array from the response by
 * its ret field and requests no redraw. setIsShowDelete stores a flag and calls
 * notifyDataSetChanged directly, so it has to be called on the UI thread.
 */
package com.jaldanor.inspect.Adapter;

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

/**
 * Grid adapter sized by the "data" array of a danger response; each cell shows the danger point's
 * name.
 */
public class GridView_Checkbox extends BaseAdapter {
	private Context context;
	private int clickTemp = -1;
	private boolean isShowDelete;
	private JSONArray ja = null;
	private JSONObject dangerItem;
	int img_statues=1;
	public GridView_Checkbox(Context context) {
		this.context = context;
	}
	/**
	 * A ret of 000002 clears the grid; otherwise data becomes the cells. Null or empty input, or a
	 * missing ret or data, keeps the previous array.
	 */
	public void setDanger(JSONObject msg) {
		if (msg == null || msg.length() == 0) {

		} else {
			dangerItem = msg;
			try {
				if (dangerItem.getString("ret").equals("000002")){

					ja = null;
				}else {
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
    public void setIsShowDelete(boolean isShowDelete) {
        this.isShowDelete = isShowDelete;
        notifyDataSetChanged();
    }
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh cell is inflated on every call and convertView is ignored.
		View view = LayoutInflater.from(context).inflate(R.layout.item_checkbox, null);
		ImageView check_image = (ImageView) view.findViewById(R.id.delete);
		TextView check_text = (TextView) view.findViewById(R.id.check_text);
		try {
			// ja is non-null here, since getCount returns 0 when it is null and no cells are then
			// requested.
			check_text.setText(ja.getJSONObject(position).getString("yh_name"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return view;
	}
	/**
	 * The redraw is posted through the Activity, so the context must be an Activity.
	 */
	private void updateUI() {
		((Activity)context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				notifyDataSetChanged();
			}
		});

	}
}
