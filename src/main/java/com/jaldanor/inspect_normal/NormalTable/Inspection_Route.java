/*
 * Shows the inspection routes of one project in a side-swipe list, fetched from a remote service
 * with the uid and sign kept in preferences and the project id from the launching intent. getData
 * stores the response's "data" array in the static ja and hands the whole response to the adapter;
 * the search box fetches the list again and filters it locally. Tapping a row opens
 * Edit_Inspection_Route with that row's fields, the add button opens it with only the project, and
 * a returning editor triggers a delayed refetch. ja, listView, mAdapter and nonet are static, so
 * getData relies on onCreate having bound them.
 */
package com.jaldanor.inspect_normal.NormalTable;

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

import com.jaldanor.inspect.R;
import com.jaldanor.inspect.Util.SideslipListView;
import com.jaldanor.inspect_normal.NormalAdapter.Adapter_Ins_Route;
import com.jaldanor.inspect_normal.NormalUtils.Diary;
import com.jaldanor.inspect.Util.NetWorkUtils;
import com.jaldanor.inspect.Util.OkManager;
import com.jaldanor.inspect.Util.SharedPreferencesHelper;
import com.jaldanor.inspect.ForthLevel.Edit_Inspection_Route;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Inspection_Route extends Activity{
	private ImageView back,add;
	public static SideslipListView listView;
	private String url="https://api.patrol.example/Ctlapi/getlinebyid";
	private String urlprj="https://api.patrol.example/Ctlapi/getprojectbyid";
	private static String urlid = "https://api.patrol.example/Ctlapi/getpointbyid";
	/**
	 * Rows in the order the list shows them; item clicks index into this by position, so it has to
	 * match what the adapter was last given.
	 */
	public static JSONArray ja;
	public static JSONArray jaid;
	public static JSONObject json_route,json_prj;

	/**
	 * getData's callback dereferences this, so it must be assigned before any response is handled.
	 */
	private  static Adapter_Ins_Route mAdapter;// 适配器 显示条目
	private static SharedPreferencesHelper sharedPreferencesHelper;
	/**
	 * 进入编辑路线标识，区分添加与修改
	 */
	public static String  AddRouteTag = "AddRouteTag";
	public static String  EditRouteTag = "EditRouteTag";
	RelativeLayout blank;
	EditText search;
	static ImageView nonet;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉头部
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.inspection_route);
		bindview();
		// Only visibility changes here; the fetch below runs whether or not a network is reported.
		if (NetWorkUtils.isNetworkConnected(this)) {
			blank.setBackgroundResource(R.color.white);
			listView.setVisibility(View.VISIBLE);
		}else{
			listView.setVisibility(View.GONE);
			blank.setBackgroundResource(R.drawable.nonet);
		}
		
		
		sharedPreferencesHelper = new SharedPreferencesHelper(Inspection_Route.this, "dzh");
		// The same query (uid, sign, prjid) is rebuilt for search and both refresh paths, so a
		// parameter change must be made in each place.
		final String URL =url+"?uid=" + sharedPreferencesHelper.getSharedPreference("uid", "") + "&sign=" +
				sharedPreferencesHelper.getSharedPreference("sign", "").toString() +"&prjid="+getIntent().getStringExtra("prj_id");

		// Asynchronous: ja and the adapter are filled when the response arrives, not by the time
		// this returns.
		getData(URL);

		/**
		 * 显示适配体
		 */
		mAdapter = new Adapter_Ins_Route(this);
		listView.setAdapter(mAdapter);
		ListViewClick();
		
		/**
		 * 搜索查询
		 */
		search.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Each text change fetches the full route list again; filtering is done
				// client-side below.
				final String URL =	url+"?uid=" + sharedPreferencesHelper.getSharedPreference("uid", "") + "&sign=" +
					        sharedPreferencesHelper.getSharedPreference("sign", "").toString() +"&prjid="+getIntent().getStringExtra("prj_id");
					     OkManager.getInstance().asyncJsonObjectByUrl(URL, new OkManager.Fun4() {
							@Override
							public void onResponse(JSONObject jsonObject) {
								JSONArray jb = null;
								try {
									jb = jsonObject.getJSONArray("data");
								} catch (JSONException e) {
									e.printStackTrace();
									// A response without "data" becomes an empty array, so the
									// loop is skipped and the list is cleared.
									jb = new JSONArray();
								}
									
								JSONArray jnew = new JSONArray();
								for(int i = 0; i < jb.length(); i++){
									try {
										JSONObject jc = jb.getJSONObject(i);

										// A row is kept when any of the five fields contains the
										// search text; an empty search matches every row because
										// contains("") is true. A row missing a field that gets
										// checked throws and is dropped by the catch.
										if ((jb.getJSONObject(i).getString("line_name").contains(search.getText().toString())
												||jb.getJSONObject(i).getString("line_man").contains(search.getText().toString())
												||jb.getJSONObject(i).getString("line_desc").contains(search.getText().toString())
												||jb.getJSONObject(i).getString("owner_prj").contains(search.getText().toString())
												||jb.getJSONObject(i).getString("c_time").contains(search.getText().toString()))) {
											jnew.put(jc);
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								Diary.Out("getok"+jnew);
								// With zero matches ja keeps its previous rows while the adapter
								// still receives the empty array.
								if (jnew.length() != 0) {
									ja = jnew;
								}
								// SetRouteItem1 takes the filtered array, whereas getData passes
								// SetRouteItem the whole response object.
								mAdapter.SetRouteItem1(jnew);
								mAdapter.notifyDataSetChanged();
								ListViewClick();
							}
						});
			}
		});
		
		setonclick();
	}
	
	private void ListViewClick(){
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
									long arg3) {
				// Clicks go through only while the list reports them allowed.
				if (listView.isAllowItemClick()){
					Intent intent = new Intent(Inspection_Route.this, Edit_Inspection_Route.class);
					// 标识 常量 区分修改 + 按钮
					intent.putExtra("tag", EditRouteTag);
					String line_id = null,line_name = null,line_man = null,mobile = null,line_desc = null,is_order = null;
					
					String prj_id = getIntent().getStringExtra("prj_id");
					String prj_name = getIntent().getStringExtra("prj_name");
					try {
						// If any key is absent, the remaining reads are skipped and those extras
						// are sent as null.
						line_id = ja.getJSONObject(position).getString("id");
						line_name =ja.getJSONObject(position).getString("line_name");
						line_man =ja.getJSONObject(position).getString("line_man");
						mobile =ja.getJSONObject(position).getString("mobile");
						line_desc =ja.getJSONObject(position).getString("line_desc");
						is_order =ja.getJSONObject(position).getString("is_order");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					mAdapter.setSeclection(position);
					intent.putExtra("prj_id", prj_id);
					intent.putExtra("prj_name", prj_name);
					intent.putExtra("line_id", line_id);
					intent.putExtra("line_name", line_name);
					intent.putExtra("line_man", line_man);
					intent.putExtra("mobile", mobile);
					intent.putExtra("line_desc", line_desc);
					intent.putExtra("is_order", is_order);
					// Request code 0 marks an edit and 1 an add, but onActivityResult chooses its
					// branch by result code, not by these.
					startActivityForResult(intent,0);
				}
			}
		});
	}

	private void bindview() {
		 back = (ImageView) findViewById(R.id.back);
		 add = (ImageView) findViewById(R.id.add);
		 listView = (SideslipListView) findViewById(R.id.list_inspection_route);
		 blank = (RelativeLayout) findViewById(R.id.blank);
		 search = (EditText) findViewById(R.id.search);
		 nonet = (ImageView) findViewById(R.id.nonet);
	}

	/**
	 * 事件监听
	 */
	private void setonclick() {
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String prj_id =getIntent().getStringExtra("prj_id");
				String prj_name = getIntent().getStringExtra("prj_name");
				// 项目id为空时提示先完善项目信息
				if (prj_id.equals("")) {
					Toast.makeText(getApplicationContext(), "请先完善项目信息后再编辑路线信息", Toast.LENGTH_SHORT).show();
				}else {
					Intent intent =new Intent(Inspection_Route.this, Edit_Inspection_Route.class);
					intent.putExtra("prj_id", prj_id);
					intent.putExtra("prj_name",prj_name);
					intent.putExtra("tag", AddRouteTag);
					startActivityForResult(intent, 1);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both handled result codes build the same URL and differ only in the log text; any other
		// result code leaves the list unchanged.
		switch (resultCode) {
		case 0:
			final String URL_edit =url+"?uid=" + sharedPreferencesHelper.getSharedPreference("uid", "") + "&sign=" +
			        sharedPreferencesHelper.getSharedPreference("sign", "").toString() +"&prjid="+getIntent().getStringExtra("prj_id");
			
			Diary.Out("更新后获取路线URL_edit" + URL_edit);

			// The refetch runs 200 ms later on the main-thread handler.
			new Handler().postDelayed(new Runnable() {
			
				@Override
				public void run() {
					getData(URL_edit);
			
				}
			}, 200);
			break;
		case 1:
			final String URL_add =url+"?uid=" + sharedPreferencesHelper.getSharedPreference("uid", "") + "&sign=" +
	        sharedPreferencesHelper.getSharedPreference("sign", "").toString() +"&prjid="+getIntent().getStringExtra("prj_id");
	
		    Diary.Out("添加后获取路线URL_add=" + URL_add);

		    new Handler().postDelayed(new Runnable() {
	
		    	@Override
		    	public void run() {
		    		getData(URL_add);
	
		    	}
		    }, 200);
	
			break;
		}
	}

	public static void getData(String URL) {
		OkManager.getInstance().asyncJsonObjectByUrl(URL, new OkManager.Fun4() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				Diary.Out("所有路线=" + jsonObject);
				json_route = jsonObject;// 所有路线
				try {
					// nonet is hidden for any ret other than this code and otherwise left as it
					// is.
					if (!jsonObject.getString("ret").equals("000002")){
						nonet.setVisibility(View.GONE);
					}
					// If "data" is missing, ja keeps its prior value, yet the adapter still gets
					// the new response.
					ja = json_route.getJSONArray("data");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mAdapter.SetRouteItem(jsonObject);
				mAdapter.notifyDataSetChanged();

			}
		});
	}
}
