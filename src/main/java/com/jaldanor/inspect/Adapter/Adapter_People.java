/*
 * Lists people by nick name and mobile number, read from a JSONArray. SetPeopleItem takes a
 * response object, picks "data" unless ret is "000002", and posts a redraw on the UI thread.
 * SetPeopleItem1 only replaces the array, so its caller must trigger the refresh.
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

import org.json.JSONArray;
import org.json.JSONObject;

public class Adapter_People extends BaseAdapter {
    private Context context;
    private JSONObject pepoItem;
    private JSONArray ja;
    private int clickTemp = -1;

    public Adapter_People(Context context) {
        this.context = context;
    }

    /**
     * No updateUI call here, so the list does not redraw until something else notifies it.
     */
    public void SetPeopleItem1(JSONArray jnew) {
        // 注意这里必须进行判断,不然会报错
        if (jnew != null && jnew.length() != 0) {
            this.ja = jnew;
        }
    }

    public void SetPeopleItem(JSONObject msg) {
        if (msg != null && msg.length() != 0) {
            this.pepoItem = msg;
            try {
                // ret "000002" empties the list; exceptions from a missing "ret" or "data" leave
                // ja as it was.
                if (pepoItem.getString("ret").equals("000002")){
                    ja = null;
                }else {
                    ja = pepoItem.getJSONArray("data");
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
        // A null ja is treated as zero rows.
        return ja == null ? 0 : ja.length();//如果JSONArray为空,那么返回0,不然会报错
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        // Inflates a fresh row each time; convertView is ignored.
        View view = LayoutInflater.from(context).inflate(R.layout.item_list_people,null);

        TextView name = view.findViewById(R.id.name);

        TextView phone= view.findViewById(R.id.phonenum);
        try {
            name.setText(ja.getJSONObject(position).getString("nick_name"));
            // If "nick_name" exists but "mobile" does not, the name shows and the phone stays at
            // the layout default.
            phone.setText(ja.getJSONObject(position).getString("mobile"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    private void updateUI() {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Adapter_People.this.notifyDataSetChanged();
            }
        });
    }
}
