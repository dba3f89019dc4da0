/*
 * Shows notification entries, each with a title, content and send date. Data comes either as a
 * bare JSONArray (setNotifyItem1) or as a response object whose "ret" and "data" fields are read
 * (setNotifyItem). Both setters then post notifyDataSetChanged to the UI thread through the
 * Activity context. getView reads the entry at the requested position straight from the stored
 * array.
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

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class Adapter_Notify extends BaseAdapter {
    private Context context;
    private JSONObject notifyItem;
    private JSONArray ja;
    private int clickTemp = -1;

    public Adapter_Notify(Context context) {
        this.context = context;
    }

    public void setNotifyItem1(JSONArray jnew) {
        // 注意这里必须进行判断,不然会报错
        if (jnew != null && jnew.length() != 0) {
             // A null or empty array keeps the previous data.
             ja = jnew;
        }
        // The refresh runs even when the new array was ignored.
        updateUI();
    }

    public void setNotifyItem(JSONObject msg) {
        // A null or empty object leaves ja untouched.
        if (msg != null && msg.length() != 0) {
            this.notifyItem = msg;
            try {
                // A ret of "000002" clears the list, so getCount returns 0; any other ret replaces
                // ja with "data".
                if (notifyItem.getString("ret").equals("000002")){
                    ja = null;
                }else {
                    ja = notifyItem.getJSONArray("data");
                }
            } catch (Exception e) {
                // If "ret" or "data" is missing or of the wrong type, the exception is swallowed
                // and ja keeps its earlier value.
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
        return ja == null ? 0 : ja.length();//如果JSONArray为空,那么返回0,不然会报错
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, boxed, not the JSON entry.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        // A new row is inflated on every call; convertView is never reused.
        View view = LayoutInflater.from(context).inflate(R.layout.item_notify_message,null);
        TextView notify_type = view.findViewById(R.id.notify_type);
        TextView notify_content = view.findViewById(R.id.notify_content);
        TextView time = view.findViewById(R.id.create_time);

        try {
            notify_type.setText(ja.getJSONObject(position).getString("notice_title"));
            notify_content.setText(ja.getJSONObject(position).getString("notice_value"));
            // Only the yyyy-MM-dd prefix is parsed, so any time part after the day is dropped from
            // the shown text.
            SimpleDateFormat format1=new SimpleDateFormat("yyyy-MM-dd");
            Date date1= format1.parse(ja.getJSONObject(position).getString("send_time"));
            SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd");
            time.setText(format.format(date1));
        } catch (Exception e) {
            // A missing key or an unparsable date stops filling at that point; fields set before
            // it keep their text.
            e.printStackTrace();
        }
        return view;
    }

    private void updateUI() {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Adapter_Notify.this.notifyDataSetChanged();
            }
        });
    }
}
