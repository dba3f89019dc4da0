/*
 * Shows the user's inspection plans in a swipe list, fetched as JSON by the uid and sign kept in
 * the "dzh" preferences. getData stores the response in the static json_plan and ja and hands it
 * to the adapter. The search box refetches the list and keeps only rows whose plan fields contain
 * the typed text. Tapping a row copies that row of ja into an Intent for Edit_Plan, and the +
 * button opens Edit_Plan empty. When either returns, onActivityResult refetches after a short
 * delay. List positions index into ja, so ja must hold the rows on screen.
 */
package com.jaldanor.inspect_simple.Table;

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
import android.widget.TextView;

import com.jaldanor.inspect.R;
import com.jaldanor.inspect.Util.SideslipListView;
import com.jaldanor.inspect_simple.Adapter.Adapter_Plan;
import com.jaldanor.inspect_simple.Utils.Diary;
import com.jaldanor.inspect.Util.NetWorkUtils;
import com.jaldanor.inspect.Util.OkManager;
import com.jaldanor.inspect.Util.SharedPreferencesHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//巡查计划
public class PlanActivity extends Activity {
	//控件初始化
    //主要包括主页列表，顶部栏自定义控件
    
    public static SideslipListView list_plan;
    /**
     * Static, like list_plan and nonet, so the static getData callback can reach it without an
     * Activity instance; each onCreate replaces it.
     */
    private static Adapter_Plan mAdapter;
    static ImageView nonet;
    private static SharedPreferencesHelper sharedPreferencesHelper;
    private static String url = "https://inspect-api.example/Ctlapi/getplanbyid";
	public static JSONObject json_plan;
	/**
	 * The click handler reads row p as ja.getJSONObject(p); getData and any non-empty search
	 * result reset it.
	 */
	public static JSONArray ja;//计划数据
	/**
	 * Sent as the "tag" extra of the add Intent, while EditTag goes with the Intent for a tapped
	 * row.
	 */
	public static String AddTag = "AddTag"; //增加计划标示
	public static String EditTag = "EditTag";
	private ImageView add;
	private ImageView back;
    private boolean isRegistered = false;
    RelativeLayout blank;
    EditText search;
    TextView test;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 0.初始化
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.second_page);


		// 1.布局初始化
		bindView();
		// bindView has already run, so these views exist. When offline the list is hidden and
		// nonet shown, but the fetch below is still issued.
		if (NetWorkUtils.isNetworkConnected(this)) {
			blank.setBackgroundResource(R.color.white);
			list_plan.setVisibility(View.VISIBLE);
			nonet.setVisibility(View.GONE);
		}else {//没有网络
			list_plan.setVisibility(View.GONE);
			nonet.setVisibility(View.VISIBLE);
			nonet.setImageResource(R.drawable.nonet);
		}
		// Holds uid, sign and user_role; a missing key reads as "".
		sharedPreferencesHelper=new SharedPreferencesHelper(this,"dzh");
		//根据角色类型，判断是否可以显示+号
		if(sharedPreferencesHelper.getSharedPreference("user_role","").equals("2")){
			// Users with role "2" lose the add button but can still tap rows to open the editor.
			add.setVisibility(View.GONE);
		}
		//获取主页数据
		Diary.Out(url+"?uid="+sharedPreferencesHelper.getSharedPreference("uid","") 
				+"&sign=***");
		String URL=url+"?uid="+sharedPreferencesHelper.getSharedPreference("uid","") 
				+"&sign="+sharedPreferencesHelper.getSharedPreference("sign","").toString();
		// Asynchronous: the list fills in when OkManager delivers the response to getData's
		// callback.
		getData( URL );
		mAdapter = new Adapter_Plan(PlanActivity.this);
		list_plan.setAdapter(mAdapter);
		//listview的点击事件，包括编辑，删除等操作
		listviewClick();
		//返回键,肯定是结束界面。
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				PlanActivity.this.finish();
			}
		});
		// 增加+号的功能，点击跳到Edit_Plan界面中
		add.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent(PlanActivity.this, Edit_Plan.class);
				intent.putExtra("tag", AddTag);
				startActivityForResult(intent, 0);
			}
		});

		// Each edit triggers a full refetch; the filtering is done locally on the response, not by
		// the server.
		search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
									  int arg3) {
			}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
										  int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
				String URL = url + "?uid=" + sharedPreferencesHelper.getSharedPreference("uid", "")
						+ "&sign=" + sharedPreferencesHelper.getSharedPreference("sign", "").toString();
				OkManager.getInstance().asyncJsonObjectByUrl(URL, new OkManager.Fun4() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						JSONArray jb;
						try {
							// If the response has no "data" array, the empty array makes the loop
							// add nothing.
							jb = jsonObject.getJSONArray("data");
						} catch (JSONException e) {
							jb = new JSONArray();
							e.printStackTrace();
						}
						JSONArray jnew = new JSONArray();
						// A row is kept if any of four fields contains the text. String.contains
						// is case-sensitive and "" matches every row, so clearing the box restores
						// the full list. For example, typing "09" keeps a row whose time_rate
						// contains "09".
						for (int j = 0; j < jb.length(); j++) {
							try {
								JSONObject jc = jb.getJSONObject(j);
								try {
									if (jb.getJSONObject(j).getString("plan_name")
											.contains(search.getText().toString())
											|| jb.getJSONObject(j).getString("date_rate")
											.contains(search.getText().toString())
											|| jb.getJSONObject(j).getString("time_rate")
											.contains(search.getText().toString())
											|| jb.getJSONObject(j).getString("manid")
											.contains(search.getText().toString()))

									jnew.put(jc);

								} catch (JSONException e) {
									// A row lacking one of the four keys throws here and is left
									// out.
									e.printStackTrace();
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						// Only a non-empty result replaces ja. With zero matches the adapter shows
						// the empty jnew while ja keeps the previous rows.
						if (jnew.length() != 0) {
							ja = jnew;
						}

						Diary.Out("getok" + jnew);
						mAdapter.SetPlanItem1(jnew);
						mAdapter.notifyDataSetChanged();
						// Re-registers the item listener, which reads ja only when a row is
						// tapped.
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
	private void listviewClick(){
		list_plan.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// When the list reports that item clicks are not allowed, the tap is dropped.
				if (!list_plan.isAllowItemClick()) {
					return;
				}
				Intent intent = new Intent(PlanActivity.this, Edit_Plan.class);
				intent.putExtra("tag", EditTag);
				String prj_id = null,prj_name = null, plan_id = null, executeByDay = null,
						executeByHour = null,plan_name= null, plan_line_id= null, start_date= null,
						end_date= null, plan_type= null, start_time= null, end_time= null,
						issue_minute= null, man_partid= null, manid= null, plan_stat= null;
				try {
					// Keys are read in this order. The first missing key throws, and every field
					// after it stays null and goes into the Intent as null.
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
				intent.putExtra("prj_id", prj_id);	//项目id
				intent.putExtra("prj_name", prj_name);	//项目名称
				intent.putExtra("plan_id", plan_id);
				intent.putExtra("executeByHour", executeByHour);
				intent.putExtra("executeByDay", executeByDay);
				intent.putExtra("plan_name", plan_name);	//计划名称
				intent.putExtra("plan_line_id", plan_line_id);	//巡查台账id
				intent.putExtra("start_date", start_date);	//开始日期
				intent.putExtra("end_date", end_date);	//结束日期
				intent.putExtra("plan_type", plan_type);//计划类别
				intent.putExtra("start_time", start_time);	//开始时间
				intent.putExtra("end_time", end_time);	//结束时间
				intent.putExtra("issue_minute", issue_minute);	//通知时间
				intent.putExtra("man_partid", man_partid);//选择的组织
				intent.putExtra("manid", manid);	//选择的负责人
				intent.putExtra("plan_stat", plan_stat);//计划状态
				// Request code 1 marks an edit and 0 the add from onCreate; onActivityResult
				// switches on these.
				startActivityForResult(intent, 1);
				// Marks the tapped row in the adapter and redraws the list.
				mAdapter.setSeclection(position);
				mAdapter.notifyDataSetChanged();
			}
		});
	}
	//界面初始化
	private void bindView() {
		nonet=(ImageView) findViewById(R.id.nonet);
		back=(ImageView) findViewById(R.id.back);
		add= (ImageView) findViewById(R.id.add);
		list_plan=(SideslipListView) findViewById(R.id.list_plan);
		blank=(RelativeLayout) findViewById(R.id.blank);
		search= (EditText) findViewById(R.id.search);
		test= (TextView) findViewById(R.id.test);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on requestCode and ignores resultCode, so the list refreshes even when the
		// editor is left with back.
		switch(requestCode){
//		添加一个计划后 刷新界面
			case 0:
				final  String URL_add=url + "?uid=" + sharedPreferencesHelper.getSharedPreference("uid", "")
						+ "&sign=" + sharedPreferencesHelper.getSharedPreference("sign", "").toString();
				  // The refetch waits 200 ms. This Handler is created on the main thread, so it
				  // posts to the main looper.
				  new Handler().postDelayed(new Runnable(){
		            	@Override
						public void run() {
    			    		getData(URL_add);
					    }
	            	}, 200);
			break;
//			编辑计划后 刷新界面
			case 1:
				final  String URL_edit=url + "?uid=" + sharedPreferencesHelper.getSharedPreference("uid", "")
						+ "&sign=" + sharedPreferencesHelper.getSharedPreference("sign", "").toString();
				new Handler().postDelayed(new Runnable(){
					@Override
					public void run() {
						getData(URL_edit);
					}
				}, 200);
			break;
		}
	}
	
	//主页数据获取，无非是http请求数据，解析，刷新
	public static void getData(String URL) {
		// Static and asynchronous, so it can be called without an instance; it relies on mAdapter
		// and nonet being set by onCreate.
		OkManager.getInstance().asyncJsonObjectByUrl(URL, new OkManager.Fun4() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				// The regex replaces everything from sign= up to the next & or the end, e.g.
				// "?uid=7&sign=xyz" becomes "?uid=7&sign=***".
				Diary.Out(URL.replaceAll("sign=[^&]*", "sign=***"));
				Diary.Out("获取巡查计划信息=" + jsonObject);
				json_plan = jsonObject;
				try { 
					// The whole response goes to the adapter before "ret" is checked, so the
					// adapter receives it even when the parsing below throws.
					mAdapter.SetPlanItem(json_plan);
					// nonet is hidden for every ret except "000002". A missing ret throws, which
					// skips both this and the ja update.
					if (!jsonObject.getString("ret").equals("000002")) {
						nonet.setVisibility(View.GONE);
					}
					ja = json_plan.getJSONArray("data");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});

	}

}
