/*
 * Shows one patrol line's details as read-only fields, plus a list sized to the line's number of
 * points. onCreate makes every field non-focusable, reads "line_id", and creates the
 * Adapterlinerecord before starting two independent requests. idequal fetches the point array,
 * publishes it to static fields here and in Inspection_Check_In, and sets the adapter's row count
 * from its length. getData fetches the line by project and line id and fills the fields from the
 * first element of "data". The two responses can complete in either order.
 */
package com.jaldanor.inspect.ForthLevel;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jaldanor.inspect.Adapter.Adapterlinerecord;
import com.jaldanor.inspect.R;
import com.jaldanor.inspect.Util.Diary;
import com.jaldanor.inspect.Util.ListAdapterUtil;
import com.jaldanor.inspect.Util.OkManager;
import com.jaldanor.inspect.Util.SharedPreferencesHelper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Record_line extends Activity {
    private ImageView back;
    private EditText edit_project, linename, lineman, linedesc;
    private static String urlid = "https://api.patrol.example/Ctlapi/getpointbyid";
    private TextView mobile;
    private CheckedTextView wiperSwitch;
    private ListPopupWindow listPopupWindow, listPopupWindow1;
    List<String> list_name, list_id;
    private String url = "https://api.patrol.example/Ctlapi/editline";//得到线路信息接口
    private String url1 = "https://api.patrol.example/Ctlapi/getlinemapbyid";//得到线路相关巡检点接口
    /**
     * Public and static, so other screens can read the most recently loaded line data and point
     * array.
     */
    public static JSONArray ja, jaid;
    private static SharedPreferencesHelper sharedPreferencesHelper;
    ListAdapterUtil mUtil;
    private Adapterlinerecord mAdapter;
    public static int pnt_count;
    private static JSONObject m_jo;
    RelativeLayout relay6,relay;
    String[][] listData = new String[1000][2];
    public static JSONObject json_route;
    private ListView listrouteimg;
    private ScrollView scrollView;
    private int selectedid = -1;
    private String url0 = "https://api.patrol.example/Ctlapi/getprojectbyid";//获取项目
    private static int position;
    TextView route_pnt_img;
    private String urldepart = "https://api.patrol.example/Userapi/getdepartlist";//部门接口

    private String urlgetman = "https://api.patrol.example/Userapi/getuserlistbydpid";
    String[][] man_listData = new String[1000][2];//负责人列表数组
    JSONObject mannameobject;
    JSONObject manphoobject;
    JSONArray allManJson;
    private int man_id = -1;
    String line_id = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题栏
        setContentView(R.layout.record_line);
        bindView();
        // Focus is turned off on every field so the line's details can be seen but not edited
        // here.
        edit_project.setFocusable(false);
        linename.setFocusable(false);
        lineman.setFocusable(false);
        mobile.setFocusable(false);
        linedesc.setFocusable(false);
        wiperSwitch.setFocusable(false);
        sharedPreferencesHelper = new SharedPreferencesHelper(this, "dzh");
        // Must be read before idequal and before the URL is built, because both append line_id.
        line_id = getIntent().getStringExtra("line_id");
        // Created before idequal so the point callback has an adapter whose count it can set.
        mAdapter = new Adapterlinerecord(this);
        idequal();

        listrouteimg.setAdapter(mAdapter);
        //初始化Adapter并设置给ListView
        String URL = url + "?uid=" + sharedPreferencesHelper.getSharedPreference("uid", "") + "&sign=" + sharedPreferencesHelper.getSharedPreference("sign", "").toString() + "&prjid=" + getIntent().getStringExtra("prj_id") + "&lineid=" + line_id;
        getData(URL);
    }


    private void bindView() {
        wiperSwitch = (CheckedTextView) findViewById(R.id.wiperSwitch1);
        back = (ImageView) findViewById(R.id.back);
        edit_project = (EditText) findViewById(R.id.edit_project);
        linename = (EditText) findViewById(R.id.edit_inspectionroutename);
        lineman = (EditText) findViewById(R.id.edit_responsible_person);
        linedesc = (EditText) findViewById(R.id.edit_remarks);
        mobile = (TextView) findViewById(R.id.edit_connect_num);
        listrouteimg = (ListView) findViewById(R.id.lv);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        relay = (RelativeLayout) findViewById(R.id.relay);
        route_pnt_img = (TextView) findViewById(R.id.route_pnt_img);
        relay6 = (RelativeLayout) findViewById(R.id.relay6);

    }

    //获取巡检点id接口
    public void idequal() {
        String URL = urlid + "?uid=" + sharedPreferencesHelper.getSharedPreference("uid", "") + "&sign=" + sharedPreferencesHelper.getSharedPreference("sign", "").toString() + "&lineid=" + line_id;
        OkManager.getInstance().asyncJsonObjectByUrl(URL, new OkManager.Fun4() {
            @Override
            public void onResponse(JSONObject sResponse) {
                Diary.Out("获取巡检记录=" + sResponse);
                try {
                    // The "000002" branch is empty, and every other code logs "nodata". Either way
                    // the code goes on to read "data".
                    if (sResponse.getString("ret").equals("000002")) {
                    } else {
                        Diary.Out("nodata");
                    }
                    //返回的id个数
                    jaid = sResponse.getJSONArray("data");
                    // After this line, both statics point at the same JSONArray object.
                    Inspection_Check_In.jaid = jaid;//行视图(Typeone/Typetwo)从这里读点id
                    // The list shows one row per point; for example, three entries in "data" give
                    // a count of 3. If "data" is missing, the exception skips this and the count
                    // stays as it was.
                    mAdapter.setCount(jaid.length());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    //根据id得到任务数据
    private void getData(String URL) {
        OkManager.getInstance().asyncJsonObjectByUrl(URL, new OkManager.Fun4() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Diary.Out("所有路线=" + jsonObject);
                // The whole response is kept in a static field, not only its "data" array.
                json_route = jsonObject;
                try {
                    ja = json_route.getJSONArray("data");//获取线名称及id
                    // Only the first element of "data" is used. An empty array or a missing key
                    // throws, which leaves that field and all later ones unset.
                    edit_project.setText(ja.getJSONObject(0).getString("owner_prj"));
                    linename.setText(ja.getJSONObject(0).getString("line_name"));
                    lineman.setText(ja.getJSONObject(0).getString("line_man"));
                    mobile.setText(ja.getJSONObject(0).getString("mobile"));
                    linedesc.setText(ja.getJSONObject(0).getString("line_desc"));
                    // An "is_order" of "1" leaves the switch unchecked. Any other value checks it;
                    // for example, "0" shows it checked.
                    if (ja.getJSONObject(0).getString("is_order").equals("1")) {
                        wiperSwitch.setChecked(false);
                    } else {
                        wiperSwitch.setChecked(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }



}
