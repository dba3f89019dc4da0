/*
 * Shows the current user's inspection plans in a sliding list and lets the user search, add and
 * edit them. The list is fetched as JSON from a remote endpoint, using the uid and sign stored in
 * the "dzh" preferences. onCreate binds the views, registers a connectivity receiver and starts
 * the first fetch; getData stores each response in the static json_plan and ja and hands it to the
 * shared adapter. The search box refetches the whole list on every edit and filters it locally,
 * replacing ja with the matches. Tapping a row opens Edit_Plan with that row's fields, and any
 * return from Edit_Plan triggers a delayed refetch.
 */
package com.jaldanor.inspect.Activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaldanor.inspect.Adapter.Adapter_Plan;
import com.jaldanor.inspect.ForthLevel.Edit_Plan;
import com.jaldanor.inspect.R;
import com.jaldanor.inspect.Util.Diary;
import com.jaldanor.inspect.Util.OkManager;
import com.jaldanor.inspect.Util.SharedPreferencesHelper;
import com.jaldanor.inspect.Util.SideslipListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SecondActivity extends Activity{
	/**
	 * Base address of the plan query; every request appends ?uid=...&sign=... read from the "dzh"
	 * preferences, built the same way in five places.
	 */
	private static String url="https://plan-service.example/Ctlapi/getplanbyid";
	private ImageView back,add;
	public static SideslipListView list_plan;
	/**
	 * Rows currently backing the list. Row taps index it by position, so getData and the search
	 * filter each replace it whenever they give the adapter new data.
	 */
	public static JSONArray ja;
	/**
	 * Static so getData, called from the static receiver, can hide it without an activity
	 * reference.
	 */
	static ImageView nonet;
	public static JSONObject json_plan;
	public static String AddTag="AddTag";
	public static String EditTag="EditTag";
	private NetWorkChangReceiver netWorkChangReceiver;
	/**
	 * Guards unregisterReceiver in onDestroy; it becomes true only after registerReceiver has
	 * returned.
	 */
	private boolean isRegistered = false;
	private static Adapter_Plan mAdapter;
	RelativeLayout blank;
	EditText search;
	private static SharedPreferencesHelper sharedPreferencesHelper;
	TextView test;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.second_page);
		bindView();
		//监听网络
		netWorkChangReceiver = new NetWorkChangReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(netWorkChangReceiver, intentFilter);
		isRegistered = true;
		
		sharedPreferencesHelper = new SharedPreferencesHelper(SecondActivity.this, "dzh");
		// A user_role of "2" hides the add button; any other value, including the "" default for a
		// missing key, keeps it.
		if(sharedPreferencesHelper.getSharedPreference("user_role", "").equals("2")){
			add.setVisibility(View.GONE);
		}
		Diary.Out(url+"?uid="+sharedPreferencesHelper.getSharedPreference("uid", ""));
		String URL=url+"?uid="+sharedPreferencesHelper.getSharedPreference("uid", "")+"&sign="+sharedPreferencesHelper.getSharedPreference("sign", "");
		getData(URL);
		mAdapter=new Adapter_Plan(this);
		list_plan.setAdapter(mAdapter);
		
		listviewClick();
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();	
			}
		});
		add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(SecondActivity.this, Edit_Plan.class);
				   intent.putExtra("tag", AddTag);
				   // Request code 0 marks an add; onActivityResult uses it to schedule a refetch.
				   startActivityForResult(intent,0);
			}
		});
		search.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Refetches the full list on each edit rather than filtering the rows already
				// shown, so every keystroke costs one request.
				String URL=url+"?uid="+sharedPreferencesHelper.getSharedPreference("uid", "")+"&sign="+sharedPreferencesHelper.getSharedPreference("sign", "");
				OkManager.getInstance().asyncJsonObjectByUrl(URL, new OkManager.Fun4() {		
					@Override
					public void onResponse(JSONObject jsonObject) {
						JSONArray jb = null;
						try {
							// If "data" is missing, jb stays null and the loop does nothing, so ja
							// and the list become empty.
							jb = jsonObject.getJSONArray("data");
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						JSONArray jnew = new JSONArray();
						// 按计划名称、执行频率或负责人筛选
						for (int i = 0; jb != null && i < jb.length(); i++) {				
							try {			
								JSONObject jc =jb.getJSONObject(i);
								// A row is kept when the search text is a substring of plan_name,
								// date_rate, time_rate or manid, tested in that order; text "A"
								// keeps a plan named "Plan A". Empty text matches every row, since
								// any string contains "". A row that lacks a key read before a
								// match is found throws and is dropped.
								if(((jb.getJSONObject(i).getString("plan_name").contains(search.getText().toString())
								  ||jb.getJSONObject(i).getString("date_rate").contains(search.getText().toString())
								  ||jb.getJSONObject(i).getString("time_rate").contains(search.getText().toString())
								  ||jb.getJSONObject(i).getString("manid").contains(search.getText().toString())))){
									jnew.put(jc);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}	
						}
			        	ja=jnew;
			        	Diary.Out("getok"+jnew);
						// The filtered array goes to SetPlanItem1, whereas getData passes the
						// whole response object to SetPlanItem.
						mAdapter.SetPlanItem1(jnew);
						mAdapter.notifyDataSetChanged();
						listviewClick();
					}
	        	});
			}
			
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// nonet is static, so this reaches the view most recently bound by bindView.
		nonet.setVisibility(View.VISIBLE);
		if(isRegistered){
			unregisterReceiver(netWorkChangReceiver);
		}
	}
	/**
	 * Taps are ignored unless the list reports isAllowItemClick. Otherwise the row at the tapped
	 * position in ja is copied field by field into extras for Edit_Plan, which is opened with
	 * request code 1. The row is then marked selected in the adapter and the list redrawn.
	 */
	private void listviewClick() {
		list_plan.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3) {
				if(list_plan.isAllowItemClick()==true){
					Intent intent = new Intent(SecondActivity.this, Edit_Plan.class);
					intent.putExtra("tag", EditTag);
					String prj_id = null,prj_name = null,plan_id = null,executeByHour = null,executeByDay = null,plan_name= null,plan_line_id = null,start_date= null,end_date = null,plan_type= null,start_time= null,end_time = null,issue_minute = null,man_partid= null,manid = null,plan_stat = null;
					// A missing key makes getString throw, and every read after it is skipped;
					// those extras are then sent as null.
					try {
						prj_id = ja.getJSONObject(position).getString("prj_id");
						prj_name = ja.getJSONObject(position).getString("prj_name");
						plan_id = ja.getJSONObject(position).getString("id");
						executeByDay = ja.getJSONObject(position).getString("date_rate");
						executeByHour = ja.getJSONObject(position).getString("time_rate");
						plan_name = ja.getJSONObject(position).getString("plan_name");
						plan_line_id = ja.getJSONObject(position).getString("plan_line_id");
						start_date = ja.getJSONObject(position).getString("start_date");
						end_date = ja.getJSONObject(position).getString("end_date");
						plan_type = ja.getJSONObject(position).getString("plan_type");
						start_time = ja.getJSONObject(position).getString("start_time");
						end_time = ja.getJSONObject(position).getString("end_time");
						issue_minute = ja.getJSONObject(position).getString("issue_minute");
						man_partid = ja.getJSONObject(position).getString("man_partid");
						manid = ja.getJSONObject(position).getString("manid");
						plan_stat = ja.getJSONObject(position).getString("plan_stat");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					intent.putExtra("prj_id", prj_id);
					intent.putExtra("prj_name", prj_name);
					intent.putExtra("plan_id", plan_id);
					intent.putExtra("executeByHour", executeByHour);
					intent.putExtra("executeByDay", executeByDay);
					intent.putExtra("plan_name", plan_name);
					intent.putExtra("plan_line_id", plan_line_id);
					intent.putExtra("start_date", start_date);
					intent.putExtra("end_date", end_date);
					intent.putExtra("plan_type", plan_type);
					intent.putExtra("start_time", start_time);
					intent.putExtra("end_time", end_time);
					intent.putExtra("issue_minute", issue_minute);
					intent.putExtra("man_partid", man_partid);
					intent.putExtra("manid", manid);	
					intent.putExtra("plan_stat", plan_stat);
					startActivityForResult(intent,1);
					mAdapter.setSeclection(position);
					mAdapter.notifyDataSetChanged();
				}
			  }
		    });
	}
	private void bindView() {
		nonet=(ImageView)findViewById(R.id.nonet);
		back=(ImageView)findViewById(R.id.back);
		add=(ImageView)findViewById(R.id.add);
		list_plan=(SideslipListView) findViewById(R.id.list_plan);
		blank=(RelativeLayout)findViewById(R.id.blank);
		search=(EditText)findViewById(R.id.search);
		test=(TextView)findViewById(R.id.test);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both request codes refetch after 200 ms whatever resultCode is, so a cancelled add or
		// edit still reloads the list.
		switch (requestCode) {
		case 0:
			final String URL_add=url+"?uid="+sharedPreferencesHelper.getSharedPreference("uid", "")+"&sign="+sharedPreferencesHelper.getSharedPreference("sign", "");
	        new Handler().postDelayed(new Runnable() {    
		         public void run() { 
		        	 getData(URL_add);     
		         }    
	        }, 200); 
			break;
		case 1:
			final String URL_edit=url+"?uid="+sharedPreferencesHelper.getSharedPreference("uid", "")+"&sign="+sharedPreferencesHelper.getSharedPreference("sign", "");
	         new Handler().postDelayed(new Runnable() {                
		         public void run() { 
                    getData(URL_edit);       
		         }    
	         }, 200); 
			break;
		default:break;
		}
	}

	/**
	 * Static so the receiver can call it. The adapter receives the whole response before ret is
	 * checked. If ret is missing, the JSONException skips both the nonet update and the ja update.
	 * If only data is missing, nonet is still updated but ja keeps its previous rows.
	 */
	public static void getData(final String URL){
		OkManager.getInstance().asyncJsonObjectByUrl(URL, new OkManager.Fun4() {		
			@Override
			public void onResponse(JSONObject jsonObject) {
				Diary.Out(url);
				Diary.Out("获取巡查计划信息="+jsonObject);
				json_plan=jsonObject;
				try {
					mAdapter.SetPlanItem(json_plan);
					// Any ret other than "000002" hides the no-network image.
					if(!jsonObject.getString("ret").equals("000002"))
					nonet.setVisibility(View.GONE);
					ja=json_plan.getJSONArray("data");
				} catch (JSONException e) {
					e.printStackTrace();    
				}			
			}
		});        
	}
    /**
     * Called by the receiver when a wifi or mobile network connects: shows the list again and
     * refetches it.
     */
    public static void havenet() {
      		Log.i("TAG","net连上l");	
      		list_plan.setVisibility(View.VISIBLE);
      		String URL=url+"?uid="+sharedPreferencesHelper.getSharedPreference("uid", "")+"&sign="+sharedPreferencesHelper.getSharedPreference("sign", "");
			getData(URL);
	}
    /**
     * Disconnects are only logged; the list keeps showing the last data it received.
     */
    private static void nonet() {
       Log.i("TAG", "net断开l");
	}
    /**
     * Handles the three actions registered in onCreate; only WIFI_STATE_CHANGED_ACTION and
     * CONNECTIVITY_ACTION have branches, so NETWORK_STATE_CHANGED_ACTION is ignored. A connected,
     * available wifi or mobile network calls havenet. A disconnected or unavailable network calls
     * nonet. A connected network of any other type calls neither.
     */
    public static class NetWorkChangReceiver extends BroadcastReceiver {

		/**
		 * 得到连接类型
		 */
		private String getConnectionType(int type) {
			// Types other than mobile and wifi give an empty label in the log line.
			String connType = "";
			if (type == ConnectivityManager.TYPE_MOBILE) {
				connType = "网络数据";
			} else if (type == ConnectivityManager.TYPE_WIFI) {
				connType = "WIFI网络";
			}
			return connType;
		}

		@Override
		public void onReceive(Context context, Intent intent) {

			// 监听wifi的打开与关闭，与wifi的连接无关
			if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
				// The default 0 applies when the extra is absent; the cases below do nothing, so
				// this branch only logs.
				int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
				Log.e("TAG", "wifiState:" + wifiState);
				switch (wifiState) {
				case WifiManager.WIFI_STATE_DISABLED:
					break;
				case WifiManager.WIFI_STATE_DISABLING:
					break;
				}
			}
			// 监听网络的连接状态
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
				Parcelable parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				if (null != parcelableExtra) {
					// 获取联网状态的NetWorkInfo对象
					NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
					// 获取的State对象则代表着连接成功与否等状态
					NetworkInfo.State state = networkInfo.getState();
					// 判断网络是否已经连接
					boolean isConnected = state == NetworkInfo.State.CONNECTED;
					// Both CONNECTED state and isAvailable must hold; otherwise the else branch
					// reports a disconnect.
					if (isConnected && networkInfo.isAvailable()) {
						if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI
								|| networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
							Log.i("TAG", getConnectionType(networkInfo.getType()) + "连上");
							havenet();
						}
					} else {
						Log.i("TAG", getConnectionType(networkInfo.getType()) + "断开");
						nonet();
					}
				}
			}

		}
	}

 }
