/*
 * Lists the inspection routes of one project, identified by the prj_id intent extra and fetched
 * from getlinebyid with the stored uid, sign and prjid. The list view, adapter, response and rows
 * sit in static fields so the public static getData can refresh them without an instance. The
 * click handler reads the rows from ja by position. The search box fetches the list again and
 * filters it on five text fields. Tapping an item opens Edit_Inspection_Route in edit mode, and
 * the add button opens it in add mode. Returning with result code 0 or 1 schedules a reload.
 */
package com.jaldanor.inspect.ThirdLevel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jaldanor.inspect.Adapter.Adapter_Ins_Route;
import com.jaldanor.inspect.ForthLevel.Edit_Inspection_Route;
import com.jaldanor.inspect.R;
import com.jaldanor.inspect.Util.Diary;
import com.jaldanor.inspect.Util.NetWorkUtils;
import com.jaldanor.inspect.Util.OkManager;
import com.jaldanor.inspect.Util.SharedPreferencesHelper;
import com.jaldanor.inspect.Util.SideslipListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Inspection_Route extends Activity{
	private String url = "https://xcapi.patrol.example/Ctlapi/getlinebyid";
	private String urlprj="https://xcapi.patrol.example/Ctlapi/getprojectbyid";
	private static String urlid = "https://xcapi.patrol.example/Ctlapi/getpointbyid";
	private ImageView back,add;
	/**
	 * Static so that getData can reach it; getData's callback calls SetRouteItem on it, so it must
	 * be assigned before a response is handled.
	 */
	private static Adapter_Ins_Route mAdapter;
	public static SideslipListView listView;
	public static JSONObject json_prj,json_route;
	/**
	 * ja holds the rows behind the list and is read by position when an item is tapped.
	 */
	public static JSONArray ja,jaid;
	public static String AddRouteTag = "AddRouteTag";
	public static String EditRouteTag = "EditRouteTag";
	private static SharedPreferencesHelper sharedPreferencesHelper;
	RelativeLayout blank;
	/**
	 * Static so that the static getData callback can hide it.
	 */
	static ImageView nonet;
	EditText search;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.inspection_route);
		bindview();
		/*检查网络是否连接*/
		if(NetWorkUtils.isNetworkConnected(this)){
			blank.setBackgroundResource(R.color.white);
			listView.setVisibility(View.VISIBLE);
		}else{
			listView.setVisibility(View.GONE);
			blank.setBackgroundResource(R.drawable.nonet);
		}
		sharedPreferencesHelper = new SharedPreferencesHelper(this, "dzh");
		// prjid comes straight from the prj_id extra; if that extra is absent, StringBuilder
		// appends the text "null".
		String URL = new StringBuilder(url).append("?uid=").append(sharedPreferencesHelper.getSharedPreference("uid","")).append("&sign=").append( sharedPreferencesHelper.getSharedPreference("sign","").toString()).append("&prjid=").append(getIntent().getStringExtra("prj_id")).toString();	
		getData(URL);
		mAdapter = new Adapter_Ins_Route(this);
		listView.setAdapter(mAdapter);
		/*列表点击事件*/
		ListViewClick();
		/*搜索框监听*/
		search.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}
			/** 在搜索框输入监听输入的内容 */
			public void afterTextChanged(Editable arg0) {
				String URL = new StringBuilder(url).append("?uid=").append(sharedPreferencesHelper.getSharedPreference("uid","")).append("&sign=").append( sharedPreferencesHelper.getSharedPreference("sign","").toString()).append("&prjid=").append(getIntent().getStringExtra("prj_id")).toString();
				OkManager.getInstance().asyncJsonObjectByUrl(URL,new OkManager.Fun4() {
					public void onResponse(JSONObject jsonObject) {					
						JSONArray jb = new JSONArray();
						try {
							jb=jsonObject.getJSONArray("data");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						/* 把符合搜索条件的存进新的JSONArray里面 */	
							JSONArray jnew = new JSONArray();
							for(int i=0;i<jb.length();i++){
								try {
									JSONObject jc = jb.getJSONObject(i);
									// A row passes if the search text is a substring of line_name,
									// line_man, line_desc, owner_prj or c_time, checked in that
									// order; empty text matches every row. For example, "East"
									// keeps a row whose line_desc is "East gate".
									if(jb.getJSONObject(i).getString("line_name").contains(search.getText().toString())||jb.getJSONObject(i).getString("line_man").contains(search.getText().toString())||
											jb.getJSONObject(i).getString("line_desc").contains(search.getText().toString())||jb.getJSONObject(i).getString("owner_prj").contains(search.getText().toString())||
											jb.getJSONObject(i).getString("c_time").contains(search.getText().toString())){
										jnew.put(jc);
									}	
								} catch (JSONException e) {
									// getString throws on a missing key, which skips that row;
									// fields after the first match are never read.
									e.printStackTrace();
								}	
							}
						Diary.Out("getok"+jnew);
						// ja changes only when something matches; with no match the adapter is
						// given an empty array while ja keeps the older rows.
						if(jnew.length()!=0){
							ja = jnew;
						}
						mAdapter.SetRouteItem1(jnew);
						mAdapter.notifyDataSetChanged();
						ListViewClick();				
					}
				});	
			}
		});
		back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		add.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// An empty prj_id blocks adding and shows a toast asking for the project details
				// to be completed first. Otherwise the editor opens in add mode with request code
				// 1.
				String prj_id = getIntent().getStringExtra("prj_id");
				String prj_name = getIntent().getStringExtra("prj_name");
				if(prj_id.equals("")){
					Toast.makeText(getApplicationContext(), "请先完善项目信息后再编辑路线信息", Toast.LENGTH_SHORT).show();
				}else{
					Intent intent = new Intent(Inspection_Route.this,Edit_Inspection_Route.class);
					intent.putExtra("prj_id", prj_id);
					intent.putExtra("prj_name", prj_name);
					intent.putExtra("tag", AddRouteTag);
					startActivityForResult(intent,1);
				}
			}
		});
	}
	 private void ListViewClick(){
			listView.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					// The SideslipListView decides whether a tap counts, and when isAllowItemClick
					// returns false nothing opens.
					if (listView.isAllowItemClick()) {
						Intent intent = new Intent(Inspection_Route.this,Edit_Inspection_Route.class);	
						intent.putExtra("tag", EditRouteTag);
						/*write for putextra*/	
						String line_id,line_name,line_man,mobile,line_desc,prj_id,prj_name,is_order;
						// Every field starts as null, so a JSONException partway through the reads
						// leaves the remaining extras null rather than unset.
						line_id=line_name=line_man=mobile=line_desc=prj_id=prj_name=is_order=null;
						prj_id=getIntent().getStringExtra("prj_id");prj_name=getIntent().getStringExtra("prj_name");
	    				try {
		    					line_id=ja.getJSONObject(position).getString("id");
		    					line_name=ja.getJSONObject(position).getString("line_name");
		    					line_man=ja.getJSONObject(position).getString("line_man");
		    					mobile=ja.getJSONObject(position).getString("mobile");
		    					line_desc=ja.getJSONObject(position).getString("line_desc");
		    					is_order=ja.getJSONObject(position).getString("is_order");
		    				} catch (JSONException e) {
		    					e.printStackTrace();
		    				}	
						// Marks the tapped row in the adapter before the editor opens with request
						// code 0.
						mAdapter.setSeclection(position);
						intent.putExtra("prj_id", prj_id);
						intent.putExtra("prj_name", prj_name);
						intent.putExtra("line_id", line_id);
						intent.putExtra("line_name", line_name);
						intent.putExtra("line_man", line_man);
						intent.putExtra("mobile", mobile);
						intent.putExtra("line_desc", line_desc);
						intent.putExtra("is_order", is_order);
						startActivityForResult(intent,0);
					}
				}
			});
 }
	private void bindview(){
		back=(ImageView)findViewById(R.id.back);
		add=(ImageView)findViewById(R.id.add);
		listView=(SideslipListView)findViewById(R.id.list_inspection_route);
		blank=(RelativeLayout)findViewById(R.id.blank);
		search=(EditText)findViewById(R.id.search);
		nonet=(ImageView)findViewById(R.id.nonet);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Dispatches on resultCode, not requestCode. Codes 0 and 1 both rebuild the same URL from
		// uid, sign and prjid and call getData 200 ms later through a Handler.
		// Activity.RESULT_CANCELED is 0, so an editor that closes without setting a result also
		// triggers the reload, while RESULT_OK (-1) matches neither case.
		switch(resultCode)
		{
			case 0:
				final String URL_edit = new StringBuilder(url).append("?uid=").append(sharedPreferencesHelper.getSharedPreference("uid","")).append("&sign=").append( sharedPreferencesHelper.getSharedPreference("sign","").toString()).append("&prjid=").append(getIntent().getStringExtra("prj_id")).toString();	
				Diary.Out("更新后获取路线URL_edit"+url);
				new Handler().postDelayed(new Runnable(){
		     		@Override
		     		public void run() {		     			     			
		     			getData(URL_edit);
		     		}
		     	}, 200);
				break;
			case 1:
				final String URL_add = new StringBuilder(url).append("?uid=").append(sharedPreferencesHelper.getSharedPreference("uid","")).append("&sign=").append( sharedPreferencesHelper.getSharedPreference("sign","").toString()).append("&prjid=").append(getIntent().getStringExtra("prj_id")).toString();	
				Diary.Out("添加后获取路线URL_add="+url);
				new Handler().postDelayed(new Runnable(){
		     		@Override
		     		public void run() {		     			     			
		     			getData(URL_add);
		     		}
		     	}, 200);
				break;
		}
	}

	/*获取巡检数据方法*/
public static  void getData(String URL){
	OkManager.getInstance().asyncJsonObjectByUrl(URL,new OkManager.Fun4() {
		public void onResponse(JSONObject jsonObject) {
			Diary.Out("所有路线="+jsonObject);
			json_route=jsonObject;
			try {
				if(!jsonObject.getString("ret").equals("000002")){
					nonet.setVisibility(View.GONE);
				}
				// A response without data throws here and leaves ja unchanged, and the adapter
				// still receives the full response below.
				ja=json_route.getJSONArray("data");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			mAdapter.SetRouteItem(jsonObject);
			mAdapter.notifyDataSetChanged();		
		}
	});
}
}
