/*
 * Lists inspection execution records, lets the user search them and opens a tapped record in
 * LineRecords. The "record" intent extra picks the view: "all" shows every record, "unexecued"
 * only those with isexeced 0, and "execued" only those with isexeced 1. getData fetches the
 * records, applies that choice, stores the shown records in ja and attaches the adapter. The
 * search box refetches and filters by the same choice plus line name or date. The URL field built
 * in onCreate is reused to reload the list when LineRecords returns.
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
import android.widget.ListView;

import com.jaldanor.inspect.R;
import com.jaldanor.inspect_simple.Adapter.Adapter_Records;
import com.jaldanor.inspect_simple.Utils.Diary;
import com.jaldanor.inspect.Util.NetWorkUtils;
import com.jaldanor.inspect.Util.OkManager;
import com.jaldanor.inspect.Util.SharedPreferencesHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Inspection_Records extends Activity {
    private SharedPreferencesHelper sharedPreferencesHelper;
    Adapter_Records mAdapter;
    private ListView list_records;
    private ImageView back;
    EditText search;
    private ImageView test;
    /**
     * EditTag is sent as the "Tag" extra to LineRecords; AddTag is not sent from this screen.
     */
    public static String AddTag = "AddTag", EditTag = "EditTag";
    private String urlline = "https://api.example/Ctlapi/getlinebyid";
    private String url = "https://api.example/Ctlapi/getexecrecordbyid";
    /**
     * Records currently listed; item clicks read the tapped record from it by position, so it has
     * to match the adapter's rows.
     */
    JSONArray ja;
    ImageView nonet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.inspection_records);
        bindView();
        //判断网络连接，显示列表或提示
        if(NetWorkUtils.isNetworkConnected(Inspection_Records.this)){
            list_records.setVisibility(View.VISIBLE);
        }else{
            list_records.setVisibility(View.GONE);
            nonet.setVisibility(View.VISIBLE);
            nonet.setBackgroundResource(R.drawable.nonet);
        }
        sharedPreferencesHelper = new SharedPreferencesHelper(this, "dzh");
        //获取uid,sign
        URL = url + "?uid=" + sharedPreferencesHelper.getSharedPreference("uid", "") + "&sign="
                + sharedPreferencesHelper.getSharedPreference("sign", "").toString();
        getData(URL);
        // getData attaches this adapter to the list only when its reply arrives, after this line
        // has run.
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
                final String URL = url + "?uid=" + sharedPreferencesHelper.getSharedPreference("uid", "") + "&sign="
                        + sharedPreferencesHelper.getSharedPreference("sign", "").toString();
                OkManager.getInstance().asyncJsonObjectByUrl(URL, new OkManager.Fun4() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        JSONArray jb = new JSONArray();
                        //获取整个json数组
                        try {
                            jb = jsonObject.getJSONArray("data");
                            Diary.Out("jb="+jb);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        //创建一个新的json数组
                        JSONArray jnew = new JSONArray();

                        //循环取对象，筛选字段包含输入框的值的对象
                        for (int i = 0; i < jb.length(); i++) {
                            try {
                                JSONObject jc = jb.getJSONObject(i);
                                String record = getIntent().getStringExtra("record");
                                // && binds tighter than ||, so a record is skipped when the mode
                                // is "execued" and isexeced is not "1", or the mode is "unexecued"
                                // and isexeced is not "0". In "all" mode nothing is skipped, so
                                // search results stay within the same view getData shows.
                                if (record.equals("execued") && !jc.getString("isexeced").equals("1")
                                        || record.equals("unexecued") && !jc.getString("isexeced").equals("0")) {
                                    continue;
                                }
                                // Matches when the line name or the operation date contains the
                                // typed text; an empty box keeps every record of the current view.
                                if (jb.getJSONObject(i).getString("line_name").contains(search.getText().toString())
                                        ||jb.getJSONObject(i).getString("op_date").contains(search.getText().toString())) {
                                    //把取到的对象放到新的json的数组里
                                    jnew.put(jc);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        //完成筛选并将新json放到listview里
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
     * 点击item跳转详情
     */
    private void listViewCLick(){
        list_records.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {
                Intent intent = new Intent(Inspection_Records.this,
                        LineRecords.class);
                // Values not read before a JSONException are sent to LineRecords as null extras.
                String recordid = null, line_id = null, recor_desc = null,op_date = null, line_name = null;
                try {
                    recordid = ja.getJSONObject(position).getString("id");
                    line_id = ja.getJSONObject(position).getString("line_id");
                    line_name = ja.getJSONObject(position).getString("line_name");
                    op_date = ja.getJSONObject(position).getString("op_date");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                intent.putExtra("line_id", line_id);
                intent.putExtra("line_name", line_name);
                intent.putExtra("recor_desc", recor_desc);
                intent.putExtra("id", recordid);
                intent.putExtra("Tag", EditTag);
                intent.putExtra("op_date",op_date);
                // Request code 0 makes onActivityResult reload the list after LineRecords closes.
                startActivityForResult(intent, 0);
            }
        });
    }


    /**
     * 绑定控件
     */
    private void bindView(){
        list_records = (ListView)findViewById(R.id.list_hidden_danger);
        back = (ImageView)findViewById(R.id.back);
        search = (EditText)findViewById(R.id.search);
        nonet = (ImageView)findViewById(R.id.nonet);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both request codes reload with the URL saved in onCreate after 200 ms, whatever the
        // result code.
        switch (requestCode) {
            case 0:
                new Handler().postDelayed(new Runnable(){
                    public void run() {
                        getData(URL);
                    }
                }, 200);
                break;
            case 1:
                new Handler().postDelayed(new Runnable(){
                    public void run() {
                        getData(URL);
                    }
                }, 200);
                break;
        }
    }
    /**
     * Set once in onCreate; inside getData the parameter of the same name shadows it.
     */
    String URL;
    private void getData(String URL) {
        // 日志中隐藏sign
        Diary.Out("URL="+String.valueOf(URL).replaceAll("sign=[^&]*", "sign=***"));
        OkManager.getInstance().asyncJsonObjectByUrl(URL,new OkManager.Fun4() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    if(!jsonObject.getString("ret").equals("000002")){
                        Diary.Out("nodata");
                        nonet.setVisibility(View.GONE);
                    }
                    ja = jsonObject.getJSONArray("data");
                } catch (JSONException e) {
                    // A reply without ret or data leaves an empty ja, so the filters below loop
                    // zero times and the list shows nothing.
                    ja = new JSONArray();
                    e.printStackTrace();
                }
                // At most one of these three branches runs, chosen by the record extra. Each one
                // attaches the adapter to the list again with its new data.
                if(getIntent().getStringExtra("record").equals("all")){
                    mAdapter.SetRecordsItem(ja);
                    list_records.setAdapter(mAdapter);
                }
                if(getIntent().getStringExtra("record").equals("unexecued")){
                    JSONArray unarray = new JSONArray();
                    // Loops over ja's length but reads each item from the reply's data array,
                    // which ja holds at this point. For example, data
                    // [{isexeced:"0"},{isexeced:"1"}] in this mode leaves only the first record in
                    // unarray.
                    for (int i = 0; i < ja.length(); i++) {
                        String isexeced;
                        try {
                            isexeced = jsonObject.getJSONArray("data").getJSONObject(i).getString("isexeced");
                            if(Integer.parseInt(isexeced)==0){
                                unarray.put(jsonObject.getJSONArray("data").getJSONObject(i));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    Diary.Out("unarray="+unarray);
                    // ja is narrowed to the shown records so that click positions line up with the
                    // adapter rows.
                    ja = unarray;
                    mAdapter.SetRecordsItem(unarray);
                    list_records.setAdapter(mAdapter);
                }
                if(getIntent().getStringExtra("record").equals("execued")){
                    JSONArray array = new JSONArray();
                    for (int i = 0; i < ja.length(); i++) {
                        String isexeced;
                        try {
                            isexeced = jsonObject.getJSONArray("data").getJSONObject(i).getString("isexeced");
                            // Same loop as the branch above, but it keeps the records whose
                            // isexeced parses to 1.
                            if(Integer.parseInt(isexeced)==1){
                                array.put(jsonObject.getJSONArray("data").getJSONObject(i));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    Diary.Out("unarray="+array);
                    ja = array;
                    mAdapter.SetRecordsItem(array);
                    list_records.setAdapter(mAdapter);
                }
            }
        });
    }
}
