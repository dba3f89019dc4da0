/*
 * Lists the sub-points under one inspection point and opens Record_photo for the one tapped.
 * onCreate builds the getsubpntbyid URL from the stored uid and sign and the pnt_id extra, and
 * getFixPnt fetches it, storing "data" in ja for click lookups and handing the whole response to
 * the adapter. A no-network image stays visible only when ret is "000002". A receiver for
 * "finishReActivity", registered in onCreate, closes this screen when Record_photo's finish button
 * broadcasts that action.
 */
package com.jaldanor.inspect.FifthLevel;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.jaldanor.inspect.Adapter.Adapter_Fixed_Point;
import com.jaldanor.inspect.R;
import com.jaldanor.inspect.Util.Diary;
import com.jaldanor.inspect.Util.OkManager;
import com.jaldanor.inspect.Util.SharedPreferencesHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Records_Deal_Fixed_Pnt extends Activity implements View.OnClickListener {
    ListView list_fixed;
    private ImageView back;
    private SharedPreferencesHelper sharedPreferencesHelper;
    private String url = "https://app-api.example/Ctlapi/getstaticphotobyid";
    private String urlsubpnt = "https://app-api.example/Ctlapi/getsubpntbyid";
    String statefix;
    /**
     * Registered in onCreate for the "finishReActivity" action.
     */
    private FinshActivity mfinish;
    ImageView nonet;

    Adapter_Fixed_Point mAdapter;
    JSONArray ja;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.records_deal_fixed_pnt);
        bindView();
        mfinish = new FinshActivity();
        registerReceiver(mfinish, new IntentFilter(FinshActivity.RECEIVER_ACTION));
        // Final so the click listener below can capture it.
        final String recordid = getIntent().getStringExtra("recordid");

        sharedPreferencesHelper = new SharedPreferencesHelper(Records_Deal_Fixed_Pnt.this, "dzh");
        String pntid = getIntent().getStringExtra("pnt_id");
        String a = sharedPreferencesHelper.getSharedPreference("sign", "").toString();
        String URL = urlsubpnt + "?" + "uid=" + sharedPreferencesHelper.getSharedPreference("uid", "") + "&"
                + "sign=" + a + "&" + "pntid=" + pntid;
        Diary.Out("获取巡检互顶顶啊=" + urlsubpnt);
        // Forwarded to Record_photo only when "0", which is the case where that screen shows its
        // finish button.
        statefix = getIntent().getStringExtra("statefix");

        getFixPnt(URL);
        mAdapter = new Adapter_Fixed_Point(this);
        list_fixed.setAdapter(mAdapter);
        list_fixed.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                Intent intent = new Intent(Records_Deal_Fixed_Pnt.this, Record_photo.class);
                intent.putExtra("recordid", recordid);
                try {
                    // position indexes ja, the array from the last response. If a field is
                    // missing, the remaining extras are skipped but Record_photo still starts.
                    intent.putExtra("name", ja.getJSONObject(position).getString("s_pnt_name"));
                    intent.putExtra("stpntid", ja.getJSONObject(position).getString("id"));
                    intent.putExtra("pnt_id",getIntent().getStringExtra("pnt_id"));
                    if("0".equals(statefix)){
                        intent.putExtra("statefix","0");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                startActivity(intent);
            }
        });
    }

    private void bindView() {
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        list_fixed = (ListView) findViewById(R.id.list_fixed_name);
        nonet= (ImageView) findViewById(R.id.nonet);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;

            default:
                break;
        }
    }

    private void getFixPnt(String URL) {
        OkManager.getInstance().asyncJsonObjectByUrl(URL, new OkManager.Fun4() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Diary.Out("获取巡检记录固定点拍照信息=" + jsonObject);
                try {
                    // Any ret other than "000002" hides the no-network image; a response without
                    // "ret" throws here and skips reading "data".
                    if(!jsonObject.getString("ret").equals("000002")){
                        nonet.setVisibility(View.GONE);
                    }
                     ja = jsonObject.getJSONArray("data");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs even when parsing failed, so the adapter always receives the response
                // object.
                mAdapter.SetFixedItem(jsonObject);
            }
        });
    }

    /**
     * Lets Record_photo close this screen by broadcasting "finishReActivity".
     */
    private class FinshActivity extends BroadcastReceiver {
        public static final String RECEIVER_ACTION = "finishReActivity";

        @Override
        public void onReceive(Context context, Intent intent) {
            Records_Deal_Fixed_Pnt.this.finish();
        }
    }
}
