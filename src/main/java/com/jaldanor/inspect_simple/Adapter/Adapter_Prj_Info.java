/*
 * Feeds a list of projects from a JSON array and lets each row delete its project on the server.
 * Each row shows the name, description, creation day and a marker icon. SetProjectItem or
 * SetProjectItem1 stores the array in ja, which getCount and getView read by position. After the
 * delete reply, Project_Info.getData is asked to load the projects again.
 */
package com.jaldanor.inspect_simple.Adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldanor.inspect.R;
import com.jaldanor.inspect_simple.Table.Project_Info;
import com.jaldanor.inspect_simple.Utils.Diary;
import com.jaldanor.inspect.Util.OkManager;
import com.jaldanor.inspect.Util.SharedPreferencesHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class Adapter_Prj_Info extends BaseAdapter {

    private JSONObject projectItem;
    private JSONArray ja;
    private Context context;
    private int clickTemp = -1;
    private String urledit = "https://api.inspection.example/Ctlapi/editproject";
    private String url = "https://api.inspection.example/Ctlapi/getprojectbyid";
    private SharedPreferencesHelper sharedPreferencesHelper;

    public Adapter_Prj_Info(Context context) {
        this.context = context;
    }

    /**
     * ret "000002" empties the list, and any other value takes data. Missing keys are printed and
     * leave ja unchanged. No refresh is posted here.
     */
    public void SetProjectItem(JSONObject msg) {
        if(msg != null && msg.length() != 0)
        {
            this.projectItem = msg;
            try {
                if(projectItem.getString("ret").equals("000002")){
                    this.ja = null;
                }else{
                    this.ja =  this.projectItem.getJSONArray("data");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Null or empty arrays are ignored, so the old rows stay.
     */
    public void SetProjectItem1(JSONArray jnew) {
        if (jnew != null && jnew.length() != 0) {
            this.ja = jnew;
        }
    }

    public void setSeclection(int position) {
        clickTemp = position;
    }

    @Override
    public int getCount() {
        // Zero rows while ja is null, as after ret "000002".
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
        // A new row view is made per call, and convertView is not reused.
        View view = LayoutInflater.from(context).inflate(R.layout.item_list_project_info, null);
        TextView prj_name = (TextView) view.findViewById(R.id.name);
        TextView prj_info = (TextView) view.findViewById(R.id.prj_about);
        ImageView hiddenDange = (ImageView) view.findViewById(R.id.hasDange);
        TextView time = (TextView) view.findViewById(R.id.create_time);
        TextView delete = (TextView) view.findViewById(R.id.txtv_delete);

        try {

            // Fields are filled in order, and any exception stops the rest, for example an
            // unparsable prj_create. The name, description and delete listener then stay unset.
            final String prjid = ja.getJSONObject(position).getString("id");
            // prj_isyh "0" shows the icon, and every other value hides it.
            if(ja.getJSONObject(position).getString("prj_isyh").equals("0")){
                hiddenDange.setVisibility(View.VISIBLE);
            }else {
                hiddenDange.setVisibility(View.GONE);
            }
            // Parsing and re-formatting with the same pattern keeps only the day part. parse reads
            // from the start and ignores trailing text, so a value with a time after the day shows
            // just the day.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date date = sdf.parse(ja.getJSONObject(position).getString("prj_create"));
            SimpleDateFormat dformat =new SimpleDateFormat("yyyy-MM-dd");
            time.setText(dformat.format(date));
            prj_name.setText(ja.getJSONObject(position).getString("prj_name"));
            prj_info.setText(ja.getJSONObject(position).getString("prj_desc"));

            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The delete request carries this row's prjid and isdel=1. uid and sign come
                    // from the "dzh" preferences and are empty when unset.
                    final  String URL = urledit + "?uid=" + sharedPreferencesHelper.getSharedPreference("uid", "") + "&sign=" + sharedPreferencesHelper.getSharedPreference("sign", "").toString() + "&prjid=" + prjid + "&isdel=" + "1";
                    OkManager.getInstance().asyncJsonObjectByUrl(URL, new OkManager.Fun4() {

                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            Diary.Out("URL=" + urledit);
                            Diary.Out("已经删除" + jsonObject);
                            // The re-fetch sends just uid and sign.
                            String URL =  Adapter_Prj_Info.this.url + "?uid=" + sharedPreferencesHelper.getSharedPreference("uid", "") + "&sign=" + sharedPreferencesHelper.getSharedPreference("sign", "").toString();
                            Project_Info.getData(URL);
                        }
                    });
                    // Runs once the request is queued, not after the reply.
                    Project_Info.listView.turnNormal();
                }
            });
        }catch (Exception e){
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
