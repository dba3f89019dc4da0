/*
 * Shows a searchable list of departments fetched from a remote JSON endpoint and opens
 * Edit_Department_Manage to add one or change one. onCreate binds the views, picks the list or the
 * no-network image, and then calls getData. getData requests the list with uid and sign from the
 * "dzh" preferences, hands the whole response to the adapter and keeps its "data" array in ja.
 * Typing in the search box fetches the full list again and filters it locally, while an item click
 * reads its row from ja at the clicked position. When the edit screen returns result code 1 or 2,
 * getData runs again after 200 ms.
 */
package com.jaldanor.inspect.ThirdLevel;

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
import android.widget.ListView;

import com.jaldanor.inspect.Adapter.Adapter_Department;
import com.jaldanor.inspect.ForthLevel.Edit_Department_Manage;
import com.jaldanor.inspect.R;
import com.jaldanor.inspect.Util.Diary;
import com.jaldanor.inspect.Util.NetWorkUtils;
import com.jaldanor.inspect.Util.OkManager;
import com.jaldanor.inspect.Util.SharedPreferencesHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 部门管理界面
 *
 */
public class Department_Manage extends Activity {

    private ListView list_department;
    private SharedPreferencesHelper sharedPreferencesHelper;
    private ImageView add;
    private ImageView back;
    Adapter_Department adapter;
    /**
     * Sent under the "depart_tag" extra so that Edit_Department_Manage can tell a launch from the
     * add button (AddTag) from a launch by a list item (EditTag).
     */
    public static String AddTag = "AddTag";
    public static String EditTag = "EditTag";
    /**
     * Rows the click handler indexes by position. getData sets it to the response's "data", and a
     * search that finds at least one match replaces it.
     */
    JSONArray ja;
    EditText search;
    ImageView nonet;

    private String url = "https://api.example/Userapi/getdepartlist";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.department_manage);
        bindView();
        // Only decides what is visible at start; getData later hides nonet and shows the list
        // whenever the response's ret is not "000002".
        if (NetWorkUtils.isNetworkConnected(this)) {
            list_department.setVisibility(View.VISIBLE);
        } else {
            list_department.setVisibility(View.GONE);
            nonet.setVisibility(View.VISIBLE);
            nonet.setBackgroundResource(R.drawable.nonet);
        }
        // The uid and sign read from these preferences go into every request URL this screen
        // builds.
        sharedPreferencesHelper = new SharedPreferencesHelper(this, "dzh");
        getData();
        adapter = new Adapter_Department(this);
        list_department.setAdapter(adapter);
        listViewclick();

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Department_Manage.this.finish();
            }
        });

        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Department_Manage.this, Edit_Department_Manage.class);
                intent.putExtra("depart_tag", AddTag);
                // onActivityResult switches on the result code the edit screen sets, so this
                // request code does not affect the refresh.
                startActivityForResult(intent, 1);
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
                // Builds the same URL as getData, so every text change fetches the full list again
                // and filters it on the client.
                String URL = url + "?uid=" + sharedPreferencesHelper.getSharedPreference("uid", "") + "&sign=" + sharedPreferencesHelper.getSharedPreference("sign", "").toString();
                OkManager.getInstance().asyncJsonObjectByUrl(URL, new OkManager.Fun4() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        JSONArray jsonArray = new JSONArray();
                        try {
                            jsonArray = jsonObject.getJSONArray("data");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        JSONArray jnew = new JSONArray();
                        JSONObject jc;
                        // If "data" was missing, jsonArray is still empty here and nothing matches.
                        // A row that lacks either field is skipped by the catch rather than
                        // matched.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            try {
                                jc = jsonArray.getJSONObject(i);

                                // String.contains is case-sensitive, so "fin" matches "finance"
                                // but not "Finance". Empty search text matches every row, because
                                // every string contains "".
                                if (jsonArray.getJSONObject(i).getString("depart_name").contains(search.getText().toString())
                                        || jsonArray.getJSONObject(i).getString("depart_desc").contains(search.getText().toString())) {
                                    jnew.put(jc);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        Diary.Out("getok" + jnew);
                        // ja is replaced only when the adapter's rows are (it keeps them when nothing
                        // matches), so that a click position maps to the row shown.
                        if (jnew.length() != 0) {
                            ja = jnew;
                        }
                        // The adapter receives jnew even when it is empty.
                        adapter.SetDepartItem1(jnew);
                        adapter.notifyDataSetChanged();
                        // A ListView holds one item-click listener, so this call replaces the
                        // earlier one.
                        listViewclick();
                    }
                });
            }
        });

    }

    private void listViewclick() {
        list_department.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(Department_Manage.this, Edit_Department_Manage.class);
                intent.putExtra("depart_tag", EditTag);
                String did = null;
                String depart_name = null;
                String depart_desc = null;
                try {
                    // The position indexes ja directly. An index past its end makes getJSONObject
                    // throw JSONException, which is caught here.
                    did = ja.getJSONObject(position).getString("id");
                    depart_name = ja.getJSONObject(position).getString("depart_name");
                    depart_desc = ja.getJSONObject(position).getString("depart_desc");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // A field whose lookup failed is still put, with the value null.
                intent.putExtra("did", did);
                intent.putExtra("depart_name", depart_name);
                intent.putExtra("depart_desc", depart_desc);
                startActivityForResult(intent, 2);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result codes 1 and 2 both reload after 200 ms on a Handler of the current thread. Any
        // other code does nothing, including RESULT_OK (-1) and RESULT_CANCELED (0).
        switch (resultCode) {
            case 1:
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getData();
                    }
                }, 200);
                break;
            case 2:
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getData();
                    }
                }, 200);
                break;
        }
    }

    private void bindView() {
        back = (ImageView) findViewById(R.id.back);
        add = (ImageView) findViewById(R.id.add);
        list_department = (ListView) findViewById(R.id.list_department_manage);
        search = (EditText) findViewById(R.id.search);
        nonet = (ImageView) findViewById(R.id.nonet);
    }

    /**
     * Builds the URL from the stored uid and sign and logs it. The callback passes the whole
     * response object, not just its array, to the adapter's SetDepartItem.
     */
    private void getData() {

        String URL = url + "?uid=" + sharedPreferencesHelper.getSharedPreference("uid", "") + "&sign=" + sharedPreferencesHelper.getSharedPreference("sign", "").toString();
        // the sign token is masked before logging
        Diary.Out("获取部门信息路径=" + URL.replaceAll("sign=[^&]*", "sign=***"));
        OkManager.getInstance().asyncJsonObjectByUrl(URL, new OkManager.Fun4() {

            @Override
            public void onResponse(JSONObject jsonObject) {
                adapter.SetDepartItem(jsonObject);
                // ja is reset before parsing, so a response without ret or data leaves clicks with
                // no rows instead of stale ones.
                ja = new JSONArray();
                try {
                    // A ret of "000002" leaves the no-network image visible. Any other ret hides
                    // it and shows the list, and a missing ret skips both because getString throws.
                    if(!jsonObject.getString("ret").equals("000002")){
                        nonet.setVisibility(View.GONE);
                        list_department.setVisibility(View.VISIBLE);
                    }
                    // This refresh replaces any filtered ja with the full list, even if the search
                    // box still holds text.
                    ja = jsonObject.getJSONArray("data");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
