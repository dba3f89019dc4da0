/*
 * Shows the inspection points of one route, loaded from a server, and lets the user search them,
 * add one or edit one. onCreate builds the point-list request from the stored uid and sign plus
 * the intent's line_id, and getData puts the response into the static adapter and the static array
 * ja, which the item-click handler reads by list position. Adding first asks the route endpoint
 * for the intent's prj_id and opens Edit_Inspection_Point only when that returns rows. Coming back
 * from the edit screen reloads the list after a short delay. The views and data are static so that
 * the static getData callback can reach them.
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
import android.widget.Toast;

import com.jaldanor.inspect.ForthLevel.Edit_Inspection_Point;
import com.jaldanor.inspect.R;
import com.jaldanor.inspect.Util.SideslipListView;
import com.jaldanor.inspect_normal.NormalAdapter.Adapter_Ins_Point;
import com.jaldanor.inspect_normal.NormalUtils.Diary;
import com.jaldanor.inspect.Util.NetWorkUtils;
import com.jaldanor.inspect.Util.OkManager;
import com.jaldanor.inspect.Util.SharedPreferencesHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 巡检点
 */
public class Inspection_Point extends Activity {
    /**
     * Sent as the "tag" extra with request code 0 when adding, while EditTag goes with request
     * code 1 when a row is tapped.
     */
    public static String AddTag = "AddTag";
    public static String EditTag = "EditTag";
    private ImageView back, add;
    /**
     * This and the other static fields are shared with the static getData, which has no activity
     * instance to read them from.
     */
    public static SideslipListView list_point;
    private static Adapter_Ins_Point mAdapter;
    private SharedPreferencesHelper sharedPreferencesHelper;
    public static JSONObject json_point, json_route;
    /**
     * Rows that list positions map to: the item-click handler reads the tapped row from here by
     * index. Three callbacks reassign it: getData, the search filter, and the add button's route
     * lookup.
     */
    public static JSONArray ja;
    /**
     * The first endpoint returns points filtered by lineid; the second returns routes filtered by
     * prjid.
     */
    private String url = "https://api.patrol.example/Ctlapi/getpointbyid", urlrou = "https://api.patrol.example/Ctlapi/getlinebyid";
    RelativeLayout blank;
    EditText search;
    static ImageView nonet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.inspection_point);
        bindview();
        // The network check only picks the background and whether the list shows; the request
        // below is sent either way.
        if (NetWorkUtils.isNetworkConnected(this)) {
            blank.setBackgroundResource(R.color.white);
            list_point.setVisibility(View.VISIBLE);
        } else {
            list_point.setVisibility(View.GONE);
            blank.setBackgroundResource(R.drawable.nonet);
        }
        // The "dzh" preferences hold the uid and sign that go into every request URL in this
        // screen.
        sharedPreferencesHelper = new SharedPreferencesHelper(this, "dzh");
        // Example: uid 7, sign abc and line_id 3 give url?uid=7&sign=abc&lineid=3; a missing
        // line_id extra is appended as the text null.
        String pointUrl = url + "?uid=" + sharedPreferencesHelper.getSharedPreference("uid", "") + "&sign=" + sharedPreferencesHelper.getSharedPreference("sign", "").toString() + "&lineid=" + getIntent().getStringExtra("line_id") ;
        getData(pointUrl);
        // A new adapter replaces the static one each time the activity is created, and getData's
        // callback writes into whichever adapter is current.
        mAdapter = new Adapter_Ins_Point(this);
        list_point.setAdapter(mAdapter);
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
                String prj_id=getIntent().getStringExtra("prj_id");
                String URL = urlrou + "?uid=" + sharedPreferencesHelper.getSharedPreference("uid", "") + "&sign=" + sharedPreferencesHelper.getSharedPreference("sign", "").toString() + "&prjid=" + prj_id ;
                OkManager.getInstance().asyncJsonObjectByUrl(URL, new OkManager.Fun4() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        json_route = jsonObject;
                        try {
                            ja = json_route.getJSONArray("data");
                            // An empty route list shows a toast asking the user to complete the
                            // route first, and the edit screen is not opened.
                            if(ja.length()!=0){
                                String line_id=getIntent().getStringExtra("line_id");
                                String line_name=getIntent().getStringExtra("line_name");
                                Intent intent = new Intent(Inspection_Point.this, Edit_Inspection_Point.class);
                                intent.putExtra("tag", AddTag);
                                intent.putExtra("line_id", line_id);
                                intent.putExtra("line_name", line_name);
                                // Request code 0 marks an add, so onActivityResult reloads the
                                // point list.
                                startActivityForResult(intent, 0);
                            }else {
                                Toast.makeText(getApplicationContext(),"请先完善路线信息后再编辑巡检点信息",Toast.LENGTH_SHORT).show();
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
                // Each change to the search text refetches the full point list for this line and
                // filters it on the device.
                String URL = url + "?uid=" + sharedPreferencesHelper.getSharedPreference("uid", "") + "&sign=" + sharedPreferencesHelper.getSharedPreference("sign", "").toString() + "&lineid=" + getIntent().getStringExtra("line_id");
                OkManager.getInstance().asyncJsonObjectByUrl(URL, new OkManager.Fun4() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        JSONArray jb = null, jnew;
                        try {
                            jb = jsonObject.getJSONArray("data");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A response with no data array becomes an empty array, so the loop
                            // below does nothing and ja keeps its rows.
                            jb = new JSONArray();
                        }
                        jnew = new JSONArray();
                        for (int i = 0; i < jb.length(); i++) {
                            try {
                                JSONObject jc = jb.getJSONObject(i);
                                // A row is kept when any of five fields contains the search text;
                                // empty text matches every row, and "5" keeps a row whose pnt_name
                                // is "Gate 5". A row missing one of these keys throws and is
                                // skipped.
                                if (jb.getJSONObject(i).getString("pnt_yh_desc").contains(search.getText().toString()) || jb.getJSONObject(i).getString("pnt_name").contains(search.getText().toString()) || jb.getJSONObject(i).getString("pnt_num").contains(search.getText().toString()) || jb.getJSONObject(i).getString("owner_line").contains(search.getText().toString()) || jb.getJSONObject(i).getString("pnt_desc").contains(search.getText().toString())) {
                                    jnew.put(jc);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        Diary.Out("getok" + jnew);
                        // When nothing matches, ja keeps its previous rows and the adapter is
                        // given those same rows again.
                        if (jnew.length() != 0) {
                            ja = jnew;
                        }
                        mAdapter.SetPointItem1(ja);
                        mAdapter.notifyDataSetChanged();
                        // Registers the click listener again so that it reads the current ja.
                        listViewClick();
                    }
                });
            }
        });

    }

    /**
     * Opens the edit screen for the tapped row, copying eleven of its fields into extras along
     * with the line id and name.
     */
    private void listViewClick() {
        list_point.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps are ignored unless the list reports that item clicks are allowed.
                if (list_point.isAllowItemClick()) {
                    Intent intent = new Intent(Inspection_Point.this, Edit_Inspection_Point.class);
                    intent.putExtra("tag", EditTag);
                    String pnt_id = null, pnt_name = null, pnt_num = null, is_static = null, pnt_yh_desc = null, pnt_lat_lng = null, is_offline = null,
                            min_photo = null, max_photo = null, is_able = null, pnt_desc = null;
                    String line_id = getIntent().getStringExtra("line_id");
                    String line_name = getIntent().getStringExtra("line_name");
                    // If a key is missing, the fields read before it keep their values, the rest
                    // stay null, and the screen still opens.
                    try {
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
                    // Request code 1 marks an edit; onActivityResult handles it the same way as an
                    // add.
                    startActivityForResult(intent, 1);
                    // Passes the tapped position to the adapter after the edit screen has been
                    // started.
                    mAdapter.setSeclection(position);
                }
            }
        });
    }

    /**
     * Must run before any view field is used; onCreate calls it first, straight after
     * setContentView.
     */
    private void bindview() {
        back = (ImageView) findViewById(R.id.back);
        add = (ImageView) findViewById(R.id.add);
        list_point = (SideslipListView) findViewById(R.id.list_inspection_point);
        blank = (RelativeLayout) findViewById(R.id.blank);
        search=(EditText)findViewById(R.id.search);
        nonet = (ImageView) findViewById(R.id.nonet);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is ignored, so the list reloads even when the user leaves the edit
        // screen without saving.
        switch (requestCode) {
            case 0:
                final String URL_add = url + "?uid=" + sharedPreferencesHelper.getSharedPreference("uid", "") + "&sign=" + sharedPreferencesHelper.getSharedPreference("sign", "").toString() + "&lineid=" + getIntent().getStringExtra("line_id") ;
                // The reload waits 200 ms on the main thread's Handler before sending the request.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getData(URL_add);
                    }
                }, 200);
                break;
            case 1:
                final String URL_edit = url + "?uid=" + sharedPreferencesHelper.getSharedPreference("uid", "") + "&sign=" + sharedPreferencesHelper.getSharedPreference("sign", "").toString() + "&lineid=" + getIntent().getStringExtra("line_id") ;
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
     * Fetches the point list, keeps the whole response in json_point and its data array in ja, and
     * gives the whole response object to the adapter.
     */
    public static void getData(String URL) {
        // log only the address, not the uid/sign query
        Diary.Out("jsonURL="+(URL == null ? null : URL.split("\\?")[0]));
        OkManager.getInstance().asyncJsonObjectByUrl(URL, new OkManager.Fun4() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    // A response without a data array is only logged here; the same missing key is
                    // caught again below.
                    Diary.Out("length="+jsonObject.getJSONArray("data").length());
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                Diary.Out("获取巡检点信息返回1="+jsonObject);
                json_point = jsonObject;
                try {
                    // Any ret other than "000002" hides the nonet image; a missing ret throws
                    // before ja is updated, so ja keeps its old rows.
                    if(!jsonObject.getString("ret").equals("000002")){
                        nonet.setVisibility(View.GONE);
                    }
                    //获取巡检点列表
                    ja = json_point.getJSONArray("data");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The adapter gets the full response object, not ja, and runs even when the
                // parsing above failed.
                mAdapter.SetPointItem(jsonObject);
                mAdapter.notifyDataSetChanged();
            }
        });
    }
}
