/*
 * Shows the sub-points of one inspection point in a list and opens Edit_Fixed_Pnt to add or edit
 * them. onCreate reads the pntid extra and the stored uid and sign, requests the sub-point list,
 * and attaches an Adapter_Fixed_Point. The getPointData callback stores the reply in the static
 * json_fixed and its data array in ja, then hands the reply to the adapter. Item clicks read ja at
 * the clicked position, so row taps depend on a reply having filled ja. Coming back from the
 * editor with request code 0 or 1 triggers a delayed reload of the same list.
 */
package com.jaldanor.inspect.FifthLevel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.jaldanor.inspect.Adapter.Adapter_Fixed_Point;
import com.jaldanor.inspect.R;
import com.jaldanor.inspect.Util.Diary;
import com.jaldanor.inspect.Util.NetWorkUtils;
import com.jaldanor.inspect.Util.OkManager;
import com.jaldanor.inspect.Util.SharedPreferencesHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Deal_Fixed_Pnt extends Activity {
	private SharedPreferencesHelper sharedPreferencesHelper;
	private String url = "https://api.inspect.example/Ctlapi/getsubpntbyid";
	private ImageView back;
	private ImageView add;
	/**
	 * Static, so it outlives this activity instance. It is set only from a reply's data array and
	 * read by index on item click, where the clicked position indexes straight into it.
	 */
	public static JSONArray ja;
	public static JSONObject json_fixed;
	/**
	 * Values sent as the tag extra. The add button uses AddTag with request code 0, and row clicks
	 * use EditTag with request code 1.
	 */
	public static String AddTag = "AddTag";
	public static String EditTag = "EditTag";
	private Adapter_Fixed_Point mAdapter;
	private ListView list_fixed_point;
	RelativeLayout blank;
	ImageView nonet;
	String pntid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.deal_fixed_pnt);
		bindView();
		// Only the connection state at startup decides whether the list or the nonet background
		// shows; the request below is sent either way.
		if (NetWorkUtils.isNetworkConnected(this)) {
			blank.setBackgroundResource(R.color.white);
			list_fixed_point.setVisibility(View.VISIBLE);
		} else {
			list_fixed_point.setVisibility(View.GONE);
			blank.setBackgroundResource(R.drawable.nonet);
		}
		sharedPreferencesHelper = new SharedPreferencesHelper(this, "dzh");
		pntid = getIntent().getStringExtra("pntid");
		Diary.Out("pntid="+pntid);
		// The query string is uid, sign and pntid in that order. uid and sign are read from the
		// "dzh" preferences, and pntid comes from the launching intent.
		String URL=url+"?uid="+ sharedPreferencesHelper.getSharedPreference("uid", "")+"&sign="+ sharedPreferencesHelper.getSharedPreference("sign", "").toString()+"&pntid="+pntid;
		Diary.Out(url+"?uid="+ sharedPreferencesHelper.getSharedPreference("uid", "")+"&pntid="+pntid);
		getPointData(URL);
		mAdapter = new Adapter_Fixed_Point(this);
		list_fixed_point.setAdapter(mAdapter);
		// Each row click copies the sub-point's id, s_pnt_name, mstbe_input, mstbe_photo and
		// s_pnt_desc from ja into extras. If a field is missing, the catch leaves it and every
		// later value null, and the editor still opens.
		list_fixed_point.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				Intent intent = new Intent(Deal_Fixed_Pnt.this,
						Edit_Fixed_Pnt.class);
				intent.putExtra("tag", EditTag);
				String subpntid=null;
				String fixed_name=null;
				String must_input=null;
				String must_photo=null;
				String fixed_desc=null;
				try {
					subpntid=ja.getJSONObject(position).getString("id");
					fixed_name=ja.getJSONObject(position).getString("s_pnt_name");
					must_input=ja.getJSONObject(position).getString("mstbe_input");
					must_photo=ja.getJSONObject(position).getString("mstbe_photo");
					fixed_desc=ja.getJSONObject(position).getString("s_pnt_desc");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				intent.putExtra("pntid", pntid);
				intent.putExtra("subpntid", subpntid);
				intent.putExtra("fixed_name", fixed_name);
				intent.putExtra("must_input", must_input);
				intent.putExtra("must_photo", must_photo);
				intent.putExtra("fixed_desc", fixed_desc);
				// Request code 1 marks an edit so onActivityResult reloads afterwards.
				startActivityForResult(intent, 1);
			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Deal_Fixed_Pnt.this,
						Edit_Fixed_Pnt.class);
				intent.putExtra("tag", AddTag);
				intent.putExtra("pntid", pntid);
				// Request code 0 marks an add; only pntid is passed, so the editor starts with
				// empty fields.
				startActivityForResult(intent, 0);
			}
		});
	}

	private void bindView() {
		back = (ImageView) findViewById(R.id.back);
		add = (ImageView) findViewById(R.id.add);
		list_fixed_point = (ListView) findViewById(R.id.list_fixed_name);
		blank = (RelativeLayout) findViewById(R.id.blank);
		nonet = (ImageView) findViewById(R.id.nonet);
	}

	/**
	 * Reloads for both request codes whatever resultCode or data came back, so leaving the editor
	 * with back also triggers a fetch. The two branches build identical URLs.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 0:
			String URL_add=url+"?uid="+ sharedPreferencesHelper.getSharedPreference("uid", "")+"&sign="+ sharedPreferencesHelper.getSharedPreference("sign", "").toString()+"&"+"pntid="+pntid;
			Diary.Out("URL_add"+url+"?uid="+ sharedPreferencesHelper.getSharedPreference("uid", "")+"&pntid="+pntid);
			// The fetch runs 200 ms later on a Handler tied to the main thread's looper.
			new Handler().postDelayed(new Runnable(){
			    public void run() {
					getPointData(URL_add);
			    }
			}, 200);
			
			break;
		case 1:
			String URL_edit=url+"?uid="+ sharedPreferencesHelper.getSharedPreference("uid", "")+"&sign="+ sharedPreferencesHelper.getSharedPreference("sign", "").toString()+"&"+"pntid="+pntid;
			Diary.Out("URL_edit"+url+"?uid="+ sharedPreferencesHelper.getSharedPreference("uid", "")+"&pntid="+pntid);
			new Handler().postDelayed(new Runnable(){
			    public void run() {
					getPointData(URL_edit);
			    }
			}, 200);
			break;
		}
	}

	private void getPointData(String URL) {
		OkManager.getInstance().asyncJsonObjectByUrl(URL,
				new OkManager.Fun4() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						Diary.Out("获取所有检测固定点信息="+jsonObject);
						json_fixed = jsonObject;
						try {
							// Any ret other than 000002 hides the nonet image. If ret is absent,
							// getString throws, and ja is not updated.
							if (!json_fixed.getString("ret").equals("000002")) {
								nonet.setVisibility(View.GONE);
							}
							ja=json_fixed.getJSONArray("data");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Runs even when parsing failed, so the adapter always receives the raw
						// reply while ja may still hold the previous list.
						mAdapter.SetFixedItem(jsonObject);
					}
				});
	}
}
