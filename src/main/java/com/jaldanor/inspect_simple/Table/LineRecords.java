/*
 * Shows the inspection records of one line on one date. A single request is built from the uid and
 * sign in shared preferences plus the "line_id" and "op_date" intent extras, and its "data" array
 * is handed to AdapterRecordCheck. After the data is set, the list's height is fitted to its
 * children. In parallel, idequal fetches the line's inspection points into the static jaid. A
 * returned camera picture is written as a JPEG file to external storage.
 */
package com.jaldanor.inspect_simple.Table;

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
import com.jaldanor.inspect_simple.Adapter.AdapterRecordCheck;
import com.jaldanor.inspect_simple.Adapter.Adapterlinerecord;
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

public class LineRecords extends Activity {
	String URL;
	/* 按钮设置，按钮定义 */
	private ImageView back;
	private ImageView img_fixed_photo;
	private TextView save;
	private EditText linename, editPoint, execret; // 线路名称，巡检点名称，检查结果
	private EditText execdesc; // 巡检点描述
	private ImageView locale_photo; // 拍摄现场照片
	private ListPopupWindow listPopupWindow, listPopupWindow1;
	private ScrollView scrollView;
	private ImageView fix_take, scene_take;
	/**
	 * Static, so the value is shared by every instance of this screen.
	 */
	private static JSONObject m_jo;
	private int selectedid = -1;
	private RelativeLayout relay;
	private EditText edit_responsible_person;
	private EditText recordname;
	private static Adapterlinerecord mAdapter;
	ListAdapterUtil mUtil;
	/**
	 * Filled asynchronously by idequal, so it stays unset until that response arrives.
	 */
	public static JSONArray jaid;
	ListView listpntrecord;
	AdapterRecordCheck nAdapter;
	List<String> list_name;
	private String urlman = "https://api.example/Userapi/getuserlistbydpid";
	private String url = "https://api.example/Ctlapi/editexecrecord";
	private String urlGet = "https://api.example/Ctlapi/getexecrecordbyid";
	String[][] line_data = new String[1000][2];
	String[][] pnt_data = new String[1000][2];
	private String urlline = "https://api.example/Ctlapi/getlinebyid";
	private String urlpoint = "https://api.example/Ctlapi/getpointbyid";
	private int pnt_id = -1;
	String[][] man_listData = new String[1000][2];
	private int man_id = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.linerecords);
		initView();
		// Must come before idequal, which reads uid and sign from this helper when building its
		// URL.
		sharedPreferencesHelper = new SharedPreferencesHelper(this, "dzh");
		nAdapter = new AdapterRecordCheck(LineRecords.this);
		idequal(); // 获取线路的巡检点列表
		listpntrecord.setAdapter(nAdapter); // listview适配，确定巡检点的显示
		String Tag = getIntent().getStringExtra("Tag");
		String id = getIntent().getStringExtra("id"); // 无需传id
		String line_id = getIntent().getStringExtra("line_id");
		String op_date = getIntent().getStringExtra("op_date");// 日期
		// Uses "lineid" and "optime" as query keys. A missing extra is appended as the text
		// "null".
		String URL = urlGet + "?uid="
				+ sharedPreferencesHelper.getSharedPreference("uid", "")
				+ "&sign="
				+ sharedPreferencesHelper.getSharedPreference("sign", "")
						.toString() + "&lineid=" + line_id + "&optime="
				+ op_date;
		OkManager.getInstance().asyncJsonObjectByUrl(URL,
				new OkManager.Fun4() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						Diary.Out("获取线-recordURL=" + urlGet);
						Diary.Out("获取线-record=" + jsonObject);
						try {
							JSONArray ja = jsonObject.getJSONArray("data"); // 巡检点的集合
							// The exception handler catches everything, so a response without
							// "data" leaves the list unchanged and the height unadjusted.
							nAdapter.Setrecorddata(ja);
							mUtil = new ListAdapterUtil();
							// Recomputes the ListView height from its children after the new data
							// is set, so every record row takes up space in the layout.
							mUtil.setListViewHeightBasedOnChildren(listpntrecord);
						}catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LineRecords.this.finish();
			}
		});
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		img_fixed_photo = (ImageView) findViewById(R.id.img_fixed_photo); // 固定点拍照
		save = (TextView) findViewById(R.id.save);
		linename = (EditText) findViewById(R.id.edit_inspectionroute); // 路线
		editPoint = (EditText) findViewById(R.id.edit_point); // 巡检点
		execret = (EditText) findViewById(R.id.edit_inspection_remarks); // 检查结果
		execdesc = (EditText) findViewById(R.id.edit_remarks);
		locale_photo = (ImageView) findViewById(R.id.locale_photo);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		fix_take = (ImageView) findViewById(R.id.img_fixed_photo);
		scene_take = (ImageView) findViewById(R.id.locale_photo);

		relay = (RelativeLayout) findViewById(R.id.relay6);
		edit_responsible_person = (EditText) findViewById(R.id.edit_responsible_person);
		listpntrecord = (ListView) findViewById(R.id.listpntrecord);
	}

	private static String urlid = "https://api.example/Ctlapi/getpointbyid";
	private static SharedPreferencesHelper sharedPreferencesHelper;

	/**
	 * Public and asynchronous: it returns right after queuing the request, and jaid is assigned
	 * only when the response has a "data" array.
	 */
	public void idequal() {
		String line_id = this.getIntent().getStringExtra("line_id");
		String URL = urlid + "?uid="
				+ sharedPreferencesHelper.getSharedPreference("uid", "")
				+ "&sign="
				+ sharedPreferencesHelper.getSharedPreference("sign", "")
						.toString() + "&lineid=" + line_id;
		OkManager.getInstance().asyncJsonObjectByUrl(URL,
				new OkManager.Fun4() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						try {
							jaid = jsonObject.getJSONArray("data");
						} catch (JSONException e) {
							e.printStackTrace();
						}// 返回巡检点列表中已含数组
					}
				});
	}

	/* 选择图片返回处理 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are handled; cancelled or failed results are ignored.
		if (resultCode == RESULT_OK) {

			// Without mounted external storage, the method logs a message and returns before
			// touching the bitmap.
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				System.out
						.println(" ------------- sd card is not avaiable ---------------");
				return;
			}
			String name = "photo.jpg";
			// The image is read from the "data" extra of the result intent as a Bitmap.
			Bitmap bitmap = (Bitmap) data.getExtras().get("data");
			File file = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/");
			file.mkdirs();
			// Every result writes to the same file name, photo.jpg, in the external storage root,
			// so each photo replaces the previous one.
			String fileName = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/" + name;

			FileOutputStream b = null;
			try {
				b = new FileOutputStream(fileName);
				// Quality 100 is the maximum JPEG quality that Bitmap.compress accepts (range 0 to
				// 100).
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, b); // 设置质量
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				// The finally block flushes and closes the stream even when writing fails. It is
				// skipped when the file could not be opened and b is still null.
				if (b != null) {
					try {
						b.flush();
						b.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
