/*
 * Backs a list of department check boxes built from the "data" array of a server answer, and
 * tracks which row positions are ticked. SetdpItem swaps in a new array and clears the ticks, so
 * they never carry over to a different list. getView builds each row, restores its tick from
 * state, and keeps state in step as the box is toggled.
 */
package com.jaldanor.inspect.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.jaldanor.inspect.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * The department check list of ChooseDP. state holds the positions that are checked.
 */
public class Adapter_belongdp extends BaseAdapter {

    private Context context;
    private JSONArray ja;
    /**
     * Only true is ever stored. A position counts as checked when it is a key, and unticking
     * removes the key instead of storing false.
     */
    public HashMap<Integer, Boolean> state = new HashMap<Integer, Boolean>();

    public Adapter_belongdp(Context context) {
        this.context = context;
    }

    public void SetdpItem(JSONObject msg) {
        ja = msg.optJSONArray("data");
        state.clear();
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
        // A new row is inflated on every call and convertView is ignored, so each CheckBox gets
        // its own listener bound to this position.
        View view = LayoutInflater.from(context).inflate(R.layout.item_listbedp, null);
        CheckBox check = (CheckBox) view.findViewById(R.id.check);
        check.setText(ja.optJSONObject(position).optString("depart_name"));
        // The tick is restored before the listener is attached, so restoring it does not fire
        // onCheckedChanged.
        check.setChecked(state.containsKey(position));
        check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    state.put(position, true);
                } else {
                    state.remove(position);
                }
            }
        });
        return view;
    }
}
