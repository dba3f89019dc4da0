/*
 * Lists the sub-points of the point named by the "pnt_id" extra, which are fetched from
 * getsubpntbyid with the stored uid and sign. The response's "data" array is kept in ja for tap
 * handling, and the whole response object goes to the list adapter. Tapping a row opens
 * Record_photo for that sub-point, carrying the record id, the row's name and id, the point id
 * and, if this screen got it, statefix "0".
 */
package com.jaldanor.inspect_simple.Scan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;

import com.jaldanor.inspect.R;
import com.jaldanor.inspect_simple.Adapter.Adapter_Fixed_Point;
import com.jaldanor.inspect_simple.Utils.Diary;
import com.jaldanor.inspect.Util.OkManager;
import com.jaldanor.inspect.Util.SharedPreferencesHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Records_Deal_Fixed_Pnt extends Activity implements
		OnClickListener {
	private String urlsubpnt = "https://api.example/Ctlapi/getsubpntbyid";
	private String url = "https://api.example/Ctlapi/getstaticphotobyid";
	private SharedPreferencesHelper sharedPreferencesHelper;
	ListView list_fixed;
	Adapter_Fixed_Point mAdapter;
	private ImageView back;
	/**
	 * Rows of the latest response; a tapped row's position indexes this array directly.
	 */
	JSONArray ja;
	String statefix;
	ImageView nonet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.records_deal_fixed_pnt);
		bindView();
		final String recordid = getIntent().getStringExtra("recordid");
		sharedPreferencesHelper = new SharedPreferencesHelper(this, "dzh");
		String pntid = getIntent().getStringExtra("pnt_id");
		String URL = urlsubpnt + "?" + "uid="
				+ sharedPreferencesHelper.getSharedPreference("uid", "") + "&"
				+ "sign="
				+ sharedPreferencesHelper.getSharedPreference("sign", "")
						.toString() + "&" + "pntid=" + pntid;
		Diary.Out("获取巡检互顶顶啊=" + urlsubpnt);
		// Read before the list can be tapped, because the click handler forwards it.
		statefix = getIntent().getStringExtra("statefix");
		getFixPnt(URL);
		mAdapter = new Adapter_Fixed_Point(Records_Deal_Fixed_Pnt.this);
		list_fixed.setAdapter(mAdapter);
		list_fixed.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Intent intent = new Intent(Records_Deal_Fixed_Pnt.this,
						Record_photo.class);
				intent.putExtra("recordid", recordid);
				try {
					intent.putExtra("name", ja.getJSONObject(position)
							.getString("s_pnt_name"));
					intent.putExtra("stpntid", ja.getJSONObject(position)
							.getString("id"));
					intent.putExtra("pnt_id", getIntent().getStringExtra("pnt_id"));
					// Only "0" is forwarded. Otherwise Record_photo gets no statefix and hides its
					// finish button.
					if (statefix.equals("0")) {
						intent.putExtra("statefix", "0");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs even after a JSONException, so Record_photo then opens with only the extras
				// set before the failure.
				startActivity(intent);
			}
		});
	}

	private void bindView() {
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		list_fixed = (ListView) findViewById(R.id.list_fixed_name);
		nonet = (ImageView) findViewById(R.id.nonet);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}

	private void getFixPnt(String URL) {
		OkManager.getInstance().asyncJsonObjectByUrl(URL,
				new OkManager.Fun4() {

					@Override
					public void onResponse(JSONObject jsonObject) {
						Diary.Out("获取巡检记录固定点拍照信息=" + jsonObject);
						try {
							// The "nonet" image is hidden for any ret other than "000002" and
							// stays as laid out when ret is "000002".
							if (!jsonObject.getString("ret")
									.equals("000002")) {
								nonet.setVisibility(View.GONE);
							}
							ja = jsonObject.getJSONArray("data");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Outside the try, so the adapter gets the response even when ret or data
						// can't be read.
						mAdapter.SetFixedItem(jsonObject);
					}

				});
	}
}
