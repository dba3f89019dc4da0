/*
 * Expandable-list adapter whose groups are the objects in parentjson, each showing "depart_name".
 * The children of a group are the entries of that object's "childdata" array, each showing
 * "nick_name" and "mobile". setobject swaps the array and posts notifyDataSetChanged through the
 * context, so the context must be an Activity. While parentjson is null, the adapter reports one
 * group with empty text and no children.
 */
package com.jaldanor.inspect.Adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.jaldanor.inspect.R;
import com.jaldanor.inspect.Util.Diary;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdapterExpandListViwe extends BaseExpandableListAdapter {

	private Context context;
	private LayoutInflater inflater;

	private JSONArray parentjson;

	public void setobject(JSONArray parentjson) {
		this.parentjson = parentjson;
		Diary.Out("parentjsonada" + this.parentjson);
		updateUI();
	}

	/**
	 * Casts the context to Activity so the refresh runs on the UI thread even when setobject is
	 * called from a network callback.
	 */
	private void updateUI() {
		((Activity) context).runOnUiThread(new Runnable() {
			public void run() {
				notifyDataSetChanged();
			}
		});
	}

	public AdapterExpandListViwe(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		JSONObject chObject = null;
		try {
			// Returns null when the group, its "childdata" array or the child index is missing.
			chObject = parentjson.getJSONObject(groupPosition).getJSONArray(
					"childdata").getJSONObject(childPosition);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return chObject;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions, which matches hasStableIds returning false.
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A null parentjson or a group without "childdata" leaves this empty array, giving 0
		// children.
		JSONArray childja = new JSONArray();
		try {
			if (parentjson != null) {
				childja = parentjson.getJSONObject(groupPosition).getJSONArray(
						"childdata");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return childja.length();
	}

	@Override
	public Object getGroup(int groupPosition) {
		JSONObject paObject = null;
		if (parentjson == null) {
			paObject = null;
		} else {
			try {
				paObject = parentjson.getJSONObject(groupPosition);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return paObject;
	}

	@Override
	public int getGroupCount() {
		// Reports one group while no data is set, so the list is never empty before the first
		// setobject.
		return parentjson == null ? 1 : parentjson.length();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewHolder vh;
		// A recycled row keeps its holder in the view tag, so the lookup by id happens only when
		// the row is first inflated.
		if (convertView == null) {
			vh = new GroupViewHolder();
			convertView = inflater.inflate(R.layout.item_group, null);
			vh.depart = (TextView) convertView.findViewById(R.id.group);
			convertView.setTag(vh);
		} else {
			vh = (GroupViewHolder) convertView.getTag();
		}
		String object = null;
		try {
			// If the name cannot be read, object stays null and the TextView shows empty text.
			if (parentjson != null) {
				object = parentjson.getJSONObject(groupPosition).getString("depart_name");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		vh.depart.setText(object);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder vh;
		if (convertView == null) {
			vh = new ChildViewHolder();
			convertView = inflater.inflate(R.layout.item_list_people, null);
			vh.name = (TextView) convertView.findViewById(R.id.name);
			vh.phonenum = (TextView) convertView.findViewById(R.id.phonenum);
			convertView.setTag(vh);
		} else {
			vh = (ChildViewHolder) convertView.getTag();
		}
		String name = null;
		String phonenum = null;
		try {
			if (parentjson != null) {
				// A missing field leaves name or phonenum null, and the row shows empty text for
				// it.
				JSONArray ja = parentjson.getJSONObject(groupPosition)
						.getJSONArray("childdata");
				name = ja.getJSONObject(childPosition).getString("nick_name");
				phonenum = ja.getJSONObject(childPosition).getString("mobile");

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		vh.name.setText(name);
		vh.phonenum.setText(phonenum);
		return convertView;
	}

}
