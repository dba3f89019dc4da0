/*
 * Shows a form for adding or editing an inspection record and fills it from intent extras and HTTP
 * lookups. onCreate binds the views, creates the shared-preferences helper and the list adapter,
 * then calls idequal, which requests the point list for the line id and sizes the adapter from the
 * reply. In edit mode it also fetches the line name and description and the point name and id,
 * each request signed with the stored uid and sign. The photo buttons start other screens with the
 * point id and record id, and onActivityResult saves a camera thumbnail to external storage.
 */
package com.jaldanor.inspect_simple.Table;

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
import com.jaldanor.inspect_simple.Adapter.Adapterlinerecord;
import com.jaldanor.inspect_simple.Scan.Records_Deal_Fixed_Pnt;
import com.jaldanor.inspect_simple.Utils.Diary;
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

/**
 * 添加/修改[巡检记录管理]信息表
 * 
 */
public class Inspection_Check_In extends Activity {
	private ImageView back;//返回按钮
	private ImageView img_fixed_photo;
	private ImageView fix_take;
	private ImageView locale_photo;
	private ImageView scene_take;
	private EditText lineid;
	private EditText edit_responsible_person;
	private EditText recordname;
	private EditText execdesc;
	private EditText execret;
	private EditText editPoint;
	private TextView save;
	private ListView line_pnt;
	private static JSONObject m_jo;
	/**
	 * Static, so it is shared by every instance; onCreate recreates it before idequal and the
	 * edit-mode requests read uid and sign from it.
	 */
	private static SharedPreferencesHelper sharedPreferencesHelper;
	/**
	 * Static adapter whose row count is set from idequal's response, so the list stays empty until
	 * that reply arrives.
	 */
	private static Adapterlinerecord mAdapter;
	/**
	 * Holds the "data" array of the most recent idequal response; a failed parse leaves the
	 * previous array in place.
	 */
	public static JSONArray jaid;
	private ScrollView scrollView;
	private RelativeLayout relay;
	String URL;
	List<String> list_name;
	ListAdapterUtil mUtil;
	private static String urlid = "https://inspect-api.example/Ctlapi/getpointbyid";
	private ListPopupWindow listPopupWindow;
	private ListPopupWindow listPopupWindow1;
	private String urlman = "https://inspect-api.example/Userapi/getuserlistbydpid";
	private String url = "https://inspect-api.example/Ctlapi/editexecrecord";
	String[][] line_data = new String[1000][2];
	String[][] pnt_data = new String[1000][2];
	private String urlline = "https://inspect-api.example/Ctlapi/getlinebyid";
	private String urlpoint= "https://inspect-api.example/Ctlapi/getpointbyid";
	private int selectedid = -1;//巡检路线选中id
	/**
	 * Stays -1 until the edit-mode point request returns and parses an id.
	 */
	private int pnt_id = -1; //巡检点id
	RelativeLayout relay8;//巡检路线布局
	String[][] man_listData  = new String[1000][2];
	private int man_id = -1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.inspection_check_in);
		bindView();
		// The layout in relay8 is hidden on every start and is not shown again by this code.
		relay8.setVisibility(View.GONE);
		sharedPreferencesHelper=new SharedPreferencesHelper(Inspection_Check_In.this, "dzh");
		mAdapter=new Adapterlinerecord(Inspection_Check_In.this);
		// Must run after the helper is created on the line above, because idequal reads uid and
		// sign from it.
		idequal();
		line_pnt.setAdapter(mAdapter);
		String getTag = getIntent().getStringExtra("Tag");
		final String id = getIntent().getStringExtra("id");
		// Fields are only prefilled when the Tag extra equals Inspection_Records.EditTag; the
		// extra must be non-null because equals is called on it.
		if (getTag.equals(Inspection_Records.EditTag)) {
			 String line_id= getIntent().getStringExtra("sendlineid");
			 // Builds a GET query such as urlline + "?uid=7&sign=ab&lineid=3" from the stored uid
			 // and sign and the line id from the intent.
			 String URLline = urlline + "?uid=" + sharedPreferencesHelper.getSharedPreference("uid", "")
				+ "&sign=" + sharedPreferencesHelper.getSharedPreference("sign", "").toString()+"&lineid="+line_id;
			 OkManager.getInstance().asyncJsonObjectByUrl(URLline,
					new OkManager.Fun4() {
						@Override
						public void onResponse(JSONObject jsonObject) {
							Diary.Out("获取线-jsonObject="+ jsonObject);
							try {

								// Reads only the first element of the data array; if it or a key
								// is missing, JSONException is caught and the fields keep their
								// old text.
								lineid.setText(jsonObject.getJSONArray("data").getJSONObject(0).getString("line_name"));
								execret.setText(jsonObject.getJSONArray("data").getJSONObject(0).getString("line_desc"));
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					});
			 String getpntid = getIntent().getStringExtra("sendpntid");
			 String URL = urlpoint + "?uid=" + sharedPreferencesHelper.getSharedPreference("uid", "")
				+ "&sign=" + sharedPreferencesHelper.getSharedPreference("sign", "").toString()+"&pntid="+getpntid;
			 OkManager.getInstance().asyncJsonObjectByUrl(URL,
					new OkManager.Fun4() {
						@Override
						public void onResponse(JSONObject jsonObject) {
							Diary.Out("获取点-jsonObject="+ jsonObject);
							try {

								editPoint.setText(jsonObject.getJSONArray("data").getJSONObject(0).getString("pnt_name"));
								// The server sends the id as a string, so a value "12" becomes 12
								// here for use by the fixed-photo click.
								pnt_id = Integer.parseInt(jsonObject.getJSONArray("data").getJSONObject(0).getString("id"));
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					});
			 edit_responsible_person.setText(getIntent().getStringExtra("exec_name"));
			 execdesc.setText(getIntent().getStringExtra("recor_desc"));
			// The extra can hold the literal text "null", which is shown as an empty field
			// instead.
			if (!getIntent().getStringExtra("recor_desc").equals("null")) {
				execdesc.setText(getIntent().getStringExtra("recor_desc"));
			}else{
				execdesc.setText("");
			}
		}

		img_fixed_photo.setOnClickListener(new OnClickListener() {
			@Override 
			public void onClick(View v) {
				
				Intent intent = new Intent(Inspection_Check_In.this,Records_Deal_Fixed_Pnt.class);
				// If the point request has not answered yet, this sends the string "-1".
				String pntid = pnt_id+"";
				intent.putExtra("pnt_id", pntid);
				intent.putExtra("recordid", id);
				startActivity(intent);
				
			}
		});
		locale_photo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Inspection_Check_In.this,Scene_Photo.class);
				intent.putExtra("recordid", id);
				startActivity(intent);
			}
		});

		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				finish();
			}
		});

	}

	/**
	 * Sends a request to the given URL and only logs the JSON reply; nothing on screen changes.
	 */
	private void getData(String URL) {

		OkManager.getInstance().asyncJsonObjectByUrl(URL,
				new OkManager.Fun4() {

					@Override
					public void onResponse(JSONObject jsonObject) {

						Diary.Out("添加&编辑巡检记录信息=" + jsonObject);

					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results are handled, and nothing is written unless external storage is
		// mounted.
		if (resultCode == RESULT_OK) {
			String sdStatus = Environment.getExternalStorageState();
			if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
				System.out.println(" ------------- sd card is not avaiable ---------------");
				return;
			}

			String name = "photo.jpg";
			Bundle bundle = data.getExtras();
			// The "data" extra holds only the small thumbnail bitmap, not a full-size image.
			Bitmap bitmap = (Bitmap) bundle.get("data");// 获取相机返回的数据，并转换为Bitmap图片格式，这是缩略图

			FileOutputStream b = null;
			File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/");
			file.mkdirs();// 创建文件夹
			// The file name never changes, so each new result overwrites the previous photo.jpg in
			// the storage root.
			String fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + name;

			try {
				b = new FileOutputStream(fileName);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, b);// 把数据写入文件

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				try {
					// 关闭流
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

	/**
	 * fix_take and scene_take are bound to the same view ids as img_fixed_photo and locale_photo,
	 * so each pair refers to one view.
	 */
	private void bindView() {
		back = (ImageView) findViewById(R.id.back);
		img_fixed_photo = (ImageView) findViewById(R.id.img_fixed_photo);
		save = (TextView) findViewById(R.id.save);
		lineid = (EditText) findViewById(R.id.edit_inspectionroute);
		editPoint = (EditText) findViewById(R.id.edit_point);
		execret = (EditText) findViewById(R.id.edit_inspection_remarks);
		execdesc = (EditText) findViewById(R.id.edit_remarks);
		locale_photo = (ImageView) findViewById(R.id.locale_photo);
		line_pnt = (ListView) findViewById(R.id.lv);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		fix_take = (ImageView) findViewById(R.id.img_fixed_photo);
		scene_take = (ImageView) findViewById(R.id.locale_photo);
		relay = (RelativeLayout) findViewById(R.id.relay6);
		edit_responsible_person = (EditText) findViewById(R.id.edit_responsible_person);
		relay8=(RelativeLayout) findViewById(R.id.relay8);

	}
	
	/**
	 * Requests the points for the intent's line id and sets the adapter count to the length of the
	 * returned data array, for example 5 entries give 5 rows.
	 */
	public void idequal(){
		String line_id= getIntent().getStringExtra("sendlineid");
		String URL = urlid + "?uid=" + sharedPreferencesHelper.getSharedPreference("uid", "")
			+ "&sign=" + sharedPreferencesHelper.getSharedPreference("sign", "").toString()+"&lineid="+line_id;
		 OkManager.getInstance().asyncJsonObjectByUrl(URL,
				new OkManager.Fun4() {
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
