/*
 * Shows the user's inspection plans in a swipeable list, loaded from a remote endpoint using the
 * uid and sign values stored in the "dzh" preferences. getData is static and writes into static
 * fields (adapter, list view, no-network icon, raw response and the data array ja), so its
 * callback updates whichever instance last assigned them in onCreate. Every edit in the search box
 * fetches the full list again and filters it locally. Tapping a row copies that plan's fields from
 * ja into extras and opens the plan editor; returning from the add or edit editor triggers a
 * delayed reload. Role "2" cannot add plans.
 */
package com.jaldanor.inspect_normal.NormalTable;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaldanor.inspect.R;
import com.jaldanor.inspect.Util.SideslipListView;
import com.jaldanor.inspect_normal.NormalAdapter.Adapter_Plan;
import com.jaldanor.inspect_normal.NormalUtils.Diary;
import com.jaldanor.inspect.Util.NetWorkUtils;
import com.jaldanor.inspect.Util.OkManager;
import com.jaldanor.inspect.Util.SharedPreferencesHelper;
import com.jaldanor.inspect.ForthLevel.Edit_Plan;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**巡检计划界面
 */

public class PlanActivity extends Activity {
    private ImageView back, add;

    private boolean isRegistered = false;

    /**
     * Base endpoint; each request appends uid and sign from preferences as query parameters.
     */
    private static String url = "https://api.inspection.example/Ctlapi/getplanbyid";
    private static Adapter_Plan mAdapter;
    public static SideslipListView list_plan;
    /**
     * Holds the last full response from getData, including its "ret" code; it is static so the
     * static callback can set it.
     */
    public static JSONObject json_plan;
    private static SharedPreferencesHelper sharedPreferencesHelper;
    /**
     * The tag extra tells Edit_Plan whether it was opened to create a plan (AddTag) or edit one
     * (EditTag).
     */
    public static String AddTag = "AddTag";
    public static String EditTag = "EditTag";
    static ImageView nonet;
    RelativeLayout blank;

    EditText search;
    TextView test;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去除标题栏
        setContentView(R.layout.second_page);
        bindView();

        // Connectivity is checked only once, at creation. When offline, the list is hidden and the
        // no-network image is shown, but the fetch below still runs either way.
        if (NetWorkUtils.isNetworkConnected(PlanActivity.this)) {
            blank.setBackgroundResource(R.color.white);

            list_plan.setVisibility(View.VISIBLE);//有网络时显示正常的界面
            nonet.setVisibility(View.GONE);
        } else {
            list_plan.setVisibility(View.GONE);
            nonet.setVisibility(View.VISIBLE);
            nonet.setImageResource(R.drawable.nonet);
        }

        sharedPreferencesHelper = new SharedPreferencesHelper(PlanActivity.this, "dzh");
        String user_role = (String) sharedPreferencesHelper.getSharedPreference("user_role", "");
        if(user_role.equals("2")){
            add.setVisibility(View.GONE);//角色为2时不能新增计划
        }

        Diary.Out(url + "?uid=" +  sharedPreferencesHelper.getSharedPreference("uid", "") + "&sign="
                + sharedPreferencesHelper.getSharedPreference("sign","").toString());

        //获取巡检计划信息

        String URL = url + "?uid=" + sharedPreferencesHelper.getSharedPreference("uid", "") + "&sign="
                + sharedPreferencesHelper.getSharedPreference("sign","").toString();

        // mAdapter is only created just after this call, and getData's callback uses mAdapter, so
        // this relies on the response arriving after that assignment.
        getData(URL);


        mAdapter = new Adapter_Plan(this);

        list_plan.setAdapter(mAdapter);
        // Installs the row click handler, which reads plan fields from ja by position.
        listviewClick();//listview的点击事件



        //返回键
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlanActivity.this.finish();
            }
        });


        //新增计划
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PlanActivity.this, Edit_Plan.class);
                intent.putExtra("tag", AddTag);//点击进入编辑界面，加一个tag进行标记，相当于判断是哪个按钮点进去的。
                // Request code 0 makes onActivityResult reload the list when the editor closes.
                startActivityForResult(intent, 0);//提交数据后需要刷新数据
            }
        });



        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }


            @Override
            public void afterTextChanged(Editable s) {
                // Every text change fetches the whole plan list from the server again and filters
                // the fresh copy here, instead of filtering the rows already loaded.
                String URL = url + "?uid=" + sharedPreferencesHelper.getSharedPreference("uid", "") + "&sign="
                        + sharedPreferencesHelper.getSharedPreference("sign","").toString();

                OkManager.getInstance().asyncJsonObjectByUrl(URL, new OkManager.Fun4() {

                    @Override
                    public void onResponse(JSONObject jsonObject) {

                        JSONArray jb = null;
                        try {
                            // If "data" is missing, jb stays null and the loop condition skips
                            // filtering, so the result is an empty array.
                            jb = jsonObject.getJSONArray("data");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        JSONArray jnew = new JSONArray();
                        for (int i = 0; jb != null && i < jb.length(); i++) {
                            try {
                               JSONObject jc=jb.getJSONObject(i);

                                // This is a case-sensitive substring match on four fields. An
                                // empty search text matches every plan, because contains("") is
                                // true, so clearing the box restores the full list.
                                if(jb.getJSONObject(i).getString("plan_name").contains(search.getText().toString())
                                        ||jb.getJSONObject(i).getString("date_rate").contains(search.getText().toString())
                                        ||jb.getJSONObject(i).getString("time_rate").contains(search.getText().toString())
                                        ||jb.getJSONObject(i).getString("manid").contains(search.getText().toString())){

                                jnew.put(jc);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                        // The click handler reads plan fields from ja by position, so ja is
                        // replaced only when the adapter's rows are (it keeps them when nothing
                        // matches), or clicks open the wrong plan.
                        if (jnew.length() != 0) {
                            ja = jnew;
                        }
                        Diary.Out("getok" + jnew);
                        // SetPlanItem1 gets only the filtered array, whereas getData passes the
                        // whole response object to SetPlanItem.
                        mAdapter.SetPlanItem1(jnew);
                        mAdapter.notifyDataSetChanged();
                        // Re-registers the click handler. It reads the static ja at tap time, so
                        // it uses whichever array the lines above left there.
                        listviewClick();


                    }
                });

            }
        });


    }
    /**
     * Current plan array used by row clicks. getData sets it from the full response, and a search
     * replaces it only when it has at least one match.
     */
    public static JSONArray ja;


    //listview的跳转
    private void listviewClick() {
        list_plan.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (list_plan.isAllowItemClick()) {
                    Intent intent = new Intent(PlanActivity.this, Edit_Plan.class);

                    intent.putExtra("tag", EditTag);//点击进入编辑界面，加一个tag进行标记，相当于判断是哪个按钮点进去的。
                    String prj_id=null,plan_id=null,executeByDay=null,executeByHour=null,prj_name=null,plan_line_id=null,start_date=null,end_date=null;
                String plan_type=null,start_time=null,end_time=null,issue_minute=null,man_partid=null,manid=null,plan_stat=null,plan_name=null;



                    // All sixteen fields are read in one try block. If any key is missing,
                    // getString throws and every field after it stays null, but the editor is
                    // still opened with those nulls as extras.
                    try {

                        prj_id = ja.getJSONObject(position).getString("prj_id");
                        prj_name = ja.getJSONObject(position).getString("prj_name");
                        plan_id = ja.getJSONObject(position).getString("id");
                        executeByDay = ja.getJSONObject(position).getString("date_rate");
                        executeByHour = ja.getJSONObject(position).getString("time_rate");
                        plan_name = ja.getJSONObject(position).getString("plan_name");
                        plan_line_id = ja.getJSONObject(position).getString("plan_line_id");
                        start_date = ja.getJSONObject(position).getString("start_date");
                        end_date = ja.getJSONObject(position).getString("end_date");
                        plan_type = ja.getJSONObject(position).getString("plan_type");
                        start_time = ja.getJSONObject(position).getString("start_time");
                        end_time = ja.getJSONObject(position).getString("end_time");
                        issue_minute = ja.getJSONObject(position).getString("issue_minute");
                        man_partid = ja.getJSONObject(position).getString("man_partid");
                        manid = ja.getJSONObject(position).getString("manid");
                        plan_stat = ja.getJSONObject(position).getString("plan_stat");
                    }catch (JSONException e){
                        e.printStackTrace();
                    }



                    // Some extra keys differ from the JSON keys: id is sent as plan_id, date_rate
                    // as executeByDay and time_rate as executeByHour.
                    intent.putExtra("prj_id", prj_id);
                    intent.putExtra("prj_name",prj_name);
                    intent.putExtra("plan_id", plan_id);
                    intent.putExtra("executeByHour", executeByHour);
                    intent.putExtra("executeByDay", executeByDay);
                    intent.putExtra("plan_name",plan_name);
                    intent.putExtra("plan_line_id",plan_line_id);
                    intent.putExtra("start_date", start_date);
                    intent.putExtra("end_date", end_date);
                    intent.putExtra("plan_type", plan_type);
                    intent.putExtra("start_time", start_time);
                    intent.putExtra("end_time", end_time);
                    intent.putExtra("issue_minute", issue_minute);
                    intent.putExtra("man_partid", man_partid);
                    intent.putExtra("manid", manid);
                    intent.putExtra("plan_stat", plan_stat);
                    // Request code 1 marks the edit path in onActivityResult.
                    startActivityForResult(intent, 1);//提交数据后需要刷新数据

                    // Marks the tapped row as selected in the adapter and redraws the list after
                    // the editor has been launched.
                    mAdapter.setSeclection(position);
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * 初始化控件
     */
    private void bindView() {
        // These assignments go to static fields, so getData's callback will update this instance's
        // views.
        this.nonet = (ImageView) this.findViewById(R.id.nonet);
        this.back = (ImageView) this.findViewById(R.id.back);
        this.add = (ImageView) this.findViewById(R.id.add);
        this.list_plan = (SideslipListView) this.findViewById(R.id.list_plan);
        blank = (RelativeLayout) findViewById(R.id.blank);

        search = (EditText)findViewById(R.id.search);
        test = (TextView)findViewById(R.id.test);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both codes reload the same URL whatever resultCode is, so cancelling the editor also
        // triggers a refresh; other request codes do nothing.
        switch (requestCode) {
            case 0://新增计划结束后的刷新

                final String URL_add = url + "?uid=" + sharedPreferencesHelper.getSharedPreference("uid", "") + "&sign="
                        + sharedPreferencesHelper.getSharedPreference("sign","").toString();

                // The reload is posted 200 ms later on a Handler bound to the main thread's
                // looper, where onActivityResult runs.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        getData(URL_add);

                    }
                }, 200);


                break;
            case 1: //编辑计划结束后的刷新

                final String URL_edit = url + "?uid=" +  sharedPreferencesHelper.getSharedPreference("uid", "") + "&sign="
                        + sharedPreferencesHelper.getSharedPreference("sign","").toString();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        getData(URL_edit);
                    }
                }, 200);


                break;
        }
    }


     /**
      * Returns nothing; it delivers its result only by updating the static adapter, nonet,
      * json_plan and ja when the response arrives.
      */
     public static void getData(final String URL) {

        OkManager.getInstance().asyncJsonObjectByUrl(URL, new OkManager.Fun4() {

            @Override
            public void onResponse(JSONObject jsonObject) {

                Diary.Out(URL);
                Diary.Out("获取巡查计划信息=" + jsonObject);
                json_plan = jsonObject;

                try {
                    // The adapter gets the whole response object before "ret" is checked, so its
                    // rows are updated even if a later step throws.
                    mAdapter.SetPlanItem(json_plan);
                    // Any "ret" value other than "000002" hides the no-network image; with
                    // "000002", its visibility stays as onCreate set it.
                    if (!json_plan.getString("ret").equals("000002")) {
                        nonet.setVisibility(View.GONE);
                    }

                     // ja is assigned last. If "ret" or "data" is missing, the JSONException skips
                     // this line and ja keeps its earlier value.
                     ja = json_plan.getJSONArray("data");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }
}
