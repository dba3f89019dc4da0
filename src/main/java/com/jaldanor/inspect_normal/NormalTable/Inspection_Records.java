/*
 * Lists inspection execution records for the stored user and opens LineRecords for the tapped
 * record. The intent's "record" extra ("all", "execued" or "unexecued") decides which rows getData
 * keeps, by an isexeced value of 1 or 0. The search box applies the same status rule and also
 * matches on line name or date. The shown rows live in ja, which item clicks read by position, and
 * the adapter is attached to the list only inside getData's callback.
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
import android.widget.ListView;

import com.jaldanor.inspect.R;
import com.jaldanor.inspect_normal.NormalAdapter.Adapter_Records;
import com.jaldanor.inspect_normal.NormalUtils.Diary;
import com.jaldanor.inspect.Util.NetWorkUtils;
import com.jaldanor.inspect.Util.OkManager;
import com.jaldanor.inspect.Util.SharedPreferencesHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 巡检记录
 */
public class Inspection_Records extends Activity {
    public static String AddTag = "AddTag";
    /**
     * Sent as the "Tag" extra to LineRecords for every tapped record.
     */
    public static String EditTag = "EditTag";
    private ImageView back;
    private ListView list_records;
    private ImageView test;
    Adapter_Records mAdapter;
    private SharedPreferencesHelper sharedPreferencesHelper;
    private String url = "https://api.patrol.example/Ctlapi/getexecrecordbyid", urlline = "https://api.patrol.example/Ctlapi/getlinebyid";
    EditText search;
    /**
     * Rows behind the list positions; getData and the search filter replace it, and the click
     * handler reads from it.
     */
    JSONArray ja;
    ImageView nonet;
    /**
     * Built once in onCreate and reused by onActivityResult; the search handler builds its own
     * local URL, which hides this field.
     */
    String URL;
  //搜索巡检记录，判断有无网络

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.inspection_records);
        bindView();
        // Connectivity only changes what is visible; the request is sent regardless.
        if (NetWorkUtils.isNetworkConnected(this)) {
            list_records.setVisibility(View.VISIBLE);
        } else {
            list_records.setVisibility(View.GONE);
            nonet.setVisibility(View.VISIBLE);
            nonet.setBackgroundResource(R.drawable.nonet);
        }
        sharedPreferencesHelper = new SharedPreferencesHelper(this, "dzh");
        // No line or project id is added, so the request covers every record the uid and sign give
        // access to.
        URL = url + "?uid=" + sharedPreferencesHelper.getSharedPreference("uid", "") + "&sign=" + sharedPreferencesHelper.getSharedPreference("sign", "").toString();
        getData(URL);
        // Created after getData starts, and attached to the list only when a getData response is
        // handled.
        mAdapter = new Adapter_Records(this);
        listViewCLick();
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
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
                // Each change to the search text refetches the full record list and filters it on
                // the device.
                String URL = url + "?uid=" + sharedPreferencesHelper.getSharedPreference("uid", "") + "&sign=" + sharedPreferencesHelper.getSharedPreference("sign", "").toString();
                OkManager.getInstance().asyncJsonObjectByUrl(URL, new OkManager.Fun4() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        JSONArray jb = null, jnew;
                        try {
                            jb = jsonObject.getJSONArray("data");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            jb = new JSONArray();
                        }
                        jnew = new JSONArray();
                        for (int i = 0; i < jb.length(); i++) {
                            try {
                                JSONObject jc = jb.getJSONObject(i);
                                String record = getIntent().getStringExtra("record");
                                // Because && binds tighter than ||, "execued" skips rows whose
                                // isexeced is not "1", "unexecued" skips rows that are not "0",
                                // and "all" skips none.
                                if (record.equals("execued") && !jc.getString("isexeced").equals("1")
                                        || record.equals("unexecued") && !jc.getString("isexeced").equals("0")) {
                                    continue;
                                }
                                // A row is kept when line_name or op_date contains the text; empty
                                // text keeps every row that passed the status check.
                                if (jb.getJSONObject(i).getString("line_name").contains(search.getText().toString()) || jb.getJSONObject(i).getString("op_date").contains(search.getText().toString())) {
                                    jnew.put(jc);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        Diary.Out("getok" + jnew);
                        // ja is replaced only when something matched, while the adapter is given
                        // jnew even when it is empty.
                        if (jnew.length() != 0) {
                            ja = jnew;
                        }
                        mAdapter.SetRecordsItem1(jnew);
                        mAdapter.notifyDataSetChanged();
                        listViewCLick();
                    }
                });
            }
        });
    }

    /**
     * Opens LineRecords for the tapped row, passing its id, line id, line name and op_date as
     * extras.
     */
    private void listViewCLick() {
        list_records.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(Inspection_Records.this, LineRecords.class);
                //巡检记录
                String recordid = null, line_id = null, recor_desc = null, op_date = null, line_name = null;
                try {
                    recordid = ja.getJSONObject(position).getString("id");
                    line_id = ja.getJSONObject(position).getString("line_id");
                    line_name = ja.getJSONObject(position).getString("line_name");
                    op_date = ja.getJSONObject(position).getString("op_date");
                } catch (JSONException e) {
                    // If a key is missing, the fields read before it keep their values, the rest
                    // stay null, and LineRecords still opens.
                    e.printStackTrace();
                }
                intent.putExtra("line_id", line_id);
                intent.putExtra("line_name", line_name);
                intent.putExtra("recor_desc", recor_desc);
                intent.putExtra("id", recordid);
                intent.putExtra("Tag", EditTag);
                intent.putExtra("op_date", op_date);
                startActivityForResult(intent, 0);
            }
        });
    }

    private void bindView() {
        list_records = (ListView) findViewById(R.id.list_hidden_danger);
        back = (ImageView) findViewById(R.id.back);
        search = (EditText) findViewById(R.id.search);
        nonet = (ImageView) findViewById(R.id.nonet);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both request codes reload the same way after 200 ms, whatever the result code.
        switch (requestCode) {
            case 0:
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getData(URL);
                    }
                }, 200);
                break;
            case 1:
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getData(URL);
                    }
                }, 200);
                break;
        }
    }

    /**
     * Fetches all records, then keeps and shows the rows selected by the "record" extra.
     */
    private void getData(String URL) {
        // log only the address, not the uid/sign query
        Diary.Out("URL="+(URL == null ? null : URL.split("\\?")[0]));
        OkManager.getInstance().asyncJsonObjectByUrl(URL, new OkManager.Fun4() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    // Any ret other than "000002" hides the nonet image.
                    if (!jsonObject.getString("ret").equals("000002")) {
                        Diary.Out("nodata");
                        nonet.setVisibility(View.GONE);
                    }
                    ja = jsonObject.getJSONArray("data");
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A failed parse leaves ja empty, so the adapter for "all" gets no rows and
                    // the filter loops below do nothing.
                    ja = new JSONArray();
                }
                // Each of the three known "record" values runs exactly one branch, and that branch
                // fills and attaches the adapter; any other value leaves the list without an
                // adapter.
                if (getIntent().getStringExtra("record").equals("all")) {
                    mAdapter.SetRecordsItem(ja);
                    list_records.setAdapter(mAdapter);
                }
                if (getIntent().getStringExtra("record").equals("unexecued")) {
                    JSONArray unarray = new JSONArray();
                    for (int i = 0; i < ja.length(); i++) {
                        try {
                            // Reads from the response again instead of ja; the indexes match
                            // because ja still holds the unfiltered array during this loop.
                            String isexeced = (jsonObject.getJSONArray("data")).getJSONObject(i).getString("isexeced");
                            if (Integer.parseInt(isexeced) == 0) {
                                unarray.put((jsonObject.getJSONArray("data")).getJSONObject(i));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    Diary.Out("unarray="+unarray);
                    // ja is swapped for the filtered rows so that tap positions line up with what
                    // the list shows.
                    ja = unarray;
                    mAdapter.SetRecordsItem(unarray);
                    list_records.setAdapter(mAdapter);
                }
                if (getIntent().getStringExtra("record").equals("execued")) {
                    JSONArray array = new JSONArray();
                    for (int i = 0; i < ja.length(); i++) {
                        try {
                            String isexeced = (jsonObject.getJSONArray("data")).getJSONObject(i).getString("isexeced");
                            if (Integer.parseInt(isexeced) == 1) {
                                array.put((jsonObject.getJSONArray("data")).getJSONObject(i));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    Diary.Out("unarray="+array);
                    // As with the unexecuted branch, ja now holds only the rows where isexeced is
                    // 1.
                    ja = array;
                    mAdapter.SetRecordsItem(array);
                    list_records.setAdapter(mAdapter);
                }
            }
        });
    }
}
