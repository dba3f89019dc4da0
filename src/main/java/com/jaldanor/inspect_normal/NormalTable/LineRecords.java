/*
 * Shows the execution records of one route on one date, fetched from a remote service with the
 * stored uid and sign plus the line_id and op_date extras. The returned "data" array goes to an
 * AdapterRecordCheck list, which ListAdapterUtil then sizes from its children. In parallel,
 * idequal fetches the route's check points into the static jaid. A successful activity result
 * carrying a Bitmap is written as a JPEG to the root of external storage, and the back button
 * closes the screen.
 */
package com.jaldanor.inspect_normal.NormalTable;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jaldanor.inspect.R;
import com.jaldanor.inspect_normal.NormalAdapter.AdapterRecordCheck;
import com.jaldanor.inspect_normal.NormalAdapter.Adapterlinerecord;
import com.jaldanor.inspect_normal.NormalUtils.Diary;
import com.jaldanor.inspect.Util.ListAdapterUtil;
import com.jaldanor.inspect.Util.OkManager;
import com.jaldanor.inspect.Util.SharedPreferencesHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LineRecords extends Activity {
	private ImageView back;
	private TextView save;
	private  ImageView img_fixed_photo;//查看大图
	private EditText linename,edit_responsible_person,recordname,editPoint,execret;
	private EditText execdesc;
	private ImageView fix_take,scene_take;
	private ImageView locale_photo;
	private RelativeLayout relay;
	private ListPopupWindow listPopupWindow,listPopupWindow1;
	ListView listpntrecord;
	AdapterRecordCheck nAdapter;
	
	private  static Adapterlinerecord mAdapter;
	private static JSONObject m_jo;


	private static SharedPreferencesHelper sharedPreferencesHelper;
	private static String urlid = "https://api.patrol.example/Ctlapi/getpointbyid";
	String URL;
	private String urlman = "https://api.patrol.example/Userapi/getuserlistbydpid";
	private String	url = "https://api.patrol.example/Ctlapi/editexecrecord";
	private String urlGet = "https://api.patrol.example/Ctlapi/getexecrecordbyid";
	String[][] line_data = new String[1000][2];//路线
    private ScrollView scrollView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉头部
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.linerecords);
		
		initView();
		sharedPreferencesHelper = new SharedPreferencesHelper(LineRecords.this, "dzh");
		// Created before the fetch is started so the response callback always has an adapter to
		// fill.
		nAdapter = new AdapterRecordCheck(this);
		// Runs concurrently with the record fetch below; nothing orders the two responses.
		idequal();//获取线路及点与ID对应表
		listpntrecord.setAdapter(nAdapter);
		
		final String Tag = getIntent().getStringExtra("Tag");
		final String id = getIntent().getStringExtra("id");
		
		final String line_id = getIntent().getStringExtra("line_id");
		String op_date = getIntent().getStringExtra("op_date");
		// op_date is passed through exactly as the caller supplied it, as the optime parameter.
		final String URL =urlGet+"?uid="+sharedPreferencesHelper.getSharedPreference("uid", "")+"&sign="+
				sharedPreferencesHelper.getSharedPreference("sign", "").toString() +"&lineid="+line_id+"&optime="+op_date;
		
		OkManager.getInstance().asyncJsonObjectByUrl(URL, new OkManager.Fun4() {
				@Override
				public void onResponse(JSONObject jsonObject) {
					Diary.Out("获取线-recordURL=" + URL);
					Diary.Out("获取线-record=" + jsonObject);
					  JSONArray ja;
					// Any exception, including a missing "data" key, is only printed, and the list
					// stays as it was.
					try {
						ja = jsonObject.getJSONArray("data");
						nAdapter.Setrecorddata(ja);
						// Sizing happens after Setrecorddata so the height counts the rows just
						// loaded.
						mUtil = new ListAdapterUtil();
						mUtil.setListViewHeightBasedOnChildren(listpntrecord);
					} catch (Exception e) {
						e.printStackTrace();
					}
					 
	
				}
			});
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		img_fixed_photo = (ImageView) findViewById(R.id.img_fixed_photo);
		save = (TextView) findViewById(R.id.save);
		linename = (EditText) findViewById(R.id.edit_inspectionroute);
		editPoint = (EditText) findViewById(R.id.edit_point);
		execret = (EditText) findViewById(R.id.edit_inspection_remarks);
		execdesc = (EditText) findViewById(R.id.edit_remarks);
		locale_photo = (ImageView)findViewById(R.id.locale_photo) ;
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		fix_take = (ImageView) findViewById(R.id.img_fixed_photo) ;
		scene_take = (ImageView)findViewById(R.id.locale_photo) ;
		relay = (RelativeLayout) findViewById(R.id.relay6);
		edit_responsible_person = (EditText) findViewById(R.id.edit_responsible_person);
		listpntrecord = (ListView) findViewById(R.id.listpntrecord);


                  
	}
	
	
	
	private String urlline = "https://api.patrol.example/Ctlapi/getlinebyid";//获取所有的路线
	private String urlpoint = "https://api.patrol.example/Ctlapi/getpointbyid";//获取所有的检查点
	public static JSONArray jaid;
	String[][] pnt_data= new String[1000][2];//点
	private int selectedid = -1;//存放检查点选择的位置
	private int pnt_id = -1;//检查点id
	/**
	 * Fetches the check points of the intent's line_id; the result is only stored in jaid, with
	 * nothing returned to the caller.
	 */
	public void idequal(){//获取该线路下的检查点列表
		final String line_id = getIntent().getStringExtra("line_id");
		
		final String URL =urlid+"?uid="+sharedPreferencesHelper.getSharedPreference("uid", "")+"&sign="+
				sharedPreferencesHelper.getSharedPreference("sign", "").toString() +"&lineid="+line_id;
		
		OkManager.getInstance().asyncJsonObjectByUrl(URL, new OkManager.Fun4() {
			@Override
			public void onResponse(JSONObject jsonObject) {
			    try {
					// jaid is static and overwritten on each success; on failure it keeps whatever
					// an earlier call stored.
					jaid = jsonObject.getJSONArray("data");

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
		
	}

	
	String[][] man_listData = new String[1000][2];//负责人
	 List<String> list_name ;
	 private  int man_id = -1;
	ListAdapterUtil mUtil;


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 获得图片
		if(resultCode == Activity.RESULT_OK) {  
	        String name = "photo.jpg";  
	        // With external storage not mounted, the result is dropped without saving.
	        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {  
	            System.out.println(" ------------- sd card is not avaiable ---------------");  
	            return;  
	        }  
	       // Bundle 取值
	       Bitmap bitmap = (Bitmap) data.getExtras().get("data");  
	        //创建目录
	      File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/");  
	        file.mkdirs();  
	       // The fixed name means each saved result overwrites the previous file.
	       String fileName = Environment.getExternalStorageDirectory().getAbsolutePath()+"/" + name;  
	        FileOutputStream b = null;  
	        try {  
	            b = new FileOutputStream(fileName);  
	            // Quality 100 is the highest JPEG quality setting.
	            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, b);// 把数据写入文件  
	        } catch (FileNotFoundException e) {  
	            e.printStackTrace();  
	        } finally {  
	            try {  
	                if (b != null) {
	                    b.flush();  
	                    b.close();  
	                }
	            } catch (IOException e) {  
	                e.printStackTrace();  
	            }  
	        }  
	    }  
	}
}
