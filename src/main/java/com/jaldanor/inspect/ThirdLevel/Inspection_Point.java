/*
 * Lists the inspection points of one route, named by the launching intent's line_id, with search,
 * add and edit. The static getData writes the static fields json_point and ja and reads the static
 * mAdapter and nonet, so whichever instance assigned them last receives its results. Add first
 * fetches the routes for prj_id and opens Edit_Inspection_Point only if that "data" array is
 * non-empty; otherwise it shows a toast. Search fetches the list again and filters five text
 * fields locally, and a click copies eleven fields of the row at that position in ja into the
 * editor's extras. The list reloads 200 ms after the editor returns to request code 0 or 1.
 */
package com.jaldanor.inspect.ThirdLevel;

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
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jaldanor.inspect.Adapter.Adapter_Ins_Point;
import com.jaldanor.inspect.ForthLevel.Edit_Inspection_Point;
import com.jaldanor.inspect.R;
import com.jaldanor.inspect.Util.Diary;
import com.jaldanor.inspect.Util.NetWorkUtils;
import com.jaldanor.inspect.Util.OkManager;
import com.jaldanor.inspect.Util.SharedPreferencesHelper;
import com.jaldanor.inspect.Util.SideslipListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 巡检线路下的巡检点界面
 *
 */
public class Inspection_Point extends Activity{
	
	
	/**
	 * The last full response received by getData; ja is taken from its "data".
	 */
	public static JSONObject json_point;
	private SharedPreferencesHelper sharedPreferencesHelper;
	private ImageView back;
	private ImageView add;
	RelativeLayout blank;
	/**
	 * Clicks on this list act only while its isAllowItemClick returns true.
	 */
	public static SideslipListView list_point;
	/**
	 * Holds the point list shown; item clicks index it.
	 */
	public static JSONArray ja;
	/**
	 * The last route-list response from the add button. Only the length of its "data" array is
	 * used here.
	 */
	public static JSONObject json_route;
	public static String AddTag="AddTag";
	public static String EditTag="EditTag";
	/**
	 * Static because the static getData calls it.
	 */
	private static Adapter_Ins_Point mAdapter;
	EditText search;
	/**
	 * Static for the same reason. onCreate never shows it; without a network it puts the nonet
	 * drawable on blank's background instead.
	 */
	static ImageView nonet;
	
	private String url="https://api.example/Ctlapi/getpointbyid";
	private String urlrou="https://api.example/Ctlapi/getlinebyid";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.inspection_point);
		
		bindview();
		
		if(NetWorkUtils.isNetworkConnected(Inspection_Point.this)){
			blank.setBackgroundResource(R.color.white);
			list_point.setVisibility(View.VISIBLE);
		}else{
			list_point.setVisibility(View.GONE);
			blank.setBackgroundResource(R.drawable.nonet);
		}
		sharedPreferencesHelper=new SharedPreferencesHelper(Inspection_Point.this,"dzh");
		// Concatenation turns a missing "line_id" extra into the text "null", giving
		// "&lineid=null".
		String URL=url+"?uid="+sharedPreferencesHelper.getSharedPreference("uid", "")+"&sign="+sharedPreferencesHelper.getSharedPreference("sign", "").toString()+"&lineid="+getIntent().getStringExtra("line_id");
		getData(URL);
		mAdapter=new Adapter_Ins_Point(Inspection_Point.this);
		list_point.setAdapter(mAdapter);
		
		listViewClick();
		
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Inspection_Point.this.finish();
			}
		});
		
		add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The route lookup is keyed by the project id from the launching intent, not by
				// the line.
				String prj_id=getIntent().getStringExtra("prj_id");
				
				String URL=urlrou+"?uid="+sharedPreferencesHelper.getSharedPreference("uid", "")+"&sign="+sharedPreferencesHelper.getSharedPreference("sign", "").toString()+"&prjid="+prj_id;
				OkManager.getInstance().asyncJsonObjectByUrl(URL, new OkManager.Fun4() {
					
					@Override
					public void onResponse(JSONObject jsonObject) {
						Inspection_Point.json_route=jsonObject;
						try {
							JSONArray routes=json_route.getJSONArray("data");
							// An empty routes array shows the toast. A response without "data"
							// throws, so neither the toast nor the editor appears.
							if (routes.length()!=0) 
							{
								String line_id=getIntent().getStringExtra("line_id");
								String line_name=getIntent().getStringExtra("line_name");
								
								Intent intent=new Intent(Inspection_Point.this, Edit_Inspection_Point.class);
								intent.putExtra("tag", AddTag);
								intent.putExtra("line_id",line_id);
								intent.putExtra("line_name",line_name);
								// Request code 0 selects the add branch in onActivityResult.
								startActivityForResult(intent, 0);
							}else {
								Toast.makeText(getApplicationContext(), "请先完善路线信息后再编辑巡检点信息", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						
					}
				});
				
				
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
				// Same URL as in onCreate, so each text change fetches the full point list for
				// this line again.
				String URL= url+"?uid="+sharedPreferencesHelper.getSharedPreference("uid", "")+"&sign="+sharedPreferencesHelper.getSharedPreference("sign","").toString()+"&lineid="+getIntent().getStringExtra("line_id");
				OkManager.getInstance().asyncJsonObjectByUrl(URL,new OkManager.Fun4() {
					
					@Override
					public void onResponse(JSONObject jsonObject) {
						JSONArray jb=new JSONArray();
						try {
							jb=jsonObject.getJSONArray("data");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						JSONArray jnew=new JSONArray();
						JSONObject jc;
						// A missing "data" leaves jb empty, and nothing matches. A row lacking any
						// of the five fields fails in the catch and is dropped.
						for (int i = 0; i < jb.length(); i++) {
							try {
								jc=jb.getJSONObject(i);
								
								// A row matches if any of the five fields contains the search
								// text, case-sensitively. For example, "A1" matches a row whose
								// pnt_num is "A1-03".
								if(jb.getJSONObject(i).getString("pnt_yh_desc").contains(search.getText().toString())||jb.getJSONObject(i).getString("pnt_name").contains(search.getText().toString())||jb.getJSONObject(i).getString("pnt_num").contains(search.getText().toString())||jb.getJSONObject(i).getString("owner_line").contains(search.getText().toString())||jb.getJSONObject(i).getString("pnt_desc").contains(search.getText().toString())){
									jnew.put(jc);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						
						
						Diary.Out("getok"+jnew);
						if(jnew.length()!=0){
							ja=jnew;
						}
						// The adapter receives ja, not jnew. When nothing matches, it gets the
						// previous rows again, and they are the same rows that clicks index.
						mAdapter.SetPointItem1(ja);
						mAdapter.notifyDataSetChanged();
						listViewClick();
					}
				});
			}
		});
		
	}
	
	private void listViewClick() {
		list_point.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (list_point.isAllowItemClick()) {
					Intent intent=new Intent(Inspection_Point.this, Edit_Inspection_Point.class);
					intent.putExtra("tag", EditTag);
					String pnt_id=null;
					String pnt_name=null;
					String pnt_num=null;
					String is_static=null;
					String pnt_yh_desc=null;
					String pnt_lat_lng=null;
					String is_offline=null;
					String min_photo=null;
					String max_photo=null;
					String is_able=null;
					String pnt_desc=null;
					// line_id and line_name are passed from the launching intent to the editor
					// unchanged.
					String line_id=getIntent().getStringExtra("line_id");
					String line_name=getIntent().getStringExtra("line_name");
					
					try {
						// The first missing key stops the remaining reads. If "is_static" is
						// absent, pnt_id, pnt_name and pnt_num are filled and the other eight stay
						// null.
						pnt_id=ja.getJSONObject(position).getString("id");
						pnt_name=ja.getJSONObject(position).getString("pnt_name");
						pnt_num=ja.getJSONObject(position).getString("pnt_num");
						is_static=ja.getJSONObject(position).getString("is_static");
						pnt_yh_desc=ja.getJSONObject(position).getString("pnt_yh_desc");
						pnt_lat_lng=ja.getJSONObject(position).getString("pnt_lat_lng");
						is_offline=ja.getJSONObject(position).getString("is_offline");
						min_photo=ja.getJSONObject(position).getString("min_photo");
						max_photo=ja.getJSONObject(position).getString("max_photo");
						// The JSON key "isable" is forwarded under the extra name "is_able".
						is_able=ja.getJSONObject(position).getString("isable");
						pnt_desc=ja.getJSONObject(position).getString("pnt_desc");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					intent.putExtra("line_id", line_id);
					intent.putExtra("line_name", line_name);
					intent.putExtra("pnt_id", pnt_id);
					intent.putExtra("pnt_name", pnt_name);
					intent.putExtra("pnt_num", pnt_num);
					intent.putExtra("is_static", is_static);
					intent.putExtra("pnt_yh_desc", pnt_yh_desc);
					intent.putExtra("pnt_lat_lng", pnt_lat_lng);
					intent.putExtra("is_offline", is_offline);
					intent.putExtra("min_photo", min_photo);
					intent.putExtra("max_photo", max_photo);
					intent.putExtra("is_able", is_able);
					intent.putExtra("pnt_desc", pnt_desc);
					// Request code 1 selects the edit branch in onActivityResult.
					startActivityForResult(intent, 1);
					mAdapter.setSeclection(position);
					
				}
			}
	
		});
	}
	
	
	
	private void bindview() {
		back=(ImageView) findViewById(R.id.back);
		add=(ImageView) findViewById(R.id.add);
		list_point=(SideslipListView) findViewById(R.id.list_inspection_point);
		blank=(RelativeLayout) findViewById(R.id.blank);
		search=(EditText)findViewById(R.id.search);
		nonet=(ImageView) findViewById(R.id.nonet);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on request code, so both add (0) and edit (1) reload the list whatever result
		// the editor returns, including a cancel.
		switch (requestCode) {
			case 0:
				String URL_add= url+"?uid="+sharedPreferencesHelper.getSharedPreference("uid", "")+"&sign="+sharedPreferencesHelper.getSharedPreference("sign", "").toString()+"&lineid="+getIntent().getStringExtra("line_id");
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						getData(URL_add);
					}
				}, 200);
				
				break;
			case 1:
				String URL_edit= url+"?uid="+sharedPreferencesHelper.getSharedPreference("uid", "")+"&sign="+sharedPreferencesHelper.getSharedPreference("sign", "").toString()+"&lineid="+getIntent().getStringExtra("line_id");
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						getData(URL_edit);
					}
				}, 200);
				break;

			default:
				break;
		}
	}
	
	/**
	 * Static, so it can only reach the static fields. It logs the masked URL and the length of
	 * "data", stores the response, sets ja from "data", and then hands the whole response to the
	 * adapter.
	 */
	public static void getData(String URL){
		// the sign token is masked before logging
		Diary.Out("jsonURL="+URL.replaceAll("sign=[^&]*", "sign=***"));
		OkManager.getInstance().asyncJsonObjectByUrl(URL,new OkManager.Fun4() {
			
			@Override
			public void onResponse(JSONObject jsonObject) {
				
				try {
					// A missing "data" only prints the stack trace here; the handler carries on.
					Diary.Out("length="+jsonObject.getJSONArray("data").length());
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				
				Diary.Out("获取巡检点信息返回1="+jsonObject);
				Inspection_Point.json_point=jsonObject;
				 
				 try {
					// ret and data are read in the same try, so a missing ret also leaves ja
					// unchanged. Unlike the department screen, ja is not reset first, so earlier
					// rows survive a failed parse.
					if(!jsonObject.getString("ret").equals("000002")){
						 nonet.setVisibility(View.GONE);
					 }
					 Inspection_Point.ja=json_point.getJSONArray("data");
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				 
				 // The adapter is updated even when the parsing above threw.
				 mAdapter.SetPointItem(jsonObject);
				 mAdapter.notifyDataSetChanged();
				
			}
		});
	}
}
