/*
 * Lists inspection plans, each row showing name, day and hour intervals, enabled state and a
 * delete control. Tapping delete sends the plan id with the stored uid and sign to the edit
 * endpoint, marked for deletion. The callback then rebuilds the list URL and hands it to
 * SecondActivity.getData. SetPlanItem loads a response object and redraws; SetPlanItem1 swaps the
 * array without redrawing.
 */
package com.jaldanor.inspect.Adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jaldanor.inspect.Activity.SecondActivity;
import com.jaldanor.inspect.R;
import com.jaldanor.inspect.Util.Diary;
import com.jaldanor.inspect.Util.OkManager;
import com.jaldanor.inspect.Util.SharedPreferencesHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Adapter_Plan extends BaseAdapter {
    private Context context;
    private JSONObject planItem;
    private JSONArray ja;
    private int clickTemp = -1;
    /**
     * Endpoint used for deletion; the request adds planid and isdel=1.
     */
    private String urledit = "https://api.service.example/Ctlapi/editplan";
    /**
     * Endpoint used to reload the plan list after a deletion.
     */
    private String url = "https://api.service.example/Ctlapi/getplanbyid";
    private SharedPreferencesHelper sharedPreferencesHelper;

    public Adapter_Plan(Context context) {
        this.context = context;
    }

    /**
     * Unlike SetPlanItem, this does not redraw the list.
     */
    public void SetPlanItem1(JSONArray jnew) {
        // 注意这里必须进行判断,不然会报错
        if (jnew != null && jnew.length() != 0) {
            this.ja = jnew;
        }
    }

    public void SetPlanItem(JSONObject msg) {
        if (msg != null && msg.length() != 0) {
            this.planItem = msg;
            try {
                // ret "000002" clears the list; a missing "ret" or "data" leaves ja unchanged.
                if (planItem.getString("ret").equals("000002")){
                    ja = null;
                }else {
                    ja = planItem.getJSONArray("data");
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
        // Reopened on every getView, so the field holds the latest helper, which click listeners
        // read when tapped.
        sharedPreferencesHelper = new SharedPreferencesHelper(context, "dzh");
        View view = LayoutInflater.from(context).inflate(R.layout.item_list_plan,null);
        TextView date_rate= view.findViewById(R.id.routing_time_waste );
        TextView apply =view.findViewById(R.id.apply );
        TextView execute_time =view.findViewById(R.id.route_text );
        TextView plan_name=view.findViewById(R.id.plan_name);
        TextView delete=view.findViewById(R.id.txtv_delete);
        try {
            // Captured by the delete listener below, so each row deletes its own plan.
            String planid = ja.getJSONObject(position).getString("id");
            plan_name.setText(ja.getJSONObject(position).getString("plan_name"));
            // A date_rate of "3" shows as 每隔3日执行一次; time_rate works the same way in hours.
            date_rate.setText("每隔"+ja.getJSONObject(position).getString("date_rate")+"日执行一次");
            execute_time.setText("每隔"+ja.getJSONObject(position).getString("time_rate")+"小时执行一次");
            String applynum = ja.getJSONObject(position).getString("plan_stat");
            // Any plan_stat other than "1" or "0" leaves the layout's default text.
            if (applynum.equals("1")){
                apply.setText("启用");
            } else if (applynum.equals("0")) {
                apply.setText("未启用");
            }
            // Attached last, so a missing key earlier in the entry throws before this and leaves
            // delete with no handler.
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // uid, sign and planid are joined into the query string as they are, without
                    // URL encoding.
                    final String URL = urledit+"?uid="+sharedPreferencesHelper.getSharedPreference("uid","")+"&sign="+sharedPreferencesHelper.getSharedPreference("sign","").toString()+"&planid="+planid+"&isdel="+"1";
                    OkManager.getInstance().asyncJsonObjectByUrl(URL, new OkManager.Fun4() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            Diary.Out("URL="+URL);
                            Diary.Out("已经删除"+jsonObject);
                            // Shadows the outer URL; this one has no planid, so it fetches the
                            // whole plan list.
                            String URL = url+"?uid="+sharedPreferencesHelper.getSharedPreference("uid","")+"&sign="+sharedPreferencesHelper.getSharedPreference("sign","").toString();
                            SecondActivity.getData(URL);
                        }
                    });
                    // Runs as soon as the request call returns, not inside the response callback.
                    SecondActivity.list_plan.turnNormal();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();

        }
        return view;
    }

    private void updateUI() {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Adapter_Plan.this.notifyDataSetChanged();
            }
        });
    }
}
