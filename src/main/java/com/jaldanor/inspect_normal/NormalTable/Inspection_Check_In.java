/*
 * Shows an inspection record screen: line, point, responsible person and remarks, plus a list of
 * the line's points. On creation it always asks the point endpoint for the points of the passed
 * line and uses the size of the returned array as the list adapter's item count. When the "Tag"
 * extra equals `Inspection_Records.EditTag`, it also fills the line name and description and the
 * point name from two more requests, and takes the person and remarks from intent extras. The
 * scene-photo button opens `Scene_Photo` for the passed record id, and an OK activity result with
 * a bitmap under "data" is saved as a JPEG on external storage.
 */
package com.jaldanor.inspect_normal.NormalTable;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jaldanor.inspect.R;
import com.jaldanor.inspect_normal.NormalAdapter.Adapterlinerecord;
import com.jaldanor.inspect_normal.NormalUtils.Diary;
import com.jaldanor.inspect.Util.ListAdapterUtil;
import com.jaldanor.inspect.Util.OkManager;
import com.jaldanor.inspect.Util.OkManager.Fun4;
import com.jaldanor.inspect.Util.SharedPreferencesHelper;
import com.jaldanor.inspect_simple.Table.Scene_Photo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Inspection_Check_In extends Activity {
	private ImageView back, img_fixed_photo ,locale_photo, 
		fix_take,scene_take;
	private ScrollView scrollView;
	private TextView save;
	private EditText lineid //巡检路线
								,execret //巡检记录
								,execdesc //巡检备注
								,editPoint; //编辑巡检点位 
	/**
	 * Static, but it is reassigned in every `onCreate` before `idequal` reads uid and sign from
	 * it.
	 */
	private static SharedPreferencesHelper sharedPreferencesHelper;
	String[][] line_data = new String[1000][2];
	/**
	 * Replaced by each `idequal` response with that response's "data" array.
	 */
	public static JSONArray jaid;
	List<String> list_name;
	private ListView line_pnt;
	private EditText recordname;
	private RelativeLayout relay;
	private static String urlid;
	private static JSONObject m_jo;
	/**
	 * Static so the asynchronous callback in `idequal` can reach it; it is created in `onCreate`
	 * before the request is sent.
	 */
	private static Adapterlinerecord mAdapter;
	String[][] pnt_data = new String[1000][2];
	private String  urlline = "https://api.inspect.example/Ctlapi/getlinebyid" ,  urlpoint = "https://api.inspect.example/Ctlapi/getpointbyid";
	private String urlman = "https://api.inspect.example/Userapi/getuserlistbydpid", url = "https://api.inspect.example/Ctlapi/editexecrecord";
	private int selectedid = -1, pnt_id = -1 , man_id = -1;
	String[][] man_listData=new String[1000][2];
	private EditText edit_responsible_person; // 巡检负责人
	String URL;
	private ListPopupWindow listPopupWindow;
	private ListPopupWindow listPopupWindow1;
	RelativeLayout relay8;
	
	static {
		urlid = "https://api.inspect.example/Ctlapi/getpointbyid";
		m_jo = null;
	}
   
	ListAdapterUtil mUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.inspection_check_in);
		bindView();
		relay8.setVisibility(View.GONE);
		sharedPreferencesHelper = new SharedPreferencesHelper(Inspection_Check_In.this, "dzh"); //定义一个工具类，方便调用保存数据
		
		// The launching intent must supply "Tag"; a missing extra makes the `equals` call below
		// throw a `NullPointerException`.
		String getTag = getIntent().getStringExtra("Tag");
		final String id = getIntent().getStringExtra("id");
		
		 mAdapter = new Adapterlinerecord(Inspection_Check_In.this);
		 // The adapter is built first so the callback's `setCount` has a target, and attaching it
		 // here lets the count arrive later.
		 idequal();  
		 line_pnt.setAdapter(mAdapter);
		if(getTag.equals(Inspection_Records.EditTag)){
			String line_id = getIntent().getStringExtra("sendlineid");
			String URLline = urlline+"?uid="+sharedPreferencesHelper.getSharedPreference("uid", "")
	  			+"&sign="+sharedPreferencesHelper.getSharedPreference("sign", "").toString()+"&lineid="+line_id;
			OkManager.getInstance().asyncJsonObjectByUrl(URLline, new Fun4() {
				@Override
				public void onResponse(JSONObject jsonObject) {
					Diary.Out("获取线-jsonObject="+jsonObject);
					try {
						// Only the first element of "data" is read, with `line_name` going to the
						// route field and `line_desc` to the record field.
						lineid.setText(jsonObject.getJSONArray("data")
								.getJSONObject(0).getString("line_name"));
						execret.setText(jsonObject.getJSONArray("data")
								.getJSONObject(0).getString("line_desc"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			
			String getpntid = getIntent().getStringExtra("sendpntid");
			String URL = urlpoint+"?uid="+sharedPreferencesHelper.getSharedPreference("uid", "")
  			+"&sign="+sharedPreferencesHelper.getSharedPreference("sign", "").toString()+"&pntid="+getpntid;
			OkManager.getInstance().asyncJsonObjectByUrl(URL, new Fun4() {
				@Override
				public void onResponse(JSONObject jsonObject) {
					Diary.Out("获取点-jsonObject="+jsonObject);
					try {
						editPoint.setText(jsonObject.getJSONArray("data")
								.getJSONObject(0).getString("pnt_name"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			
			
			edit_responsible_person.setText(getIntent().getStringExtra("exec_name"));
			
		    execdesc.setText(getIntent().getStringExtra("recor_desc"));
		    // In edit mode the "recor_desc" extra must be present; the literal text "null" is
		    // shown as an empty field instead.
		    if(!getIntent().getStringExtra("recor_desc").equals("null")){
		    	execdesc.setText(getIntent().getStringExtra("recor_desc"));
		    }else{
		    	execdesc.setText("");
		    }
		}
		
		locale_photo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Inspection_Check_In.this,
						Scene_Photo.class);
				// `id` is the "id" extra read in `onCreate`, forwarded as "recordid".
				intent.putExtra("recordid", id);
				startActivity(intent);
			}
		});
		
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Inspection_Check_In.this.finish();
			}
		});

	}
	
	
	/**
	 * Sends a GET to the given URL and only logs the JSON reply; nothing on screen changes.
	 */
	private void getData(String URL){
		OkManager.getInstance().asyncJsonObjectByUrl(URL, new Fun4() {
			@Override
			public void onResponse(
					JSONObject jsonObject) {
				Diary.Out("添加&编辑巡检记录信息="+ jsonObject);

			}
		});
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results and an unmounted external storage both return before any file is
		// touched.
		if(resultCode != Activity.RESULT_OK)
			return;
		if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			System.out.println(" ------------- sd card is not avaiable ---------------");
			return;
		}		
		String name = "photo.jpg";
		// Expects a `Bitmap` under the "data" extra; a result without extras or without that key
		// throws here.
		Bitmap bitmap = (Bitmap)data.getExtras().get("data");
		File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/");
		dir.mkdirs();
		// The fixed name means each saved photo overwrites the previous "photo.jpg" in the storage
		// root.
		String fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + name;
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(fileName);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (fOut != null) {
				try {
					fOut.flush();
					fOut.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	
	private void bindView() {
		back = (ImageView) findViewById(R.id.back);
		img_fixed_photo = (ImageView) findViewById(R.id.img_fixed_photo);
		save = (TextView) findViewById(R.id.save);
		lineid = (EditText) findViewById(R.id.edit_inspectionroute);
		editPoint = (EditText) findViewById(R.id.edit_point);
		execret = (EditText) findViewById(R.id.edit_inspection_remarks);
		execdesc = (EditText) findViewById(R.id.edit_remarks);
		locale_photo = (ImageView) findViewById(R.id.locale_photo);
		line_pnt = (ListView) findViewById(R.id.lv); //线和点
		scrollView =  (ScrollView) findViewById(R.id.scrollView);
		// These two assignments bind the same views already held by `img_fixed_photo` and
		// `locale_photo`.
		fix_take = (ImageView) findViewById(R.id.img_fixed_photo);
		scene_take = (ImageView) findViewById(R.id.locale_photo);
		relay = (RelativeLayout) findViewById(R.id.relay6);
	    edit_responsible_person = (EditText) findViewById(R.id.edit_responsible_person);
	    relay8 = (RelativeLayout) findViewById(R.id.relay8);
	}
	
	/**
	 * Despite the line-id parameter, `urlid` points at the point endpoint; e.g. a "data" array of
	 * 3 points sets the adapter count to 3.
	 */
	public void idequal(){
		String line_id = getIntent().getStringExtra("sendlineid");
		String URL = urlid+"?uid="+sharedPreferencesHelper.getSharedPreference("uid", "")
  			+"&sign="+sharedPreferencesHelper.getSharedPreference("sign", "").toString()+"&lineid="+line_id;
		OkManager.getInstance().asyncJsonObjectByUrl(URL, new Fun4() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				try {
					jaid=jsonObject.getJSONArray("data");
					mAdapter.setCount(jaid.length());
					Diary.Out("jaid="+jaid);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				

			}
		});
 
	}
}
