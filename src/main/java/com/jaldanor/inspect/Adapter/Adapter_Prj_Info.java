/*
 * Lists projects, each row showing name, description, creation date, a hidden-danger icon and a
 * delete control. Delete sends the project id with the stored uid and sign to the edit endpoint
 * with isdel=1. Its callback rebuilds the list URL and passes it to Project_Info.getData, and the
 * Project_Info list is reset right after the request call. Both setters post notifyDataSetChanged
 * to the UI thread.
 */
package com.jaldanor.inspect.Adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldanor.inspect.R;
import com.jaldanor.inspect.ThirdLevel.Project_Info;
import com.jaldanor.inspect.Util.Diary;
import com.jaldanor.inspect.Util.OkManager;
import com.jaldanor.inspect.Util.SharedPreferencesHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class Adapter_Prj_Info extends BaseAdapter {
    private Context context;
    private JSONObject projectItem;
    private JSONArray ja;
    private int clickTemp = -1;
    private SharedPreferencesHelper sharedPreferencesHelper;
    /**
     * Deletion endpoint; the request adds prjid and isdel=1.
     */
    private String urledit = "https://api.service.example/Ctlapi/editproject";
    /**
     * Reload endpoint queried with only uid and sign after a deletion.
     */
    private String url = "https://api.service.example/Ctlapi/getprojectbyid";

    public Adapter_Prj_Info(Context context) {
        this.context = context;
    }

    public void SetProjectItem(JSONObject msg) {
        if (msg != null && msg.length() != 0) {
            this.projectItem = msg;
            try {
                // ret "000002" empties the list; if "ret" or "data" is missing, ja keeps its old
                // value.
                if (projectItem.getString("ret").equals("000002")){
                    ja = null;
                }else {
                    ja = projectItem.getJSONArray("data");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        updateUI();
    }

    public void SetProjectItem1(JSONArray jnew) {
        // 注意这里必须进行判断,不然会报错
        if (jnew != null && jnew.length() != 0) {
            this.ja = jnew;
        }
        // Redraws even when jnew was null or empty and the array was kept.
        updateUI();
    }

    public void setSeclection(int position) {
        clickTemp = position;
    }


    @Override
    public int getCount() {
        // A null ja means zero rows.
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
        // Recreated per row; the listener reads this field at click time, not at bind time.
        sharedPreferencesHelper = new SharedPreferencesHelper(context, "dzh");
        // Inflates a new row on each call; convertView is not reused.
        View view = LayoutInflater.from(context).inflate(R.layout.item_list_project_info,null);

        TextView prj_name = view.findViewById(R.id.name);
        TextView prj_info = view.findViewById(R.id.prj_about);
        ImageView hiddenDange = view.findViewById(R.id.hasDange);
        TextView time = view.findViewById(R.id.create_time);
        TextView delete = view.findViewById(R.id.txtv_delete);
        try {
            // Captured by the delete listener so each row targets its own project.
            String prjid = ja.getJSONObject(position).getString("id");
            // Only prj_isyh "0" shows the icon; any other value hides it.
            if (ja.getJSONObject(position).getString("prj_isyh").equals("0")){
                hiddenDange.setVisibility(View.VISIBLE);
            }else {
                hiddenDange.setVisibility(View.GONE);
            }
            SimpleDateFormat format1=new SimpleDateFormat("yyyy-MM-dd");
            // Parses only the yyyy-MM-dd prefix of prj_create. A value without that shape throws
            // ParseException, skipping the name, description and delete listener below.
            Date date1= format1.parse(ja.getJSONObject(position).getString("prj_create"));
            SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd");
            time.setText(format.format(date1));
            prj_name.setText(ja.getJSONObject(position).getString("prj_name"));
            prj_info.setText(ja.getJSONObject(position).getString("prj_desc"));

            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // uid, sign and prjid are concatenated without URL encoding.
                    final String URL = urledit+"?uid="+sharedPreferencesHelper.getSharedPreference("uid","")+"&sign="+sharedPreferencesHelper.getSharedPreference("sign","").toString()+"&prjid="+prjid+"&isdel="+"1";
                    OkManager.getInstance().asyncJsonObjectByUrl(URL, new OkManager.Fun4() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            Diary.Out("URL="+URL);
                            Diary.Out("已经删除"+jsonObject);
                            // This local URL shadows the outer one and carries no prjid.
                            String URL = url+"?uid="+sharedPreferencesHelper.getSharedPreference("uid","")+"&sign="+sharedPreferencesHelper.getSharedPreference("sign","").toString();
                            Project_Info.getData(URL);
                        }
                    });
                    // Runs right after the request call returns, not after the response.
                    Project_Info.listView.turnNormal();
                }
            });
        } catch (Exception e) {
            // The catch takes every exception, so a bad date or missing key leaves the rest of the
            // row unset rather than crashing.
            e.printStackTrace();

        }
        return view;
    }

    private void updateUI() {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Adapter_Prj_Info.this.notifyDataSetChanged();
            }
        });
    }
}
