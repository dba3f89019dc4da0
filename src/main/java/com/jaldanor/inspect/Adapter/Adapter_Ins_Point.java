/*
 * Lists inspection points; each row shows the point name, its owning route, an enable state and
 * its coordinate text, and has a delete control. SetPointItem1 and SetPointItem replace the
 * backing array but do not refresh the view themselves. Pressing delete sends an edit request with
 * isdel=1 for that point through OkManager. Once the server answers, Inspection_Point reloads the
 * points of the same route, while the list's delete state is reset right away, before that answer
 * arrives. Requests carry the uid and sign read from the preferences file opened in getView.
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
import com.jaldanor.inspect.ThirdLevel.Inspection_Point;
import com.jaldanor.inspect.Util.Diary;
import com.jaldanor.inspect.Util.OkManager;
import com.jaldanor.inspect.Util.SharedPreferencesHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Adapter_Ins_Point extends BaseAdapter {

    private int clickTemp = -1;
    private Context context;
    private JSONArray ja;
    private JSONObject pointItem;
    /**
     * Recreated on each getView call; click handlers read it later, when they build their request.
     */
    private SharedPreferencesHelper sharedPreferencesHelper;
    /**
     * Endpoint that receives delete requests; the query string is appended in the click handler.
     */
    private String urledit = "https://api.patrol.example/Ctlapi/editpoint";
    /**
     * Endpoint queried after a delete to fetch a route's points by route id.
     */
    private String url = "https://api.patrol.example/Ctlapi/getpointbyid";

    public Adapter_Ins_Point(Context context) {
        this.context = context;
    }

    public void SetPointItem1(JSONArray jnew) {
        // Null or empty input keeps the current array, and nothing here refreshes the view.
        if (jnew != null && jnew.length() != 0) {
            ja = jnew;
        }
    }

    public void SetPointItem(JSONObject msg) {
        if (msg != null && msg.length() != 0) {
            pointItem = msg;
            try {
                // A matching ret empties the list. A missing ret or data throws, is logged, and
                // leaves ja unchanged.
                if (pointItem.getString("ret").equals("000002")) {
                    ja = null;
                } else {
                    ja = pointItem.getJSONArray("data");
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
        View view = LayoutInflater.from(context).inflate(R.layout.item_inspection_point, null);

        TextView point_num = (TextView) view.findViewById(R.id.routing_point_num);
        TextView bound_route = (TextView) view.findViewById(R.id.Bound_route);
        TextView apply = (TextView) view.findViewById(R.id.apply);
        TextView point_name = (TextView) view.findViewById(R.id.point_name);
        TextView delete = (TextView) view.findViewById(R.id.txtv_delete);
        try {
            // Captured as final so the click handler, which runs later, still knows which point
            // this row showed.
            final String pntid = ja.getJSONObject(position).getString("id");
            point_num.setText(ja.getJSONObject(position).getString("pnt_name"));
            bound_route.setText(ja.getJSONObject(position).getString("owner_line"));
            // The route id is the same owner_line value shown in the bound-route field.
            final String lineid = ja.getJSONObject(position).getString("owner_line");
            // An isable of 1 picks the first label, and any other value picks the second.
            if (ja.getJSONObject(position).getString("isable").equals("1")) {
                apply.setText("未启用");
            } else {
                apply.setText("启用");
            }
            point_name.setText(ja.getJSONObject(position).getString("pnt_lat_lng"));

            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The query carries uid and sign from preferences, then pntid and isdel=1; a
                    // missing uid or sign becomes an empty string.
                    final String URL = urledit + "?uid=" + sharedPreferencesHelper.getSharedPreference("uid", "") + "&sign=" + sharedPreferencesHelper.getSharedPreference("sign", "").toString() + "&pntid=" + pntid + "&isdel=" + "1";
                    OkManager.getInstance().asyncJsonObjectByUrl(URL, new OkManager.Fun4() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            Diary.Out("URL=" + urledit);
                            Diary.Out("已经删除" + jsonObject);
                            // The reload uses the captured lineid, so the refreshed list stays on
                            // the same route.
                            final String URL = url + "?uid=" + sharedPreferencesHelper.getSharedPreference("uid", "") + "&sign=" + sharedPreferencesHelper.getSharedPreference("sign", "").toString() + "&lineid=" + lineid;
                            Inspection_Point.getData(URL);
                        }
                    });
                    // Runs as soon as the request is queued, without waiting for the response.
                    Inspection_Point.list_point.turnNormal();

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
                Adapter_Ins_Point.this.notifyDataSetChanged();
            }
        });
    }
}
