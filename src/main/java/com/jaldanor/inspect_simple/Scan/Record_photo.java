/*
 * Shows a grid of the photos stored for one sub-point of an inspection record, and lets the user
 * add more or open one full size. getFixpntdata queries the server with the stored uid and sign
 * plus the "recordid", "pnt_id" and "stpntid" extras, keeps the returned "data" array in jb and
 * hands it to the grid adapter. The new photo button passes the same three extras to Take_photo;
 * when that screen returns, the list is fetched again. Tapping a cell maps the rows in jb to paths
 * under the external storage "Ainspect" folder and opens ShowPhoto with the chosen path and
 * description.
 */
package com.jaldanor.inspect_simple.Scan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldanor.inspect.R;
import com.jaldanor.inspect_simple.Adapter.Adapter_RecordPhoto;
import com.jaldanor.inspect_simple.Utils.Diary;
import com.jaldanor.inspect.Util.OkManager;
import com.jaldanor.inspect.Util.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Record_photo extends Activity {
	Button new_photo;
	GridView list_photo;
	private SharedPreferencesHelper sharedPreferencesHelper;
	String urlgetphoto = "https://api.example/Ctlapi/getstaticphotobyid";
	Adapter_RecordPhoto adapter_RecordPhoto;
	/**
	 * Holds the "data" array from the latest response and is assigned only in getFixpntdata's
	 * callback. The tap handler reads it to build paths.
	 */
	JSONArray jb;
	String fileDir;
	private String urledit = "https://api.example/Ctlapi/editstaticphoto";
	TextView fin;
	ImageView back;
	/**
	 * paths and imagedescs stay parallel: entry i of each comes from the same row of jb.
	 */
	List<String> paths = new ArrayList<>();
	List<String> imagedescs = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.record_photo);
		bindView();
		// Created before getFixpntdata runs, because the request URL reads uid and sign from it.
		sharedPreferencesHelper = new SharedPreferencesHelper(this, "dzh");
		getFixpntdata();
		// The literal comes first, so a missing "statefix" extra leaves the finish button hidden
		// instead of throwing.
		if ("0".equals(getIntent().getStringExtra("statefix"))) {
			fin.setVisibility(View.VISIBLE);
		} else {
			fin.setVisibility(View.GONE);
		}
		adapter_RecordPhoto = new Adapter_RecordPhoto(this);
		list_photo.setAdapter(adapter_RecordPhoto);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		fin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		new_photo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Record_photo.this, Take_photo.class);
				intent.putExtra("recordid",
						getIntent().getStringExtra("recordid"));
				intent.putExtra("pnt_id", getIntent().getStringExtra("pnt_id"));
				intent.putExtra("stpntid", getIntent().getStringExtra("stpntid"));
				// Request code 1 is the only code onActivityResult reacts to.
				startActivityForResult(intent, 1);
			}
		});
		list_photo.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				String filename = Environment.getExternalStorageDirectory()
						.getAbsolutePath()
						+ "/Ainspect/";
				// Both lists are cleared on every tap so they are rebuilt from the current jb and
				// never grow across taps.
				paths.clear();
				imagedescs.clear();
				try {
					for (int i = 0; i < jb.length(); i++) {
						String photouri = jb.getJSONObject(i).getString(
								"record_photo");
						String photodesc = jb.getJSONObject(i).getString(
								"record_info");
						// A row whose record_photo is the string "null" has no file and is
						// skipped, so it gets no entry in paths or imagedescs.
						if (!photouri.equals("null")) {
							String url = "https://api.example:8093/"
									+ photouri;
							// For a record_photo of "a/b.jpg" this adds "<external
							// storage>/Ainspect/a/b.jpg".
							paths.add(filename + photouri);
							imagedescs.add(photodesc);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// position indexes the filtered lists: the grid's cells leave out the same "null"
				// rows in the same order.
				Intent intent = new Intent(Record_photo.this, ShowPhoto.class);
				intent.putExtra("photopath", paths.get(position));
				intent.putExtra("photodesc", imagedescs.get(position));
				startActivity(intent);
			}
		});
	}

	private void bindView() {
		new_photo = (Button) findViewById(R.id.new_photo);
		list_photo = (GridView) findViewById(R.id.gridview);
		back = (ImageView) findViewById(R.id.back);
		fin = (TextView) findViewById(R.id.next);
	}

	private void getFixpntdata() {
		String recordid = getIntent().getStringExtra("recordid");
		String stpntid = getIntent().getStringExtra("stpntid");
		// The query carries uid, sign, recordid, pntid (from the "pnt_id" extra) and stphotoid
		// (from "stpntid"). A missing extra is concatenated as the text "null".
		final String URL = urlgetphoto + "?" + "uid="
				+ sharedPreferencesHelper.getSharedPreference("uid", "") + "&"
				+ "sign="
				+ sharedPreferencesHelper.getSharedPreference("sign", "")
						.toString() + "&" + "recordid=" + recordid + "&"
				+ "pntid=" + getIntent().getStringExtra("pnt_id") + "&"
				+ "stphotoid=" + stpntid;
		OkManager.getInstance().asyncJsonObjectByUrl(URL,
				new OkManager.Fun4() {

					@Override
					public void onResponse(JSONObject jsonObject) {
						Diary.Out("获取巡检记录固定点urtl=" + urlgetphoto);
						Diary.Out("获取巡检记录固定点=" + jsonObject);
						try {
							// On a JSONException, jb and the adapter keep their earlier contents.
							jb = jsonObject.getJSONArray("data");
							adapter_RecordPhoto.setRecordPhoto(jb);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			// Runs for request code 1 whatever the result code, so a cancelled Take_photo still
			// triggers a refetch, 200 ms later.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					getFixpntdata();
				}
			}, 200);
			break;
		default:
			break;
		}
	}
}
