/*
 * Shows the scanned text passed in the "result" extra, lets the user copy it to the clipboard, and
 * on the go button asks a point lookup endpoint for data. It then opens Edit_Inspection_Point for
 * the returned entry whose id matches the scan. onCreate creates the preferences helper before
 * init, because init builds the request URL from the stored uid and sign. The response array is
 * kept in dataArray, and a match sends that entry's fields as string extras and closes this
 * activity.
 */
package com.jaldanor.inspect.Scan;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.jaldanor.inspect.ForthLevel.Edit_Inspection_Point;
import com.jaldanor.inspect.R;
import com.jaldanor.inspect.Util.Diary;
import com.jaldanor.inspect.Util.OkManager;
import com.jaldanor.inspect.Util.SharedPreferencesHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScanResultActivity extends Activity {

    private EditText mEtScan;
    private ImageView mImageView,mBtnBack;
    private Button mBtnCopy;
	private Button btn_go;
	private SharedPreferencesHelper sharedPreferencesHelper;
	/**
	 * Base endpoint; init appends the uid, sign and pntid query parameters.
	 */
	private String url = "https://xcapi.inspection.example/Ctlapi/getpointbyid";
	JSONArray dataArray ;
	/**
	 * Value sent under the "tag" extra when Edit_Inspection_Point is started from here.
	 */
	public static String EditTag = "EditTag";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_scan_result);
		// Preferences file "dzh" supplies the uid and sign that init puts in the request URL.
		sharedPreferencesHelper = new SharedPreferencesHelper(this, "dzh");
        initViews();
		init();
    }
    private void init(){
        String result=getIntent().getStringExtra("result");
        mEtScan.setText(result);
        // Declared final so the anonymous copy listener can capture it.
        final ClipboardManager cm=(ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mBtnCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no "result" extra the copy does nothing; an empty string is still copied.
                if(result!=null){
                    ClipData myClip = ClipData.newPlainText("text", result);
                    cm.setPrimaryClip(myClip);
                    Toast.makeText(getApplicationContext(), "内容已复制", Toast.LENGTH_SHORT).show();
                }
            }
        });
		btn_go.setOnClickListener(new View.OnClickListener() {
			// The URL is built once, when this listener object is created during init, so it uses
			// the uid and sign stored at that moment rather than at click time. pntid is
			// everything after the first colon: for result "ID:42" it is "42", and with no colon
			// indexOf gives -1 so the whole string is sent.
			String URL = url+"?uid="+sharedPreferencesHelper.getSharedPreference("uid","")+"&sign="+sharedPreferencesHelper.getSharedPreference("sign","").toString()+"&pntid="+result.substring(result.indexOf(":")+1);
			@Override
			public void onClick(View v) {
				//传递参数--》uid：用户id；sign；pntid：扫到的巡检点id
				OkManager.getInstance().asyncJsonObjectByUrl(URL, new OkManager.Fun4() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						try {
							// This length read only feeds the log; if "data" is missing the
							// exception is printed and the next try fails the same way.
							Diary.Out("length="+jsonObject.getJSONArray("data").length());
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						Diary.Out("获取巡检点信息返回1="+jsonObject);
						try {
							dataArray =jsonObject.getJSONArray("data");
							int dataLenth = dataArray.length();
							for(int i = 0;i<dataLenth;i++){
								// The match compares "ID:" plus the entry id with the full scan
								// text, so a scan of "ID:42" matches id "42", while a scan without
								// that exact prefix matches no entry and no screen opens.
								if(("ID:"+dataArray.getJSONObject(i).getString("id")).equals(result)){
									Intent intent = new Intent(ScanResultActivity.this, Edit_Inspection_Point.class);
									intent.putExtra("tag",EditTag);
									String line_id = null,pnt_id = null,pnt_name = null,pnt_num = null;
									String is_static = null,pnt_yh_desc = null,pnt_lat_lng = null,is_offline = null;
									String min_photo = null,max_photo = null,is_able = null,pnt_desc = null;
									// A missing key stops the reads at that point; the fields not
									// yet read stay null and are still put into the intent as null
									// extras.
									try {
										line_id = dataArray.getJSONObject(i).getString("owner_line");
										pnt_id = dataArray.getJSONObject(i).getString("id");
										pnt_name = dataArray.getJSONObject(i).getString("pnt_name");
										pnt_num = dataArray.getJSONObject(i).getString("pnt_num");
										is_static = dataArray.getJSONObject(i).getString("is_static");
										pnt_yh_desc = dataArray.getJSONObject(i).getString("pnt_yh_desc");
										pnt_lat_lng = dataArray.getJSONObject(i).getString("pnt_lat_lng");
										is_offline = dataArray.getJSONObject(i).getString("is_offline");
										min_photo = dataArray.getJSONObject(i).getString("min_photo");
										max_photo = dataArray.getJSONObject(i).getString("max_photo");
										is_able = dataArray.getJSONObject(i).getString("isable");
										pnt_desc = dataArray.getJSONObject(i).getString("pnt_desc");
									}catch (JSONException e) {
										e.printStackTrace();
									}
									intent.putExtra("line_id",line_id);
									intent.putExtra("pnt_id",pnt_id);
									intent.putExtra("pnt_name",pnt_name);
									intent.putExtra("pnt_num",pnt_num);
									intent.putExtra("is_static",is_static);
									intent.putExtra("pnt_yh_desc",pnt_yh_desc);
									intent.putExtra("pnt_lat_lng",pnt_lat_lng);
									intent.putExtra("is_offline",is_offline);
									intent.putExtra("min_photo",min_photo);
									intent.putExtra("max_photo",max_photo);
									intent.putExtra("is_able",is_able);
									intent.putExtra("pnt_desc",pnt_desc);
									startActivity(intent);
									// finish() does not leave the loop, so the remaining entries
									// are still compared after the edit screen is started.
									finish();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
		});
    }
    /**
     * Must run before init, which attaches listeners to these fields.
     */
    private void initViews(){
        mEtScan= (EditText) findViewById(R.id.et_scan_result);
        mBtnBack= (ImageView) findViewById(R.id.btn_back);
        mBtnCopy= (Button) findViewById(R.id.btn_copy);
        mImageView= (ImageView) findViewById(R.id.iv_result);
		btn_go = (Button) findViewById(R.id.btn_go);
    }
}
