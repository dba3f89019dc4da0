/*
 * Lists inspection routes; each row shows the route name, its owning project, an order label and a
 * description, and has a delete control. SetRouteItem1 and SetRouteItem replace the backing array
 * but do not refresh the view themselves. Pressing delete sends an edit request with isdel=1 for
 * that route through OkManager. Once the server answers, Inspection_Route reloads the routes of
 * the same project, while the list's delete state is reset right away, before that answer arrives.
 * Requests carry the uid and sign read from the preferences file opened in getView.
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
import com.jaldanor.inspect.ThirdLevel.Inspection_Route;
import com.jaldanor.inspect.Util.Diary;
import com.jaldanor.inspect.Util.OkManager;
import com.jaldanor.inspect.Util.SharedPreferencesHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Adapter_Ins_Route extends BaseAdapter {

    private int clickTemp = -1;
    private Context context;
    private JSONArray ja;
    private JSONObject routeItem;
    /**
     * Recreated on each getView call; click handlers read it later, when they build their request.
     */
    private SharedPreferencesHelper sharedPreferencesHelper;
    /**
     * Endpoint that receives delete requests; the query string is appended in the click handler.
     */
    private String urledit = "https://api.patrol.example/Ctlapi/editline";
    /**
     * Endpoint queried after a delete to fetch a project's routes by project id.
     */
    private String url = "https://api.patrol.example/Ctlapi/getlinebyid";

    public Adapter_Ins_Route(Context context) {
        this.context = context;
    }

    public void SetRouteItem1(JSONArray jnew) {
        // Null or empty input keeps the current array, and nothing here refreshes the view.
        if (jnew != null && jnew.length() != 0) {
            ja = jnew;
        }
    }

    public void SetRouteItem(JSONObject msg) {
        if (msg != null && msg.length() != 0) {
            routeItem = msg;
            try {
                // A matching ret empties the list. A missing ret or data throws, is logged, and
                // leaves ja unchanged.
                if (routeItem.getString("ret").equals("000002")) {
                    ja = null;
                } else {
                    ja = routeItem.getJSONArray("data");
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
    public View getView(int position, View convertView, ViewGroup parent) {
        sharedPreferencesHelper = new SharedPreferencesHelper(context, "dzh");
        // A new row is inflated on every call.
        View view = LayoutInflater.from(context).inflate(R.layout.item_inspection_route, null);

        TextView routing_name = (TextView) view.findViewById(R.id.routing_name);
        TextView bound_project = (TextView) view.findViewById(R.id.Bound_project);
        TextView order = (TextView) view.findViewById(R.id.order);
        TextView remarks = (TextView) view.findViewById(R.id.route_instruction);
        TextView delete = (TextView) view.findViewById(R.id.txtv_delete);
        try {
            // Captured as final so the click handler, which runs later, still knows which route
            // this row showed.
            final String lineid = ja.getJSONObject(position).getString("id");
            routing_name.setText(ja.getJSONObject(position).getString("line_name"));
            bound_project.setText(ja.getJSONObject(position).getString("owner_prj"));
            // The project id is the same owner_prj value shown in the bound-project field.
            final String prj_id = ja.getJSONObject(position).getString("owner_prj");
            // An is_order of 1 picks the first label, and any other value picks the second.
            if (ja.getJSONObject(position).getString("is_order").equals("1")) {
                order.setText("无序");
            } else {
                order.setText("有序");
            }
            remarks.setText(ja.getJSONObject(position).getString("line_desc"));

            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The query carries uid and sign from preferences, then lineid and isdel=1; a
                    // missing uid or sign becomes an empty string.
                    final String URL = urledit + "?uid=" + sharedPreferencesHelper.getSharedPreference("uid", "") + "&sign=" + sharedPreferencesHelper.getSharedPreference("sign", "").toString() + "&lineid=" + lineid + "&isdel=" + "1";
                    OkManager.getInstance().asyncJsonObjectByUrl(URL, new OkManager.Fun4() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            Diary.Out("URL=" + urledit);
                            Diary.Out("已经删除" + jsonObject);
                            // The reload uses the captured prj_id, so the refreshed list stays on
                            // the same project.
                            final String URL = url + "?uid=" + sharedPreferencesHelper.getSharedPreference("uid", "") + "&sign=" + sharedPreferencesHelper.getSharedPreference("sign", "").toString() + "&prjid=" + prj_id;
                            Inspection_Route.getData(URL);
                        }
                    });
                    // Runs as soon as the request is queued, without waiting for the response.
                    Inspection_Route.listView.turnNormal();

                }
            });
        } catch (JSONException e) {
            // A missing field skips the rest of the block, including the delete listener, so that
            // row's delete does nothing.
            e.printStackTrace();
        }
        return view;
    }

    // UI显示
    private void updateUI() {

        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Adapter_Ins_Route.this.notifyDataSetChanged();
            }
        });
    }
}
