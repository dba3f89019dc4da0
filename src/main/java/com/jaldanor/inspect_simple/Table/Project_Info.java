/*
 * Lists the user's projects in a swipe list, fetched as JSON by the uid and sign kept in the "dzh"
 * preferences. getData stores the response in the static json_prj and ja and passes it to the
 * adapter. The search box refetches and filters the rows locally on five project fields. A tap
 * sends that row's fields from ja to the screen named by editScreen(), and the + button opens
 * addScreen(). onActivityResult refetches after a short delay, keyed on the result code. Row
 * positions index into ja, which getData and search both replace.
 */
package com.jaldanor.inspect_simple.Table;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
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

import com.jaldanor.inspect.R;
import com.jaldanor.inspect.Util.SideslipListView;
import com.jaldanor.inspect_simple.Adapter.Adapter_Prj_Info;
import com.jaldanor.inspect_simple.Utils.Diary;
import com.jaldanor.inspect.Util.NetWorkUtils;
import com.jaldanor.inspect.Util.OkManager;
import com.jaldanor.inspect.Util.SharedPreferencesHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Project_Info extends Activity {
    //控件初始化
    //主要包括主页列表，顶部栏自定义控件

    public static SideslipListView listView;
    static ImageView nonet;
    /**
     * Static, like listView and nonet, because the static getData callback updates them; each
     * onCreate assigns fresh ones.
     */
    private static Adapter_Prj_Info mAdapter;
    private SharedPreferencesHelper sharedPreferencesHelper;
    private String url = "https://inspect-api.example/Ctlapi/getprojectbyid";
    String tx;
    public static JSONObject json_prj;
    public static JSONArray ja;//项目数据
    public static String AddTag = "AddTag"; //增加项目标示
    public static String EditTag = "EditTag";
    RelativeLayout blank;
    private ImageView add, back;
    private EditText search;
    Cursor cursor;
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 0.初始化
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.project_info);

        // 1.布局初始化
        bindView();
        // Unlike the plan screen, nonet is not hidden here when online; only a response whose ret
        // is not "000002" hides it.
        if (NetWorkUtils.isNetworkConnected(this)) {
            blank.setBackgroundResource(R.color.white);
            listView.setVisibility(View.VISIBLE);
        } else {//没有网络
            listView.setVisibility(View.GONE);
            nonet.setVisibility(View.VISIBLE);
            // Set as background, not as image content.
            nonet.setBackgroundResource(R.drawable.nonet);
        }
        sharedPreferencesHelper = new SharedPreferencesHelper(
                Project_Info.this, "dzh");
        //获取主页数据
        final String URL = url + "?uid=" + sharedPreferencesHelper.getSharedPreference("uid", "")
                + "&sign=" + sharedPreferencesHelper.getSharedPreference("sign", "").toString();
        // The request is asynchronous; its callback fills the adapter created just below.
        getData(URL);
        mAdapter = new Adapter_Prj_Info(Project_Info.this);
        listView.setAdapter(mAdapter);
        //listview的点击事件，包括编辑，删除等操作
        listViewClick();

        //返回键,肯定是结束界面。
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Project_Info.this.finish();
            }
        });

        // 增加+号的功能，点击跳到Edit_Project界面中
        add.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The target comes from addScreen(), so a subclass can open a different add
                // screen.
                Intent intent = new Intent(Project_Info.this, addScreen());
                intent.putExtra("tag", AddTag);
                startActivityForResult(intent, 0); //0,1用于区分返回时结果
            }
        });
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {

            }

            // Every edit refetches the full project list and filters it locally.
            @Override
            public void afterTextChanged(Editable arg0) {
                String URL = url + "?uid=" + sharedPreferencesHelper.getSharedPreference("uid", "")
                        + "&sign=" + sharedPreferencesHelper.getSharedPreference("sign", "").toString();
                OkManager.getInstance().asyncJsonObjectByUrl(URL, new OkManager.Fun4() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        JSONArray jb;
                        try {
                            // If "data" is missing, the empty array makes the loop add nothing.
                            jb = jsonObject.getJSONArray("data");
                        } catch (JSONException e) {
                            jb = new JSONArray();
                            e.printStackTrace();
                        }
                        JSONArray jnew = new JSONArray();
                        for (int j = 0; j < jb.length(); j++) {
                            try {
                                JSONObject jc = jb.getJSONObject(j);
                                try {
                                    // A row is kept if any of five fields contains the text; the
                                    // match is case-sensitive, and "" matches every row. A row
                                    // lacking one of these keys throws and is skipped.
                                    if (jb.getJSONObject(j).getString("prj_name")
                                            .contains(search.getText().toString())
                                            || jb.getJSONObject(j).getString("prj_desc")
                                            .contains(search.getText().toString())
                                            || jb.getJSONObject(j).getString("prj_create")
                                            .contains(search.getText().toString())
                                            || jb.getJSONObject(j).getString("prj_own_company")
                                            .contains(search.getText().toString())
                                            || jb.getJSONObject(j).getString("prj_add_user")
                                            .contains(search.getText().toString()))

                                        jnew.put(jc);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        Diary.Out("getok" + jnew);
                        // ja changes only on a non-empty result, and the adapter is given ja, not
                        // jnew. With zero matches the previous rows stay on screen and remain
                        // tappable.
                        if (jnew.length() != 0) {
                            ja = jnew;
                        }
                        mAdapter.SetProjectItem1(ja);
                        mAdapter.notifyDataSetChanged();
                        // Re-registers the listener; it reads ja at tap time, so it sees the
                        // filtered rows.
                        listViewClick();
                    }
                });
            }
        });
    }

    private void listViewClick() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // When the list reports that item clicks are not allowed, the tap is dropped.
                if (!listView.isAllowItemClick()) {
                    return;
                }
                //当走到这里，意味着侧滑删除已经执行完毕
                Intent intent = new Intent(Project_Info.this, editScreen());
                intent.putExtra("tag", EditTag);
                String prjid = null, prjname = null, prjdesc = null, prjisyh = null;
                try {
                    // The first missing key throws, and the fields after it go into the Intent as
                    // null.
                    prjid = ja.getJSONObject(position).getString("id");
                    prjname = ja.getJSONObject(position).getString("prj_name");
                    prjisyh = ja.getJSONObject(position).getString("prj_isyh");
                    prjdesc = ja.getJSONObject(position).getString("prj_desc");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                intent.putExtra("prjid", prjid);
                intent.putExtra("prj_name", prjname);
                intent.putExtra("prj_isyh", prjisyh);
                intent.putExtra("prj_desc", prjdesc);
                // Request code 1 marks an edit and 0 the add, but onActivityResult below switches
                // on the result code instead.
                startActivityForResult(intent, 1);
                // Only the selection is recorded; no notifyDataSetChanged is called here.
                mAdapter.setSeclection(position);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Switches on resultCode. Activity.RESULT_CANCELED is 0, so an editor left without a
        // result refetches through case 0, while RESULT_OK (-1) matches neither case. A refresh
        // after the editor finishes with RESULT_OK therefore needs it to set 0 or 1.
        switch (resultCode) {
            case 0:

                final String URL_add = url + "?uid=" + sharedPreferencesHelper.getSharedPreference("uid", "")
                        + "&sign=" + sharedPreferencesHelper.getSharedPreference("sign", "").toString();
                // Waits 200 ms before refetching; the Handler posts to the main looper of the
                // thread that created it.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getData(URL_add);
                    }
                }, 200);
                break;
            case 1:

                final String URL_edit = url + "?uid=" + sharedPreferencesHelper.getSharedPreference("uid", "")
                        + "&sign=" + sharedPreferencesHelper.getSharedPreference("sign", "").toString();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getData(URL_edit);
                    }
                }, 200);
                break;
        }
    }

    public static void getData(final String URL) {
        // Static and asynchronous; the callback updates json_prj, ja, nonet and the adapter from
        // whatever the server returns.
        OkManager.getInstance().asyncJsonObjectByUrl(URL, new OkManager.Fun4() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Diary.Out("获取项目信息=" + jsonObject);
                // The sign value is masked as *** in this log line only.
                Diary.Out("url==" + URL.replaceAll("sign=[^&]*", "sign=***"));
                json_prj = jsonObject;
                try {
                    // Any ret other than "000002" hides nonet. A missing ret throws, which skips
                    // this and leaves ja as it was.
                    if (!jsonObject.getString("ret").equals("000002")) {
                        nonet.setVisibility(View.GONE);
                    }
                    ja = json_prj.getJSONArray("data");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after the try block, so the adapter is refreshed with the response even
                // when parsing "ret" or "data" failed.
                mAdapter.SetProjectItem(json_prj);
                mAdapter.notifyDataSetChanged();
            }

        });

    }

    // The editors of a new project and of a tapped one (the complete edition opens its own).
    protected Class<?> addScreen() {
        // Both hooks return Edit_Project here; the add and tap handlers open whatever class they
        // return.
        return Edit_Project.class;
    }

    protected Class<?> editScreen() {
        return Edit_Project.class;
    }

    /**
     * Must run before any view is used. onCreate calls it first, and listView and nonet are stored
     * statically for getData.
     */
    private void bindView() {
        nonet = (ImageView) findViewById(R.id.nonet);
        back = (ImageView) findViewById(R.id.back);
        add = (ImageView) findViewById(R.id.add);
        listView = (SideslipListView) findViewById(R.id.list_project_info);
        search = (EditText) findViewById(R.id.search);
        blank = (RelativeLayout) findViewById(R.id.blank);
    }

}
