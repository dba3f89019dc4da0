/*
 * Lists tasks to be handled from a server reply, one row per element of the reply's "data" array,
 * showing the task title, description, executor nickname and execution date. SetTaskItem unpacks a
 * reply and SetTaskItem1 swaps in an array directly. Neither method notifies the list, so the
 * caller must refresh it afterwards. getCount and getView then read that same array by position.
 */
package com.jaldanor.inspect_normal.NormalAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jaldanor.inspect.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理任务列表
 */
public class Adapter_dealTask extends BaseAdapter {

    private Context context;
    private int clickTemp = -1;
    private JSONObject taskItem;
    private JSONArray ja;
    private String urlman = "https://api.sitecheck.example/Userapi/getuserlistbydpid";

    public Adapter_dealTask(Context context) {
        this.context = context;

    }

    public void SetTaskItem1(JSONArray jnew) {
        if (jnew != null && jnew.length() != 0) {
            this.ja = jnew;
        }
    }

    /**
     * A reply whose "ret" is "000002" empties the list; any other code takes its "data" array. A
     * null or empty reply keeps the previous rows, and a missing key is caught and printed,
     * leaving the array as it was.
     */
    public void SetTaskItem(JSONObject msg) {
        if (msg != null && msg.length() != 0) {
            this.taskItem = msg;
            try {
                if (taskItem.getString("ret").equals("000002") == true) {
                    this.ja = null;
                } else {
                    this.ja = taskItem.getJSONArray("data");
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
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // Every row is inflated anew and convertView is ignored.
        View view = LayoutInflater.from(context).inflate(R.layout.item_deal_task, null);

        TextView taskname = (TextView) view.findViewById(R.id.taskname);
        TextView deal_suggest = (TextView) view.findViewById(R.id.deal_suggest);
        TextView deal_pepo = (TextView) view.findViewById(R.id.deal_pepo);
        TextView time = (TextView) view.findViewById(R.id.time);

        try {
            taskname.setText(ja.getJSONObject(position).getString("task_title"));
            deal_suggest.setText(ja.getJSONObject(position).getString("task_desc"));
            deal_pepo.setText(ja.getJSONObject(position).getString("exec_nickname"));
            // org.json's getString yields the text "null" for a JSON null, so a task not yet
            // executed shows a blank time instead of going through the date parser.
            if (ja.getJSONObject(position).getString("exec_time").equals("null")) {
                time.setText("");
            } else {
                // Only the leading year-month-day is parsed and then reformatted, so any
                // time-of-day part is dropped; a value that cannot be parsed leaves the time
                // empty.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                Date date = null;
                try {
                    date = dateFormat.parse(ja.getJSONObject(position).getString("exec_time"));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                if (date != null) {
                    time.setText(format.format(date));
                }
            }
        } catch (JSONException e) {
            // A missing field ends the fill there, so the remaining text views keep their layout
            // defaults.
            e.printStackTrace();
        }


        return view;
    }
}
