/*
 * Feeds a list of inspection plans from a JSON array and lets each row delete its plan on the
 * server. SetPlanItem or SetPlanItem1 stores the array in ja, and getCount and getView read it by
 * position. The delete link sends the edit request with the saved uid and sign. Its reply triggers
 * PlanActivity.getData to fetch the plans again.
 */
package com.jaldanor.inspect_simple.Adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jaldanor.inspect.R;
import com.jaldanor.inspect_simple.Table.PlanActivity;
import com.jaldanor.inspect_simple.Utils.Diary;
import com.jaldanor.inspect.Util.OkManager;
import com.jaldanor.inspect.Util.SharedPreferencesHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Adapter_Plan extends BaseAdapter {

    private JSONObject planItem;
    private JSONArray ja;
    private Context context;
    private int clickTemp = -1;
    private SharedPreferencesHelper sharedPreferencesHelper;
    private String urledit = "https://api.inspection.example/Ctlapi/editplan";
    private String url = "https://api.inspection.example/Ctlapi/getplanbyid";

    public Adapter_Plan(Context context) {
        this.context = context;
    }

    /**
     * Only a non-empty array replaces the rows, and no refresh is posted.
     */
    public void SetPlanItem1(JSONArray jnew) {
        if (jnew != null && jnew.length() != 0) {
            this.ja = jnew;
        }
    }

    /**
     * A ret of "000002" clears the rows, and any other ret takes the data array. A missing key is
     * printed and leaves ja as it was. Unlike SetPlanItem1, this method always posts a refresh,
     * even when msg is null or empty.
     */
    public void SetPlanItem(JSONObject msg){
        if(msg != null && msg.length() != 0)
        {
            this.planItem = msg;
            try {
                if(planItem.getString("ret").equals("000002")){
                    this.ja = null;
                }else{
                    this.ja =  this.planItem.getJSONArray("data");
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
        // Zero rows while ja is null.
        return (this.ja == null) ? 0 :this.ja.length();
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
        sharedPreferencesHelper = new SharedPreferencesHelper(context, "dzh");
        // Every row is inflated anew, and convertView is ignored.
        View view = LayoutInflater.from(context).inflate(R.layout.item_list_plan, null);
        TextView date_rate = (TextView) view.findViewById(R.id.routing_time_waste);
        TextView apply = (TextView) view.findViewById(R.id.apply);
        TextView execute_time = (TextView) view.findViewById(R.id.route_text);
        TextView plan_name = (TextView)view.findViewById(R.id.plan_name);
        TextView delete = (TextView)view.findViewById(R.id.txtv_delete);
        try {
            // planid is final so the click handler deletes this row's plan. A missing key aborts
            // the rest of the row, including the listener.
            final String planid = ja.getJSONObject(position).getString("id");
            plan_name.setText(ja.getJSONObject(position).getString("plan_name"));
            // Both rates are shown as raw strings inside fixed text, so a date_rate of 3 reads as
            // once every 3 days.
            date_rate.setText("每隔" + ja.getJSONObject(position).getString("date_rate") +"日执行一次");
            execute_time.setText("每隔" + ja.getJSONObject(position).getString("time_rate") +"小时执行一次");
            final String applynum = ja.getJSONObject(position).getString("plan_stat");
            // plan_stat "1" and "0" each set a label, and any other value leaves the layout's own
            // text.
            if(applynum.equals("1")){
                apply.setText("启用");
            }else if(applynum.equals("0")){
                apply.setText("未启用");
            }

            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The request sends isdel=1 with this row's planid. uid and sign default to
                    // empty strings when not saved.
                    final String URL = urledit + "?uid=" + sharedPreferencesHelper.getSharedPreference("uid", "") + "&sign=" + sharedPreferencesHelper.getSharedPreference("sign", "").toString() + "&planid=" + planid + "&isdel=" + "1";
                    OkManager.getInstance().asyncJsonObjectByUrl(URL, new OkManager.Fun4() {

                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            Diary.Out("URL=" + urledit);
                            Diary.Out("已经删除" + jsonObject);
                            // The re-fetch carries only uid and sign, with no plan id.
                            String URL =  Adapter_Plan.this.url + "?uid=" + sharedPreferencesHelper.getSharedPreference("uid", "") + "&sign=" + sharedPreferencesHelper.getSharedPreference("sign", "").toString();
                            PlanActivity.getData(URL);
                        }
                    });
                    // Called as soon as the request is queued, before any reply arrives.
                    PlanActivity.list_plan.turnNormal();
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
                notifyDataSetChanged();
            }
        });
    }
}
