/*
 * Adds or edits an inspection project, with the mode taken from the "tag" extra compared against
 * Project_Info's tags. On creation it also starts a chain of requests: getlinebyid lists the
 * project's routes, then getpointbyid runs once per route. Points with a hazard description are
 * collected into yh_id and yh_name and shown in the grid, where a tap opens Edit_Inspection_Point.
 * The switch's tag, "1" when unchecked and "0" when checked, is sent as prjhasdange and also
 * decides whether the grid is shown. Saving sends an editproject request: adding closes at once
 * with result 0, while editing waits for "ret" "000000" and then closes with result 1.
 */
package com.jaldanor.inspect.ForthLevel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldanor.inspect.Adapter.AdapterYH;
import com.jaldanor.inspect.Adapter.GridView_Checkbox;
import com.jaldanor.inspect.R;
import com.jaldanor.inspect.ThirdLevel.Inspection_Route;
import com.jaldanor.inspect.ThirdLevel.Project_Info;
import com.jaldanor.inspect.Util.Diary;
import com.jaldanor.inspect.Util.MyGridView;
import com.jaldanor.inspect.Util.OkManager;
import com.jaldanor.inspect.Util.SharedPreferencesHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Edit_Inspcetion_Project extends Activity {
	private ImageView back;
	private TextView save;
	private CheckedTextView wiperSwitch;
	private EditText editprojectName, edit_remarks;
	private JSONObject json_danger;
	AlertDialog dialog;
	Button btn_sure, btn_deny;
	private EditText input_edt_name, input_edt_des;
	private static JSONArray js;
	private SharedPreferencesHelper sharedPreferencesHelper;
	private String url = "https://xcapi.buildsafe.cn/Ctlapi/editproject";
	private String url1 = "https://xcapi.buildsafe.cn/Ctlapi/getprojectbyid";
	String urlline = "https://xcapi.buildsafe.cn/Ctlapi/getlinebyid";
	private String urlpnt = "https://xcapi.buildsafe.cn/Ctlapi/getpointbyid";
	RelativeLayout item_ins_route;
	private MyGridView gridView_check;
	private String dangerid = null;
	private String resid = null;
	private String danger_name;
	private String danger_desc;
	private boolean isShowDelete = false;
	private ImageView add_danger;
	ImageView delete = null;
	private JSONObject obj;
	private GridView_Checkbox madapter;
	private String getTag;
	String prj_id;

	/**
	 * These are parallel lists, so yh_id.get(i) is the point id for the name at yh_name.get(i);
	 * both grow with every route's reply and are not cleared anywhere here.
	 */
	ArrayList<String> yh_id = null;
	ArrayList<String> yh_name = null;
	// 需要将隐患点的传递过来的值
	public static String yhgetin = "yhgetin";
	AdapterYH yhAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.edit_inspectproject);
		bindView();
		sharedPreferencesHelper = new SharedPreferencesHelper(this, "dzh");
		yh_id = new ArrayList<String>();
		yh_name = new ArrayList<String>();
		yhAdapter = new AdapterYH(this);
		prj_id = getIntent().getStringExtra("prjid");
		getTag = getIntent().getStringExtra("tag");
		// Runs after prj_id is read, because every request it makes carries that id.
		getyhpnt();
		// In edit mode prj_isyh sets the switch: "1" gives unchecked, tag "1" and a hidden grid,
		// while "0" gives checked, tag "0" and a visible grid; any other value leaves the layout
		// defaults.
		if (getTag.equals(Project_Info.EditTag)) {
			editprojectName.setText(getIntent().getStringExtra("prj_name"));
			edit_remarks.setText(getIntent().getStringExtra("prj_desc"));
			String ischecked = getIntent().getStringExtra("prj_isyh");
			if (ischecked.equals("1")) {
				wiperSwitch.setChecked(false);
				wiperSwitch.setTag("1");
				gridView_check.setVisibility(View.GONE);
			} else if (ischecked.equals("0")) {
				wiperSwitch.setChecked(true);
				wiperSwitch.setTag("0");
				gridView_check.setVisibility(View.VISIBLE);
			}
		}
		// A new project starts unchecked with tag "1" and hides the row that would open
		// Inspection_Route for this project.
		if (getTag.equals(Project_Info.AddTag)) {
			wiperSwitch.setChecked(false);
			wiperSwitch.setTag("1");
			item_ins_route.setVisibility(View.GONE);
		}
		wiperSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Follows the same inverse rule as on entry: the tap flips the check, sets the
				// opposite tag and shows the grid only while the switch is checked.
				if (wiperSwitch.isChecked()) {
					wiperSwitch.setChecked(false);
					wiperSwitch.setTag("1");
					gridView_check.setVisibility(View.GONE);
				} else {
					wiperSwitch.setTag("0");
					wiperSwitch.setChecked(true);
					gridView_check.setVisibility(View.VISIBLE);
				}
			}
		});
		item_ins_route.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Edit_Inspcetion_Project.this,
						Inspection_Route.class);
				intent.putExtra("prj_id",
						getIntent().getStringExtra("prjid"));
				intent.putExtra("prj_name",
						getIntent().getStringExtra("prj_name"));
				startActivity(intent);
			}
		});
		save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (editprojectName.getText().length() != 0) {
					if (getTag.equals(Project_Info.AddTag)) {
						// 添加和编辑项目都带上公司的id
						final String URL = url
								+ "?uid="
								+ sharedPreferencesHelper.getSharedPreference(
										"uid", "").toString().trim()
								+ "&sign="
								+ sharedPreferencesHelper.getSharedPreference(
										"sign", "").toString()
								+ "&prjname="
								+ Uri.encode(editprojectName.getText().toString())
								+ "&prjdesc="
								+ Uri.encode(edit_remarks.getText().toString())
								+ "&prjhasdange="
								+ wiperSwitch.getTag()
								+ "&prjcompany="
								+ sharedPreferencesHelper.getSharedPreference(
										"compid", "") + "&prjman="
								+ sharedPreferencesHelper.getSharedPreference(
										"uid", "").toString();
						OkManager.getInstance().asyncJsonObjectByUrl(URL,
								new OkManager.Fun4() {

									@Override
									public void onResponse(
											JSONObject jsonObject) {
										Diary.Out("添加项目信息=" + jsonObject);

									}
								});
						// The add path sets result 0 and finishes right after queuing the request,
						// without waiting for the reply.
						Intent intent = new Intent("refresh");
						setResult(0, intent);
						Edit_Inspcetion_Project.this.finish();

					} else if (getTag.equals(Project_Info.EditTag)) {
						// Differs from the add request only by carrying prjid from the launching
						// intent.
						final String URL = url
								+ "?uid="
								+ sharedPreferencesHelper.getSharedPreference(
										"uid", "").toString().trim()
								+ "&sign="
								+ sharedPreferencesHelper.getSharedPreference(
										"sign", "").toString() + "&prjid=" + prj_id
								+ "&prjname="
								+ Uri.encode(editprojectName.getText().toString())
								+ "&prjdesc="
								+ Uri.encode(edit_remarks.getText().toString())
								+ "&prjhasdange=" + wiperSwitch.getTag()
								+ "&prjcompany="
								+ sharedPreferencesHelper.getSharedPreference(
										"compid", "")
								+ "&prjman="
								+ sharedPreferencesHelper.getSharedPreference(
										"uid", "").toString().trim();
						OkManager.getInstance().asyncJsonObjectByUrl(URL,
								new OkManager.Fun4() {

									@Override
									public void onResponse(
											JSONObject jsonObject) {
										Diary.Out("编辑项目信息=" + jsonObject);
										// A reply whose "ret" is not "000000" shows a toast and
										// keeps the screen open so the user can save again.
										if (!jsonObject.optString("ret").equals("000000")) {
											Toast.makeText(getApplicationContext(), "保存失败",
													Toast.LENGTH_SHORT).show();
											return;
										}
										Intent intent = new Intent("refresh");
										setResult(1, intent);
										Edit_Inspcetion_Project.this.finish();
									}
								});
					}
				} else {
					Toast.makeText(getApplicationContext(), "请先编辑项目名称后再保存",
							Toast.LENGTH_SHORT).show();
				}

			}
		});
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Edit_Inspcetion_Project.this.finish();
			}
		});
	}

	/**
	 * Fetches hazard points in two stages. The first reply's "data" array yields one route id per
	 * entry, and each id then triggers its own getpointbyid request. The adapter is set again
	 * after each of those replies with everything collected so far, so the grid order follows the
	 * order in which replies are handled. For example, two routes with 1 and 2 hazard points leave
	 * 3 grid entries once both replies have been handled.
	 */
	private void getyhpnt() {
		// 首先获取线路的id
		String URLline = urlline + "?uid="
				+ sharedPreferencesHelper.getSharedPreference("uid", "")
						.toString().trim()
				+ "&sign="
				+ sharedPreferencesHelper.getSharedPreference("sign", "")
						.toString()
				+ "&prjid=" + prj_id;
		OkManager.getInstance().asyncJsonObjectByUrl(URLline,
				new OkManager.Fun4() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						JSONArray ja = new JSONArray();
						ArrayList<String> linidlist = new ArrayList<String>();
						try {
							// A missing "data" array, or any entry without "id", throws before the
							// second loop starts, so no point requests are sent.
							ja = jsonObject.getJSONArray("data");

							for (int i = 0; i < ja.length(); i++) {
								String lineid = ja.getJSONObject(i).getString(
										"id");
								linidlist.add(lineid);
							}
							for (int j = 0; j < linidlist.size(); j++) {
								// 找到线路的id了，根据线路的id去找点
								String URLpnt = urlpnt
										+ "?uid="
										+ sharedPreferencesHelper
												.getSharedPreference("uid", "")
												.toString().trim() + "&sign="
										+ sharedPreferencesHelper
												.getSharedPreference("sign", "")
												.toString()
										+ "&lineid=" + linidlist.get(j);
								OkManager.getInstance().asyncJsonObjectByUrl(
										URLpnt, new OkManager.Fun4() {

											@Override
											public void onResponse(
													JSONObject jsonObject) {
												JSONArray ja = new JSONArray();
												try {
													ja = jsonObject
															.getJSONArray("data");

													// A point is kept only when pnt_yh_desc is not the
													// text "null", which is what getString returns for a
													// JSON null; points without a hazard description are
													// skipped.
													for (int i = 0; i < ja
															.length(); i++) {
														// 过滤掉所有不含隐患点的
														if (!ja.getJSONObject(i)
																.getString(
																		"pnt_yh_desc")
																.equals("null")) {
															String yh_pntid = ja
																	.getJSONObject(
																			i)
																	.getString(
																			"id");

															yh_id.add(yh_pntid);
															String yh_pntname = ja
																	.getJSONObject(
																			i)
																	.getString(
																			"pnt_name");
															yh_name.add(yh_pntname);
														}
													}
													// 在这里写list
													yhAdapter.setDanger(yh_name,
															yh_id);
													// The grid is bound again after each route's reply,
													// so it always shows the combined lists.
													gridView_check
															.setAdapter(yhAdapter);// 隐患数据绑定

													gridView_check
															.setOnItemClickListener(new AdapterView.OnItemClickListener() {
																@Override
																public void onItemClick(
																		AdapterView<?> arg0,
																		View arg1,
																		int position,
																		long arg3) {
																	// 需要跳转到隐患点编辑
																	Intent intent = new Intent(
																			Edit_Inspcetion_Project.this,
																			Edit_Inspection_Point.class);
																	// position indexes yh_id directly, which relies on
																	// the adapter showing items in the order they were
																	// added.
																	intent.putExtra(
																			"pnt_id",
																			yh_id.get(position));
																	intent.putExtra(
																			"tag",
																			yhgetin);
																	startActivity(intent);
																}
															});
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

	}

	private void bindView() {
		back = (ImageView) findViewById(R.id.back);
		wiperSwitch = (CheckedTextView) findViewById(R.id.wiperSwitch1);
		save = (TextView) findViewById(R.id.save);
		editprojectName = (EditText) findViewById(R.id.edit_project_name);
		edit_remarks = (EditText) findViewById(R.id.edit_remarks);
		gridView_check = (MyGridView) findViewById(R.id.gridView_check);
		item_ins_route = (RelativeLayout) findViewById(R.id.item_ins_route);
	}
}
