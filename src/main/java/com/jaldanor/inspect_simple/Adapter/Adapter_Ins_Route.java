/*
 * Feeds a list of inspection routes from a JSON array and lets each row delete its route on the
 * server. One of the two setters stores the array in ja, and getCount and getView read it by
 * position. Each row's delete link sends the edit request with the saved uid and sign. When the
 * reply arrives, it asks Inspection_Route.getData to load that project's routes again.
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
import com.jaldanor.inspect_simple.Table.Inspection_Route;
import com.jaldanor.inspect_simple.Utils.Diary;
import com.jaldanor.inspect.Util.OkManager;
import com.jaldanor.inspect.Util.SharedPreferencesHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Adapter_Ins_Route extends BaseAdapter {

    private JSONObject routeItem;
    private JSONArray ja;
    private Context context;
    private int clickTemp = -1;
    private SharedPreferencesHelper sharedPreferencesHelper;
    private String urledit = "https://api.inspection.example/Ctlapi/editline";
    private String url = "https://api.inspection.example/Ctlapi/getlinebyid";

    public Adapter_Ins_Route(Context context) {
        this.context = context;
    }

    /**
     * Only a non-empty array replaces the rows, so null or an empty array keeps the previous rows.
     * No refresh is posted here.
     */
    public void SetRouteItem1(JSONArray jnew) {
        if (jnew != null && jnew.length() != 0) {
            this.ja = jnew;
        }
    }

    /**
     * A ret of "000002" empties the list, and any other ret takes the data array. If ret or data
     * is missing, the exception is printed and ja keeps its old value. A null or empty msg is
     * ignored, and no refresh is posted.
     */
    public void SetRouteItem(JSONObject msg){
        if(msg != null && msg.length() != 0)
        {
            this.routeItem = msg;
            try {
                if(routeItem.getString("ret").equals("000002")){
                    this.ja = null;
                }else{
                    this.ja =  this.routeItem.getJSONArray("data");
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
        // A null array, as left by ret "000002", gives zero rows.
        return (this.ja == null) ? 0 :this.ja.length();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the JSON row.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is not reused, so each row's
        // listener is bound to that row's own ids.
        sharedPreferencesHelper = new SharedPreferencesHelper(context, "dzh");
        View view = LayoutInflater.from(context).inflate(R.layout.item_inspection_route, null);
        TextView routing_name = (TextView) view.findViewById(R.id.routing_name);
        TextView bound_project = (TextView) view.findViewById(R.id.Bound_project);
        TextView order = (TextView) view.findViewById(R.id.order);
        TextView remarks = (TextView) view.findViewById(R.id.route_instruction);
        TextView delete = (TextView) view.findViewById(R.id.txtv_delete);


        try {
            // id and owner_prj are kept in final locals so the click handler sends this row's
            // values. A missing key stops filling the row, and the delete link is then left
            // without a listener.
            final String lineid = ja.getJSONObject(position).getString("id");
            routing_name.setText(ja.getJSONObject(position).getString("line_name"));
            bound_project.setText(ja.getJSONObject(position).getString("owner_prj"));
            final String prj_id = ja.getJSONObject(position).getString("owner_prj");

            // is_order "1" shows the first label, and any other value shows the second.
            if(ja.getJSONObject(position).getString("is_order").equals("1")){
                order.setText("无序");
            }else {
                order.setText("有序");
            }
            remarks.setText(ja.getJSONObject(position).getString("line_desc"));
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The delete request carries this row's lineid and isdel=1. uid and sign come
                    // from the "dzh" preferences and are empty strings when unset.
                    final  String URL = urledit + "?uid=" + sharedPreferencesHelper.getSharedPreference("uid", "") + "&sign=" + sharedPreferencesHelper.getSharedPreference("sign", "").toString() + "&lineid=" + lineid + "&isdel=" + "1";
                    OkManager.getInstance().asyncJsonObjectByUrl(URL, new OkManager.Fun4() {

                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            Diary.Out("URL=" + urledit);
                            Diary.Out("已经删除" + jsonObject);
                            // The deleted row's owner_prj chooses which project's routes are
                            // fetched again.
                            String URL =  Adapter_Ins_Route.this.url + "?uid=" + sharedPreferencesHelper.getSharedPreference("uid", "") + "&sign=" + sharedPreferencesHelper.getSharedPreference("sign", "").toString() + "&prjid=" + prj_id;
                            Inspection_Route.getData(URL);
                        }
                    });
                    // Runs as soon as the request is queued, without waiting for the reply.
                    Inspection_Route.listView.turnNormal();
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
