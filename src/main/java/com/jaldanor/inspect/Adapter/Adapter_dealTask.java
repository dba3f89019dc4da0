/*
 * Shows a list of tasks, each row giving task_title, task_desc, exec_nickname and the date part of
 * exec_time from one element of a JSON array. SetTaskItem takes a whole response and picks the
 * array by its ret field, while SetTaskItem1 takes an array directly. Neither setter requests a
 * redraw, so the list only changes once notifyDataSetChanged runs.
 */
package com.jaldanor.inspect.Adapter;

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

public class Adapter_dealTask extends BaseAdapter {
    private Context context;
    private int clickTemp = -1;
    private JSONArray ja;
    private JSONObject taskItem;
    private String urlman = "https://api.sitecheck.example/Userapi/getuserlistbydpid";
    public Adapter_dealTask(Context context){
        this.context = context;
    }
    /**
     * Null or empty input is ignored and the previous array is kept.
     */
    public void SetTaskItem1(JSONArray jnew) {
        if (jnew == null || jnew.length() == 0) {

        } else {
            ja = jnew;
        }
    }

    /**
     * A ret of 000002 clears the array; any other ret makes data the rows. If ret or data is
     * missing, the exception is caught and ja keeps its previous value, while taskItem already
     * holds the new response.
     */
    public void SetTaskItem(JSONObject msg) {
        if (msg == null || msg.length() == 0) {

        } else {
            taskItem = msg;

            try {
                if (taskItem.getString("ret").equals("000002")){

                    ja = null;
                }else {
                    ja = taskItem.getJSONArray("data");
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
        return ja == null ? 0:ja.length();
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
        View view = LayoutInflater.from(context).inflate(R.layout.item_deal_task, null);
        TextView taskname = (TextView) view.findViewById(R.id.taskname);
        TextView deal_suggest = (TextView) view.findViewById(R.id.deal_suggest);
        TextView deal_pepo = (TextView) view.findViewById(R.id.deal_pepo);
        TextView time = (TextView) view.findViewById(R.id.time);
        try {
            taskname.setText(ja.getJSONObject(position).getString("task_title"));
            deal_suggest.setText(ja.getJSONObject(position).getString("task_desc"));
            deal_pepo.setText(ja.getJSONObject(position).getString("exec_nickname"));
            // org.json returns the text null for a JSON null, so this comparison catches an absent
            // execution time and shows an empty cell.
            if (ja.getJSONObject(position).getString("exec_time").equals("null")){
                time.setText("");
            }else{
                SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd");
                Date date1 = null;
                try {
                    date1 = simpleDateFormat2.parse(ja.getJSONObject(position).getString("exec_time"));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                SimpleDateFormat sdf =   new SimpleDateFormat( "yyyy-MM-dd" );
                // A failed parse leaves date1 null, so the cell gets an empty string instead of a
                // date.
                String date2 = date1 == null ? "" : sdf.format( date1 );
                time.setText(date2);
            }

        } catch (JSONException e) {
            e.printStackTrace();

        }
        return view;
    }
}
