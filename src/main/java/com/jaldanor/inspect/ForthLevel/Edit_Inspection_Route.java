/*
 * Runs a screen for adding or editing an inspection route, with the mode picked by the "tag"
 * intent extra. In edit mode the form is filled from intent extras, and the owner's name is looked
 * up by id across all departments. On create it also fetches every department's users to fill the
 * owner popup, and fetches the line's points to size the point list. Save builds a GET URL from
 * the uid and sign stored in shared preferences plus the form values, and sends it through
 * OkManager. Only a "ret" of "000000" sets a result and closes the screen; the switch's tag ("0"
 * or "1") is sent as issort.
 */
package com.jaldanor.inspect.ForthLevel;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldanor.inspect.Adapter.Adapter_Line;
import com.jaldanor.inspect.R;
import com.jaldanor.inspect.ThirdLevel.Inspection_Point;
import com.jaldanor.inspect.ThirdLevel.Inspection_Route;
import com.jaldanor.inspect.Util.Diary;
import com.jaldanor.inspect.Util.HttpFunction;
import com.jaldanor.inspect.Util.ListAdapterUtil;
import com.jaldanor.inspect.Util.OkManager;
import com.jaldanor.inspect.Util.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑巡查路线
 */
public class Edit_Inspection_Route extends Activity {
	private CheckedTextView wiperSwitch;
	private ImageView back;
	/**
	 * Static, but rebuilt on every onCreate; all request URLs read "uid" and "sign" from it.
	 */
	private static SharedPreferencesHelper sharedPreferencesHelper;
	private EditText edit_project;
	private TextView save;
	private EditText linename;
	private EditText lineman;
	private EditText linedesc;
	private TextView mobile;
	private String url = "https://api.inspect.example/Ctlapi/editline";
	private String url1 = "https://api.inspect.example/Ctlapi/getlinemapbyid";
	private ListView listrouteimg;
	private Adapter_Line mAdapter;
	String[][] listData = new String[1000][2];
	/**
	 * Project id parsed from the "prj_id" extra and sent as prjid; stays -1 until onCreate sets
	 * it.
	 */
	private int selectedid = -1;
	private ListPopupWindow listPopupWindow;
	private ListPopupWindow listPopupWindowMan;
	ListAdapterUtil mUtil;
	private ScrollView scrollView;
	RelativeLayout relay;
	TextView route_pnt_img;
	private String url0 = "https://api.inspect.example/Ctlapi/getprojectbyid";
	public static int pnt_count;
	JSONArray allManJson;
	RelativeLayout item_ins_point;
	RelativeLayout relay6;
	private String urldepart = "https://api.inspect.example/Userapi/getdepartlist";
	private String urlgetman = "https://api.inspect.example/Userapi/getuserlistbydpid";
	String[][] man_listData = new String[1000][2];
	JSONObject mannameobject,manphoobject;
	List<String> list_name, list_id;
	/**
	 * Stays -1 until an owner is picked from the popup or matched by getManname; an edit save with
	 * -1 sends the raw "line_man" extra instead.
	 */
	private int man_id = -1;
	private static String urlid = "https://api.inspect.example/Ctlapi/getpointbyid";
	/**
	 * Point array for the current line, filled by the idequal response.
	 */
	public static JSONArray jaid;
	private static int position;
	private static JSONObject m_jo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.edit_inspection_route);
		// bindView must run first, because getManbyDepart anchors its popup to lineman. The
		// preferences helper must exist before getManbyDepart, which reads uid and sign from it.
		bindView();
		sharedPreferencesHelper = new SharedPreferencesHelper(
				Edit_Inspection_Route.this, "dzh");
		getManbyDepart();
		
		// The adapter is created before idequal because its response callback calls
		// mAdapter.setCount.
		mAdapter = new Adapter_Line(this);
		idequal();
		listrouteimg.setAdapter(mAdapter);
		// The "tag" extra must be present, since every mode check below compares against it.
		final String getTag = getIntent().getStringExtra("tag");
	   
		// 接收从路线首页传递过来的参数
		if (getTag.equals(Inspection_Route.AddRouteTag)) {
			String prj_id = getIntent().getStringExtra("prj_id");
			String prj_name = getIntent().getStringExtra("prj_name");
			edit_project.setText(prj_name);
			// prj_id must be a numeric string, or Integer.parseInt throws here.
			selectedid = Integer.parseInt(prj_id);
			item_ins_point.setVisibility(View.GONE);
			relay.setVisibility(View.GONE);
			relay6.setVisibility(View.GONE);
			route_pnt_img.setVisibility(View.GONE);
			listrouteimg.setVisibility(View.GONE);
		}
		if (getTag.equals(Inspection_Route.EditRouteTag)) {
			String prj_id = getIntent().getStringExtra("prj_id");
			String prj_name = getIntent().getStringExtra("prj_name");
			edit_project.setText(prj_name);
			selectedid = Integer.parseInt(prj_id);
			linename.setText(getIntent().getStringExtra("line_name"));
			Diary.Out("line_man="+getIntent().getStringExtra("line_man"));
			 // Runs in a background thread and later sets lineman and man_id once a user id equals
			 // the "line_man" extra.
			 getManname();
			mobile.setText(getIntent().getStringExtra("mobile"));
			linedesc.setText(getIntent().getStringExtra("line_desc"));
			String isChecked = getIntent().getStringExtra("is_order");
			Diary.Out("isChecked=" + isChecked);
			// is_order "0" checks the switch, tags it "0" and shows the point list; "1" unchecks
			// it and tags it "1". Any other value leaves the switch untouched.
			if (isChecked.equals("0")) {
				wiperSwitch.setChecked(true);
				wiperSwitch.setTag("0");
				relay.setVisibility(View.VISIBLE);               
				listrouteimg.setVisibility(View.VISIBLE);
			} else if (isChecked.equals("1")) {
				wiperSwitch.setChecked(false);
				wiperSwitch.setTag("1");
				relay.setVisibility(View.GONE);
				route_pnt_img.setVisibility(View.GONE);
			}
		}		
			// 点击右侧图标弹出负责人列表
			lineman.setOnTouchListener(new View.OnTouchListener() {
				
				// Indices into getCompoundDrawables, whose array is ordered left, top, right,
				// bottom.
				final int DRAWABLE_LEFT = 0;  
				final int DRAWABLE_TOP = 1;  
				final int DRAWABLE_RIGHT = 2;  
				final int DRAWABLE_BOTTOM = 3; 

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					boolean consumed = false;

					if (event.getAction() == MotionEvent.ACTION_UP) {
						// A tap counts as hitting the right icon when its x is within the icon's
						// width of the right edge. For example, a 600 px field with a 48 px icon
						// opens the popup for x ≥ 552. This needs a right drawable to be set.
						if (event.getX() >= (lineman.getWidth() - lineman
								.getCompoundDrawables()[DRAWABLE_RIGHT]
								.getBounds().width())) {
							// Shows selector_border1 while the popup is open; the dismiss listener
							// restores selector_border.
							lineman.setCompoundDrawablesWithIntrinsicBounds(
									null,
									null,
									getResources().getDrawable(
											R.drawable.selector_border1),
									null);

							listPopupWindowMan.show();
							listPopupWindowMan
									.setOnDismissListener(new PopupWindow.OnDismissListener() {

										@Override
										public void onDismiss() {
											lineman.setCompoundDrawablesWithIntrinsicBounds(
													null,
													null,
													getResources()
															.getDrawable(
																	R.drawable.selector_border),
													null);
										}
									});
							// Only an icon tap is consumed, so ordinary taps still reach the
							// EditText for typing.
							consumed = true;

						}
					}
					return consumed;
				}

			});

			item_ins_point.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Passes this screen's own line_id, line_name and prj_id extras straight on to
					// the point screen.
					Intent intent = new Intent(Edit_Inspection_Route.this,Inspection_Point.class);
					intent.putExtra("line_id", getIntent().getStringExtra("line_id"));
					intent.putExtra("line_name", getIntent().getStringExtra("line_name"));
				    getIntent().getStringExtra("prj_id");
					intent.putExtra("prj_id", getIntent().getStringExtra("prj_id"));
					startActivity(intent);
				}
			});

			save.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// An empty route name shows a toast and sends no request.
					if (linename.getText().toString().length() != 0) {
						if (getTag.equals(Inspection_Route.AddRouteTag)) {
							// Add request: it has no lineid, lineman is man_id (-1 if nobody was
							// picked), and only name and description are URL-encoded.
							String URL = url
									+ "?uid="
									+ sharedPreferencesHelper
											.getSharedPreference("uid", "")
									+ "&sign="
									+ sharedPreferencesHelper
											.getSharedPreference("sign", "")
											.toString() + "&linename="
									+ Uri.encode(linename.getText().toString()) + "&linedesc="
									+ Uri.encode(linedesc.getText().toString()) + "&lineman="
									+ man_id +
									"&mobile="
									+ mobile.getText().toString().trim()
									+ "&prjid="
									+ selectedid
									+ "&issort=" + wiperSwitch.getTag();
							Diary.Out("URL路径="+url);
							OkManager.getInstance().asyncJsonObjectByUrl(URL,
									new OkManager.Fun4() {

										@Override
										public void onResponse(
												JSONObject jsonObject) {
											Diary.Out("添加路线返回信息="
													+ jsonObject);
											// Any other ret code keeps the screen open so the user
											// can retry.
											if (!jsonObject.optString("ret").equals("000000")) {
												Toast.makeText(getApplicationContext(), "保存失败",
														Toast.LENGTH_SHORT).show();
												return;
											}
											try {
												// Stores the new line's resid as "line_id" in
												// preferences. If resid is missing, the exception is
												// only printed and the screen still closes.
												sharedPreferencesHelper
														.put("line_id",
																jsonObject
																		.getString("resid"));
											} catch (JSONException e) {
												e.printStackTrace();
											}
											Intent intent = new Intent(
													"refresh");
											// Result code 1 marks an add; the edit branch returns
											// 0.
											setResult(1, intent);
											finish();
										}
									});
						} else if (getTag.equals(Inspection_Route.EditRouteTag)) {
							final String line_id = getIntent().getStringExtra(
									"line_id");
							// Edit request: it adds lineid from the intent and trims name and
							// description before encoding.
							String URL = url
									+ "?uid="
									+ sharedPreferencesHelper
											.getSharedPreference("uid", "")
									+ "&sign="
									+ sharedPreferencesHelper
											.getSharedPreference("sign", "")
											.toString() + "&lineid=" + line_id
									+ "&linename="
									+ Uri.encode(linename.getText().toString().trim())
									+ "&linedesc="
									+ Uri.encode(linedesc.getText().toString().trim())
									+ "&lineman=" + (man_id == -1 ? getIntent().getStringExtra("line_man") : man_id)
									+ "&mobile="
									+ mobile.getText().toString().trim()
									+ "&prjid="
									+ selectedid
									+ "&issort="
									+ wiperSwitch.getTag();

							Diary.Out("URL路径=" + url);
							OkManager.getInstance().asyncJsonObjectByUrl(URL,
									new OkManager.Fun4() {

										@Override
										public void onResponse(
												JSONObject jsonObject) {
											Diary.Out("编辑路线返回信息="
													+ jsonObject);
											if (!jsonObject.optString("ret").equals("000000")) {
												Toast.makeText(getApplicationContext(), "保存失败",
														Toast.LENGTH_SHORT).show();
												return;
											}
											Intent intent = new Intent(
													"refresh");
											setResult(0, intent);
											finish();
										}
									});
						}
					} else {
						Toast.makeText(getApplicationContext(), "请先编辑路线名称后再保存",
								Toast.LENGTH_SHORT).show();
					}

				}
			});

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Add mode starts with the switch unchecked and tagged "1", so an untouched add sends
		// issort=1.
		if (getTag.equals(Inspection_Route.AddRouteTag)) {
			wiperSwitch.setChecked(false);
			wiperSwitch.setTag("1");
		}
		wiperSwitch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only edit mode toggles: unchecked becomes tag "0" with the point views shown,
				// and checked becomes tag "1" with them hidden. In add mode every click forces
				// unchecked and "1".
				if (getTag.equals(Inspection_Route.EditRouteTag)) {
					if (wiperSwitch.isChecked()) {

						wiperSwitch.setChecked(false);
						wiperSwitch.setTag("1");
						route_pnt_img.setVisibility(View.GONE);
						relay.setVisibility(View.GONE);
					} else {
						wiperSwitch.setTag("0");
						wiperSwitch.setChecked(true);
						route_pnt_img.setVisibility(View.VISIBLE);
						relay.setVisibility(View.VISIBLE);
						listrouteimg.setVisibility(View.VISIBLE);
					}
				} else {
					wiperSwitch.setChecked(false);
					wiperSwitch.setTag("1");
				}

			}
		});
	}

	private void bindView() {
		wiperSwitch = (CheckedTextView) findViewById(R.id.wiperSwitch1);
		back = (ImageView) findViewById(R.id.back);
		edit_project = (EditText) findViewById(R.id.edit_project);
		save = (TextView) findViewById(R.id.save);
		linename = (EditText) findViewById(R.id.edit_inspectionroutename);
		lineman = (EditText) findViewById(R.id.edit_responsible_person);
		linedesc = (EditText) findViewById(R.id.edit_remarks);
		mobile = (TextView) findViewById(R.id.edit_connect_num);
		listrouteimg = (ListView) findViewById(R.id.lv);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		relay = (RelativeLayout) findViewById(R.id.relay);
		route_pnt_img = (TextView) findViewById(R.id.route_pnt_img);
		item_ins_point = (RelativeLayout) findViewById(R.id.item_ins_point);
		relay6 = (RelativeLayout) findViewById(R.id.relay6);
	}

/**
 * Static, so pnt_count can be set without an instance of this activity.
 */
public static void getPntCount(int count) {
	pnt_count = count;
}

	/**
	 * Fetches the department list, then sends one async user request per department id. Each
	 * user's name, mobile and id are appended to three parallel lists in the same loop pass, which
	 * keeps their indices aligned. Row order follows whichever department responses arrive first.
	 */
	private void getManbyDepart() {
		 List<String> man_list = new ArrayList<String>();
		 List<String> pho_list = new ArrayList<String>();
		 final List<String> id_list = new ArrayList<String>();
		String URL = urldepart
				+ "?uid="
				+ sharedPreferencesHelper
						.getSharedPreference("uid", "") + "&sign="
				+ sharedPreferencesHelper.getSharedPreference(
						"sign", "").toString();
		OkManager.getInstance().asyncJsonObjectByUrl(URL,
				new OkManager.Fun4() {

					@Override
					public void onResponse(JSONObject jsonObject) {
						try {
							JSONArray ja = jsonObject.getJSONArray("data");
							for(int i=0;i<ja.length();i++){
									String departid = ja.getJSONObject(i).getString("id");
									String URLgetman = urlgetman
											+ "?uid="
											+ sharedPreferencesHelper
													.getSharedPreference("uid", "")
											+ "&sign="
											+ sharedPreferencesHelper.getSharedPreference("sign", "")
														.toString() + "&departid=" + departid;
										OkManager.getInstance().asyncJsonObjectByUrl(URLgetman,
												new OkManager.Fun4() {

													@Override
													public void onResponse(JSONObject jsonObject) {
														try {
															JSONArray ka = jsonObject.getJSONArray("data");
                                                            for(int j=0;j<ka.length();j++){
                                                            	man_list.add(ka.getJSONObject(j).getString("nick_name"));
                                                            	pho_list.add(ka.getJSONObject(j).getString("mobile"));

                                                            	id_list.add(ka.getJSONObject(j).getString("id"));
                                                            }
														} catch (JSONException e) {
															e.printStackTrace();
														}

													}
												});
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				});

		// The popup is built right away, before any response arrives. The ArrayAdapter wraps
		// man_list itself, so names appended later are in it when the popup is shown.
		listPopupWindowMan = new ListPopupWindow(this);
		listPopupWindowMan.setAdapter(new ArrayAdapter<String>(this,
				R.layout.item_list_belongprj, man_list));
		listPopupWindowMan.setAnchorView(lineman);
		listPopupWindowMan.setModal(true);
		final List<String> finalMan = man_list;
		final List<String> finalId = id_list;
		final List<String> finalPre = pho_list;
		listPopupWindowMan.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Diary.Out("获取部门renyuan " + String.valueOf(finalMan));
				lineman.setText(finalMan.get(position));
				mobile.setText(finalPre.get(position));
				// The clicked position indexes all three lists, giving the chosen user's name,
				// mobile and numeric id.
				man_id = Integer.parseInt(finalId.get(position).trim());
				listPopupWindowMan.dismiss();
			}
		});
	}
	// 在所有部门中按负责人id查找姓名
	private void getManname(){
		List<String> man_list = new ArrayList<String>();
		List<String> pho_list = new ArrayList<String>();
		// The department list is fetched synchronously with HttpFunction.HttpGet, so it must run
		// off the main thread. The per-department user lists are then fetched asynchronously.
		Thread thread = new Thread() {
			@Override
			public void run() {
				String URL = urldepart
						+ "?uid="
						+ sharedPreferencesHelper
								.getSharedPreference("uid", "") + "&sign="
						+ sharedPreferencesHelper.getSharedPreference(
								"sign", "").toString();
		HttpFunction function = new HttpFunction();
		String ret = function.HttpGet(URL);
		try {
			JSONObject json_depart = new JSONObject(ret);
			JSONArray ja = json_depart.getJSONArray("data");
			for(int i=0;i<ja.length();i++){
					String departid = ja.getJSONObject(i).getString("id");
					String URLgetman = urlgetman
							+ "?uid="
							+ sharedPreferencesHelper
									.getSharedPreference("uid", "")
							+ "&sign="
							+ sharedPreferencesHelper.getSharedPreference("sign", "")
										.toString() + "&departid=" + departid;
						OkManager.getInstance().asyncJsonObjectByUrl(URLgetman,
								new OkManager.Fun4() {

									@Override
									public void onResponse(JSONObject jsonObject) {
										try {
											JSONArray ka = jsonObject.getJSONArray("data");
                                            for(int j=0;j<ka.length();j++){
                                            	// Ids are compared as strings against the "line_man"
                                            	// extra. A match fills the name and sets man_id,
                                            	// which the edit save then sends.
                                            	if(ka.getJSONObject(j).getString("id").equals(getIntent().getStringExtra("line_man"))){
                                            		lineman.setText(ka.getJSONObject(j).getString("nick_name"));
                                            		man_id = Integer.parseInt(ka.getJSONObject(j).getString("id"));
                                            	}
                                            	
                                            }
										} catch (JSONException e) {
											e.printStackTrace();
										}

									}
								});
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} 
			}
		};
			thread.start();	
	}
	public void idequal() {
		// In add mode this extra may be absent, and the request is still sent with that value.
		String line_id = getIntent().getStringExtra("line_id");
				
		String URL = urlid
				+ "?uid="
				+ sharedPreferencesHelper
						.getSharedPreference("uid", "") + "&sign="
				+ sharedPreferencesHelper.getSharedPreference(
						"sign", "").toString()+"&lineid="
				+ line_id;
			
			// Stores the returned point array in jaid and sets the adapter's row count to its
			// length.
			OkManager.getInstance().asyncJsonObjectByUrl(URL,
					new OkManager.Fun4() {
				@Override
				public void onResponse(JSONObject jsonObject) {
					try {						
						jaid = jsonObject.getJSONArray("data");
						mAdapter.setCount(jaid.length());
						mUtil = new ListAdapterUtil();
						// Called after setCount, so it works from the updated row count.
						mUtil.setListViewHeightBasedOnChildren(listrouteimg);
						Diary.Out("jaid=" + jaid);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				});
	}
}
