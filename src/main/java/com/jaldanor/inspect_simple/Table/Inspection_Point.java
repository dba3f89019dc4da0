/*
 * Shows the inspection points of one line, whose id and name arrive as intent extras, and lets the
 * user search them, add a point or open one for editing. getData requests the point list for that
 * line. It stores the reply in the static json_point and its data array in the static ja, and the
 * adapter displays the reply. The item click handler reads the tapped point from ja by position.
 * The search box refetches the same list and narrows ja to the matching points. Returning from the
 * add or edit screen triggers a delayed refetch through getData.
 */
package com.jaldanor.inspect_simple.Table;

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
import android.widget.Toast;

import com.jaldanor.inspect.ForthLevel.Edit_Inspection_Point;
import com.jaldanor.inspect.R;
import com.jaldanor.inspect.Util.SideslipListView;
import com.jaldanor.inspect_simple.Adapter.Adapter_Ins_Point;
import com.jaldanor.inspect_simple.Utils.Diary;
import com.jaldanor.inspect.Util.NetWorkUtils;
import com.jaldanor.inspect.Util.OkManager;
import com.jaldanor.inspect.Util.SharedPreferencesHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Inspection_Point extends Activity {
    public static SideslipListView list_point;
    private ImageView add, back;// 新增返回
    static ImageView nonet;// 无网络提示
    /**
     * Points currently in use for clicks: set from each getData reply and narrowed by the search
     * filter. The item click handler reads the tapped point from it by list position. Like
     * list_point, nonet and mAdapter it is static because the static getData and its response
     * handler touch it.
     */
    public static JSONArray ja;
    /**
     * json_route holds the latest route reply fetched by the add button; json_point holds the
     * latest full point-list reply from getData.
     */
    public static JSONObject json_route, json_point;
    RelativeLayout blank;
    /**
     * Values put in the "tag" extra of the intent to Edit_Inspection_Point: AddTag comes from the
     * add button, EditTag from an item click.
     */
    public static String AddTag = "AddTag", EditTag = "EditTag";
    EditText search;

    private SharedPreferencesHelper sharedPreferencesHelper;
    private String url = "https://api.example/Ctlapi/getpointbyid";
    private String urlrou = "https://api.example/Ctlapi/getlinebyid";
    /**
     * Created in onCreate only after the first getData request has been started; the response
     * handlers read it when the asynchronous reply arrives.
     */
    private static Adapter_Ins_Point mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.inspection_point);
        bindview();
        //判断网络连接，显示列表或提示
        if(NetWorkUtils.isNetworkConnected(Inspection_Point.this)){
            blank.setBackgroundResource(R.color.white);
            list_point.setVisibility(View.VISIBLE);
        }else{
            list_point.setVisibility(View.GONE);
            blank.setBackgroundResource(R.drawable.nonet);
        }
        //获取uid,sign
        sharedPreferencesHelper = new SharedPreferencesHelper(this, "dzh");
        // Point-list query built from the uid and sign saved under the "dzh" preferences plus the
        // line id extra. The same string is rebuilt in the search watcher and in onActivityResult.
        final String URL = url + "?uid=" + sharedPreferencesHelper.getSharedPreference("uid", "") + "&sign="
                + sharedPreferencesHelper.getSharedPreference("sign", "").toString() + "&lineid=" + getIntent().getStringExtra("line_id");
        getData(URL);
        mAdapter = new Adapter_Ins_Point(this);
        list_point.setAdapter(mAdapter);
        // Registers the item click handler here; it is registered again after every search
        // refresh, replacing the earlier listener.
        listViewClick();
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        add.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String prj_id = getIntent().getStringExtra("prj_id");
                final String URL = urlrou + "?uid=" + sharedPreferencesHelper.getSharedPreference("uid", "") + "&sign="
                        + sharedPreferencesHelper.getSharedPreference("sign", "").toString() + "&prjid=" + prj_id;
                // Before opening the add screen, the project's routes are fetched. Adding goes
                // ahead only when the route reply's data array is non-empty. Otherwise a toast
                // asks the user to complete the route information first.
                OkManager.getInstance().asyncJsonObjectByUrl(URL, new OkManager.Fun4() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        json_route = jsonObject;
                        try {
                            JSONArray routes = json_route.getJSONArray("data");
                            if (routes.length() != 0) {
                                String line_id = getIntent().getStringExtra("line_id");
                                String line_name = getIntent().getStringExtra("line_name");
                                Intent intent = new Intent(Inspection_Point.this,
                                        Edit_Inspection_Point.class);
                                intent.putExtra("tag", AddTag);
                                intent.putExtra("line_id", line_id);
                                intent.putExtra("line_name", line_name);
                                // Request code 0 makes onActivityResult refetch the point list
                                // when the add screen returns.
                                startActivityForResult(intent, 0);
                            } else {
                                Toast.makeText(getApplicationContext(), "请先完善路线信息后再编辑巡检点信息",
                                        Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });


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
                // Each change of the search box refetches the full point list and filters it
                // locally against the current text.
                final String URL = url + "?uid=" + sharedPreferencesHelper.getSharedPreference("uid", "") + "&sign="
                        + sharedPreferencesHelper.getSharedPreference("sign", "").toString() + "&lineid=" + getIntent().getStringExtra("line_id");
                OkManager.getInstance().asyncJsonObjectByUrl(URL, new OkManager.Fun4() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        JSONArray jb = new JSONArray();
                        //获取整个json数组
                        try {
                            jb = jsonObject.getJSONArray("data");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        //创建一个新的json数组
                        JSONArray jnew = new JSONArray();

                        //循环取对象，筛选字段包含输入框的值的对象
                        for (int i = 0; i < jb.length(); i++) {
                            try {
                                JSONObject jc = jb.getJSONObject(i);

                                // A point matches when any of these five fields contains the typed
                                // text, and an empty box matches every point because contains("")
                                // is true. For example, typing "A1" keeps a point with pnt_num
                                // "A12" and drops one whose fields hold only "B3". A point lacking
                                // a field reached by these checks throws JSONException and is left
                                // out.
                                if (jb.getJSONObject(i).getString("pnt_yh_desc").contains(search.getText().toString())
                                        || jb.getJSONObject(i).getString("pnt_name").contains(search.getText().toString())
                                        || jb.getJSONObject(i).getString("pnt_num").contains(search.getText().toString())
                                        || jb.getJSONObject(i).getString("owner_line").contains(search.getText().toString())
                                        || jb.getJSONObject(i).getString("pnt_desc").contains(search.getText().toString())) {
                                    //把取到的对象放到新的json的数组里
                                    jnew.put(jc);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        Diary.Out("getok" + jnew);
                        //完成筛选并将新json放到listview里
                        if (jnew.length() != 0) {
                            ja = jnew;
                        }
                        mAdapter.SetPointItem1(ja);
                        mAdapter.notifyDataSetChanged();
                        // Registers the click handler again after the list is refreshed.
                        listViewClick();
                    }
                });
            }
        });


    }


    /**
     * 点击item跳转详情
     */
    private void listViewClick() {
        list_point.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {
                if (list_point.isAllowItemClick()) {
                    Intent intent = new Intent(Inspection_Point.this,
                            Edit_Inspection_Point.class);
                    intent.putExtra("tag", EditTag);
                    // Fields start as null, so any not read before a JSONException reaches the
                    // edit screen as a null extra.
                    String pnt_id = null, line_id, line_name, pnt_name = null, pnt_num = null, is_static = null, pnt_yh_desc = null,
                            pnt_lat_lng = null, is_offline = null, min_photo = null, max_photo = null, is_able = null, pnt_desc = null;
                    line_id = getIntent().getStringExtra("line_id");
                    line_name = getIntent().getStringExtra("line_name");
                    try {
                        // Reads the tapped point from ja by its list position; after a search, ja
                        // holds the filtered points that were handed to the adapter.
                        pnt_id = ja.getJSONObject(position).getString("id");
                        pnt_name = ja.getJSONObject(position).getString("pnt_name");
                        pnt_num = ja.getJSONObject(position).getString("pnt_num");
                        is_static = ja.getJSONObject(position).getString("is_static");
                        pnt_yh_desc = ja.getJSONObject(position).getString("pnt_yh_desc");
                        pnt_lat_lng = ja.getJSONObject(position).getString("pnt_lat_lng");
                        is_offline = ja.getJSONObject(position).getString("is_offline");
                        min_photo = ja.getJSONObject(position).getString("min_photo");
                        max_photo = ja.getJSONObject(position).getString("max_photo");
                        is_able = ja.getJSONObject(position).getString("isable");
                        pnt_desc = ja.getJSONObject(position).getString("pnt_desc");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    intent.putExtra("line_id", line_id);
                    intent.putExtra("line_name", line_name);
                    intent.putExtra("pnt_id", pnt_id);
                    intent.putExtra("pnt_name", pnt_name);
                    intent.putExtra("pnt_num", pnt_num);
                    intent.putExtra("is_static", is_static);
                    intent.putExtra("pnt_yh_desc", pnt_yh_desc);
                    intent.putExtra("pnt_lat_lng", pnt_lat_lng);
                    intent.putExtra("is_offline", is_offline);
                    intent.putExtra("min_photo", min_photo);
                    intent.putExtra("max_photo", max_photo);
                    intent.putExtra("is_able", is_able);
                    intent.putExtra("pnt_desc", pnt_desc);

                    // Request code 1 makes onActivityResult refetch the list when the edit screen
                    // returns; the adapter is then told which row was tapped.
                    startActivityForResult(intent, 1);
                    mAdapter.setSeclection(position);
                }

            }
        });
    }

    /**
     * 绑定控件
     */
    private void bindview() {
        back = (ImageView) findViewById(R.id.back);
        add = (ImageView) findViewById(R.id.add);
        list_point = (SideslipListView) findViewById(R.id.list_inspection_point);
        blank = (RelativeLayout) findViewById(R.id.blank);
        search = (EditText)findViewById(R.id.search);
        nonet = (ImageView)findViewById(R.id.nonet);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both request codes refetch the same point list after a 200 ms delay, whatever the result
        // code; any other request code does nothing.
        switch (requestCode) {
            case 0:
                final String URL = url + "?uid=" + sharedPreferencesHelper.getSharedPreference("uid", "") + "&sign="
                        + sharedPreferencesHelper.getSharedPreference("sign", "").toString() + "&lineid=" + getIntent().getStringExtra("line_id");
                // new Handler() posts to the looper of the thread that creates it, here the one
                // running onActivityResult.
                new Handler().postDelayed(new Runnable(){
                    public void run() {
                        getData(URL);
                    }
                }, 200);
                break;
            case 1:
                final String URL_edit = url + "?uid=" + sharedPreferencesHelper.getSharedPreference("uid", "") + "&sign="
                        + sharedPreferencesHelper.getSharedPreference("sign", "").toString() + "&lineid=" + getIntent().getStringExtra("line_id");
                new Handler().postDelayed(new Runnable(){
                    public void run() {
                        getData(URL_edit);
                    }
                }, 200);
                break;
        }


    }
    /**
     * Static, so it relies on the static nonet, ja, json_point and mAdapter fields that onCreate
     * sets up.
     */
    public static void getData(String URL){

        // 日志中隐藏sign
        Diary.Out("jsonURL="+String.valueOf(URL).replaceAll("sign=[^&]*", "sign=***"));
        OkManager.getInstance().asyncJsonObjectByUrl(URL,new OkManager.Fun4() {

            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    // Logs only the point count; a reply without a data array just prints the
                    // exception.
                    Diary.Out("length="+jsonObject.getJSONArray("data").length());
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                Diary.Out("获取巡检点信息返回1="+jsonObject);
                json_point = jsonObject;
                try {
                    // Any ret code other than "000002" hides the no-network image; with "000002"
                    // it keeps its current visibility.
                    if (!json_point.getString("ret").equals("000002")) {
                        nonet.setVisibility(View.GONE);
                    }
                    // If ret or data is missing, the exception leaves ja as it was.
                    ja = json_point.getJSONArray("data");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The adapter receives the whole reply object, while the search path hands it a
                // JSONArray.
                mAdapter.SetPointItem(jsonObject);
                mAdapter.notifyDataSetChanged();
            }
        });
    }
}
