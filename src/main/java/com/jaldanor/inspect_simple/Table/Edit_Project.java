/*
 * Runs the screen for creating or editing an inspection project and the project's list of hazard
 * points, choosing its behaviour from the "tag" extra compared against Project_Info.AddTag or
 * Project_Info.EditTag. Project name, description and a has-hazards flag are sent to the project
 * edit endpoint, and hazard points are added, edited or deleted through a separate endpoint and
 * reloaded by getDanger into the grid adapter. In edit mode the project id comes from the "prjid"
 * extra; in add mode it is the resid returned by the first create request, so every hazard request
 * and reload depends on resid being set. Each hazard dialog is rebuilt by showDialog, so its
 * button listeners are attached right after each call. Save closes the screen only when the
 * response's ret is "000000".
 */
package com.jaldanor.inspect_simple.Table;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldanor.inspect.R;
import com.jaldanor.inspect_simple.Adapter.GridView_Checkbox;
import com.jaldanor.inspect_simple.Utils.Diary;
import com.jaldanor.inspect.Util.MyGridView;
import com.jaldanor.inspect.Util.OkManager;
import com.jaldanor.inspect.Util.SharedPreferencesHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class Edit_Project extends Activity {

	private ImageView back;
	private GridView_Checkbox madapter;
	private ImageView add_danger;
	private EditText editprojectName, edit_remarks;
	private TextView save;
	private CheckedTextView wiperSwitch;
	AlertDialog dialog;
	Button btn_deny, btn_sure;
	/**
	 * Mode of the screen, read from the "tag" extra and compared with Project_Info.EditTag or
	 * Project_Info.AddTag throughout; a missing extra makes the first equals call in onCreate
	 * throw.
	 */
	private String getTag;
	private String url = "https://api.inspect.example/Ctlapi/editproject";
	private String urlprj = "https://api.inspect.example/Ctlapi/getprojectbyid";
	private String urleditdanger = "https://api.inspect.example/Ctlapi/editdange";
	private String urlgetdanger = "https://api.inspect.example/Ctlapi/getdangebyid";
	/**
	 * Id of the hazard point last tapped, copied from js at the tapped position and sent as
	 * dangeid on edit or delete.
	 */
	private String dangerid = null;
	/**
	 * Project id returned by the create request in add mode; while null the project is not yet
	 * created, which decides whether add mode creates or updates the project.
	 */
	private String resid = null;
	/**
	 * Static "data" array from the latest non-"000002" getDanger response; grid positions index
	 * into it, so it keeps its old contents when a reload reports "000002".
	 */
	private static JSONArray js;
	/**
	 * True while the grid is in delete mode, where tapping an item deletes it instead of opening
	 * the edit dialog; every change is pushed to the adapter with setIsShowDelete.
	 */
	private boolean isShowDelete = false;
	private SharedPreferencesHelper sharedPreferencesHelper;
	/**
	 * Project id from the "prjid" extra, used for all requests in edit mode.
	 */
	String prj_id;
	private String danger_name, danger_desc;
	private MyGridView gridView_check;
	RelativeLayout  relay2,item_ins_route;

	ImageView delete = null;
	/**
	 * Last raw response kept from getDanger or a delete, passed whole to the adapter so it can
	 * read more than the "data" array.
	 */
	private JSONObject obj,json_danger;
	private EditText input_edt_name, input_edt_des;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature( Window.FEATURE_NO_TITLE);
		setContentView(R.layout.simpleedit_project);

	
		bindView();
		// relay2 stays hidden in every mode; the grid and add button stay hidden until the switch
		// says the project has hazards.
		relay2.setVisibility(View.GONE);
		gridView_check.setVisibility(View.GONE);
		add_danger.setVisibility(View.GONE);
			
		sharedPreferencesHelper = new SharedPreferencesHelper(this, "dzh");
		// Read before any request because edit-mode calls, including getDanger below, send it as
		// prjid.
		prj_id = getIntent().getStringExtra("prjid");

		getTag = getIntent().getStringExtra("tag");
		// 获取从列表页面传过来的值添加到编辑框
		if (getTag.equals(Project_Info.EditTag)) {
			editprojectName.setText(getIntent().getStringExtra("prj_name"));
			edit_remarks.setText(getIntent().getStringExtra("prj_desc"));
			// The flag uses "1" for no hazards and "0" for hazards, and the same string is kept as
			// the switch tag so save can send it as prjhasdange; any other value leaves the switch
			// untouched.
			String ischecked = getIntent().getStringExtra("prj_isyh");
			if (ischecked.equals("1")) {// 该项目无隐患点，如果有隐患点则为"0"
				wiperSwitch.setChecked(false);
				wiperSwitch.setTag("1");
			} else if (ischecked.equals("0")) {// 该项目有隐患点
				wiperSwitch.setChecked(true);
				wiperSwitch.setTag("0");
			}
			// Only a project already marked as having hazards loads its list at start and shows
			// the grid and the add button.
			if (ischecked.equals("0")) {
				getDanger();
				gridView_check.setVisibility(View.VISIBLE);
				add_danger.setVisibility(View.VISIBLE);
			}
		}
		
		// A new project starts without hazards and without the route entry, since the route screen
		// needs a saved project id.
		if(getTag.equals(Project_Info.AddTag)){
			wiperSwitch.setChecked(false);
			wiperSwitch.setTag("1");
			item_ins_route.setVisibility(View.GONE);
		}

		// 增加隐患点
		add_danger.setOnClickListener(new OnClickListener() {

			// The add button opens the hazard dialog, but in add mode it first needs a project on
			// the server, so with no resid and a non-empty name it creates the project before the
			// dialog appears.
			@Override
			public void onClick(View v) {
				// Leaves delete mode so the grid shows normal items while a hazard is being added.
				isShowDelete = false;
				madapter.setIsShowDelete(isShowDelete);

				// Edit mode already has prj_id, so the dialog opens straight away and the new
				// hazard is sent with that id.
				if (getTag.equals(Project_Info.EditTag)) {
					showDialog();
					btn_sure.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Only the hazard name is required; an empty description is still
							// sent, encoded as an empty value.
							if (input_edt_name.getText().toString().length() != 0) {
								String URL = urleditdanger + "?uid="
										+ sharedPreferencesHelper.getSharedPreference("uid", "") + "&sign="
										+ sharedPreferencesHelper.getSharedPreference("sign", "").toString() + "&prjid="
										+ prj_id + "&dangename=" + encodeParam(input_edt_name.getText().toString()) + "&dangedesc="
										+ encodeParam(input_edt_des.getText().toString());
								OkManager.getInstance().asyncJsonObjectByUrl(URL, new OkManager.Fun4() {

									@Override
									public void onResponse(JSONObject jsonObject) {
										Diary.Out("添加&编辑项目中存在的隐患点信息=" + jsonObject);

										getDanger();

									}

								});
								// Adding a hazard marks the project as having hazards, so a later
								// save sends prjhasdange=0 even if the user never touched the
								// switch.
								wiperSwitch.setChecked(true);// 有隐患点则为"0"
								wiperSwitch.setTag("0");

								dialog.cancel();
							} else {
								Toast.makeText(getApplicationContext(), "隐患点名称不能为空", Toast.LENGTH_SHORT).show();
							}

						}
					});
					btn_deny.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.cancel();
						}
					});
				} else if (getTag.equals(Project_Info.AddTag)) {

					// A non-null resid means the project was already created on this screen, so
					// the hazard is attached to resid without another create request.
					if (resid != null) {
						// With an empty project name this branch does nothing and shows no
						// message.
						if (editprojectName.getText().toString().length() == 0) {
						} else {

							showDialog();
							btn_sure.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									if (input_edt_name.getText().toString().length() != 0) {
										String URL = urleditdanger + "?uid="
												+ sharedPreferencesHelper.getSharedPreference("uid", "") + "&sign="
												+ sharedPreferencesHelper.getSharedPreference("sign", "").toString()
												+ "&prjid=" + resid + "&dangename="
												+ encodeParam(input_edt_name.getText().toString()) + "&dangedesc="
												+ encodeParam(input_edt_des.getText().toString());
										OkManager.getInstance().asyncJsonObjectByUrl(URL, new OkManager.Fun4() {

											@Override
											public void onResponse(JSONObject jsonObject) {
												Diary.Out("添加&编辑项目中存在的隐患点信息=" + jsonObject);

												getDanger();

											}

										});
										wiperSwitch.setChecked(true);// 有隐患点则为"0"
										wiperSwitch.setTag("0");
										dialog.cancel();
									} else {
										Toast.makeText(getApplicationContext(), "隐患点名称不能为空", Toast.LENGTH_SHORT)
												.show();
									}

								}
							});
							btn_deny.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									dialog.cancel();
								}
							});
						}
					} else if (resid == null) {

						// Creating a project with an empty name is refused; the user is told to
						// finish the project name first.
						if (editprojectName.getText().toString().length() == 0) {
							Toast.makeText(getApplicationContext(), "确认项目名称编辑完成后才可编辑隐患点", Toast.LENGTH_SHORT).show();
						} else {
							// 先创建项目，再添加隐患点
							String URL = url + "?uid="
									+ sharedPreferencesHelper.getSharedPreference("uid", "").toString().trim() + "&sign="
									+ sharedPreferencesHelper.getSharedPreference("sign", "").toString() + "&prjname="
									+ encodeParam(editprojectName.getText().toString()) + "&prjdesc="
									+ encodeParam(edit_remarks.getText().toString()) + "&prjhasdange=" + wiperSwitch.getTag() + "&prjcompany=123" +
									"&prjman="
									+ sharedPreferencesHelper.getSharedPreference("uid", "").toString(); // 从uid获得
							// The create request sends no prjid; its response supplies the new id
							// as "resid", which every later add-mode hazard request and save reads
							// from the field.
							OkManager.getInstance().asyncJsonObjectByUrl(URL, new OkManager.Fun4() {

								@Override
								public void onResponse(JSONObject jsonObject) {
									Diary.Out("添加项目信息="+jsonObject);

									try {
										// If the response has no "resid" the exception is printed
										// and resid stays null, so the next add or save will send
										// another create request.
										resid = jsonObject.getString("resid");
										Diary.Out("resid="+resid);
									} catch (JSONException e2) {
										e2.printStackTrace();
									}

									// The "refresh" result with code 0 is set as soon as the
									// project exists, so the list screen is told to reload even if
									// the user leaves without saving.
									Intent intent = new Intent("refresh");
									setResult(0, intent);

								}
							});
							// The dialog is shown right after the create request is sent; the
							// confirm handler reads resid only when tapped, using whatever value
							// the field holds at that moment.
							showDialog();
							// 编辑隐患点
							btn_sure.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									if (input_edt_name.getText().toString().length() != 0) {
										String URL = urleditdanger + "?uid="
												+ sharedPreferencesHelper.getSharedPreference("uid", "") + "&sign="
												+ sharedPreferencesHelper.getSharedPreference("sign", "").toString()
												+ "&prjid=" + resid + "&dangename="
												+ encodeParam(input_edt_name.getText().toString()) + "&dangedesc="
												+ encodeParam(input_edt_des.getText().toString());
										OkManager.getInstance().asyncJsonObjectByUrl(URL, new OkManager.Fun4() {

											@Override
											public void onResponse(JSONObject jsonObject) {
												Diary.Out("添加&编辑项目中存在的隐患点信息=" + jsonObject);
												getDanger();
											}

										});
										// toggleSoftInput with SHOW_FORCED flips the keyboard,
										// hiding it when it is shown as the dialog closes.
										HideSoftKeyBoardDialog(Edit_Project.this);

										wiperSwitch.setChecked(true);// 有隐患点则为"0"
										wiperSwitch.setTag("0");

										dialog.cancel();
									} else {
										Toast.makeText(getApplicationContext(), "隐患点名称不能为空", Toast.LENGTH_SHORT)
												.show();
									}

								}
							});
							btn_deny.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									HideSoftKeyBoardDialog(Edit_Project.this);

									dialog.cancel();
								}
							});
						}
					}
				}
			}
		});

		// 是否含隐患点

		wiperSwitch.setOnClickListener(new OnClickListener() {

			// Clicking flips the switch by hand, since CheckedTextView does not toggle itself, and
			// keeps the tag in step: checked with tag "0" shows the hazard grid, unchecked with
			// tag "1" hides it.
			@Override
			public void onClick(View v) {
				// Unchecking only hides the grid; existing hazard points are not deleted, and the
				// flag is sent on the next save.
				if (wiperSwitch.isChecked()) {
					wiperSwitch.setChecked(false);// 该项目有无隐患点，默认没有隐患点，如果有隐患点则为"0"
					wiperSwitch.setTag("1");
					gridView_check.setVisibility(View.GONE);
					add_danger.setVisibility(View.GONE);
				} else {
					wiperSwitch.setTag("0");
					wiperSwitch.setChecked(true);// 有，则为"0"
					// Only edit mode reloads at once because add mode may still have no resid to
					// query with.
					if (getTag.equals(Project_Info.EditTag)) {
						getDanger();
					}
					gridView_check.setVisibility(View.VISIBLE);
					add_danger.setVisibility(View.VISIBLE);

				}
			}
		});

		// 隐患点
		madapter = new GridView_Checkbox(Edit_Project.this);
		// The adapter is set here before any getDanger response can arrive and call setDanger on
		// it.
		gridView_check.setAdapter(madapter);

		// 长按删除隐患点

		gridView_check.setOnItemLongClickListener(new OnItemLongClickListener() {

			// A long press toggles delete mode; entering it also registers a touch listener for
			// empty grid space and replaces the item click listener set below, so from then on
			// taps go to the handler here.
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Each pass overwrites delete, so the loop leaves it holding the last child's
				// delete icon; getChildAt counts only visible children.
				for (int i = 0; i < js.length(); i++) {
					delete = (ImageView) gridView_check.getChildAt(i).findViewById(R.id.delete);
				}
				// Leaving delete mode needs only the flag change, which the adapter receives at
				// the end of this handler.
				if (isShowDelete) {
					isShowDelete = false;
				} else {
					isShowDelete = true;
					madapter.setIsShowDelete(isShowDelete);
					
					//空白处状态改变
					gridView_check.setOnTouchInvalidPositionListener(new MyGridView.OnTouchInvalidPositionListener()
					{

						// A touch on empty grid space turns delete mode off; returning false
						// leaves the event to the grid.
						@Override
						public boolean onTouchInvalidPosition(int motionEvent)
						{
							isShowDelete=false;
							madapter.setIsShowDelete(isShowDelete);
							return false;
						}
					});

					//点击删除图标触发事件
					gridView_check.setOnItemClickListener(new OnItemClickListener() {

						// Tapping an item in delete mode deletes it; outside delete mode it opens
						// the same edit dialog as the first item click listener, since that
						// listener is no longer attached.
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
							if (isShowDelete) {
								try {
									// The id is taken from js at the tapped position, so js must
									// match the grid order; on failure dangerid keeps its previous
									// value.
									dangerid=js.getJSONObject(position).getString("id");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								// Delete uses the hazard endpoint with dangeid and del=1 and no
								// project id or name.
								String URL = urleditdanger + "?uid="
										+ sharedPreferencesHelper.getSharedPreference("uid", "") + "&sign="
										+ sharedPreferencesHelper.getSharedPreference("sign", "").toString()
										+ "&dangeid=" + dangerid + "&del=" + "1";

								OkManager.getInstance().asyncJsonObjectByUrl(URL, new OkManager.Fun4() {

									@Override
									public void onResponse(JSONObject jsonObject) {
										obj = jsonObject;
										Diary.Out("删除隐患点=" + jsonObject);
										// The list is reloaded 200 ms after the delete response
										// arrives, through a Handler created inside the callback.
										new Handler().postDelayed(new Runnable() {
											@Override
											public void run() {
												getDanger();

											}
										}, 200);

									}
								});

							} else if (!isShowDelete) {

								// 编辑隐患点
								if (getTag.equals(Project_Info.EditTag)) {
									// Name and description are cached so the rebuilt dialog can
									// show the current values for editing.
									try {
										dangerid=js.getJSONObject(position).getString("id");
										danger_name=js.getJSONObject(position).getString("yh_name");
										danger_desc=js.getJSONObject(position).getString("yh_desc");
										Diary.Out("js="+dangerid);
									} catch (JSONException e1) {
										e1.printStackTrace();
									}

									showDialog();// 点击编辑隐患点时的弹框

									input_edt_name.setText(danger_name);
									input_edt_des.setText(danger_desc);
									// An edit sends dangeid together with prj_id; the add button
									// sends the same request without dangeid.
									btn_sure.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {

											if (input_edt_name.getText().toString().length() != 0) {
												String URL = urleditdanger + "?uid="
														+ sharedPreferencesHelper.getSharedPreference("uid", "") + "&sign="
														+ sharedPreferencesHelper
																.getSharedPreference("sign", "").toString()
														+ "&dangeid=" + dangerid
														+ "&prjid=" + prj_id + "&dangename="
														+ encodeParam(input_edt_name.getText().toString()) + "&dangedesc="
														+ encodeParam(input_edt_des.getText().toString());
												
												OkManager.getInstance().asyncJsonObjectByUrl(URL,
														new OkManager.Fun4() {

															@Override
															public void onResponse(JSONObject jsonObject) {
																Diary.Out("添加&编辑项目中存在的隐患点信息=" + jsonObject);
																getDanger();

															}

														});
												wiperSwitch.setChecked(true);// 有隐患点则为"0"
												wiperSwitch.setTag("0");

												dialog.cancel();
											} else {
												Toast.makeText(getApplicationContext(), "隐患点名称不能为空", Toast.LENGTH_SHORT)
														.show();
											}

										}
									});
									btn_deny.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											dialog.cancel();
										}
									});

								} else if (getTag.equals(Project_Info.AddTag)) {
									
									try {
										dangerid=js.getJSONObject(position).getString("id");
										danger_name=js.getJSONObject(position).getString("yh_name");
										danger_desc=js.getJSONObject(position).getString("yh_desc");
										Diary.Out("js="+dangerid);
									} catch (JSONException e1) {
										e1.printStackTrace();
									}

									showDialog();// 点击编辑隐患点时的弹框

									input_edt_name.setText(danger_name);
									input_edt_des.setText(danger_desc);
									btn_sure.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											if (input_edt_name.getText().toString().length() != 0) {
												String URL = urleditdanger + "?uid="
														+ sharedPreferencesHelper.getSharedPreference("uid", "")
														+ "&sign="
														+ sharedPreferencesHelper.getSharedPreference("sign", "")
																.toString()
														+ "&dangeid=" + dangerid
														+ "&prjid=" + resid + "&dangename="
														+ encodeParam(input_edt_name.getText().toString()) + "&dangedesc="
														+ encodeParam(input_edt_des.getText().toString());
												OkManager.getInstance().asyncJsonObjectByUrl(URL,
														new OkManager.Fun4() {

															@Override
															public void onResponse(JSONObject jsonObject) {
																Diary.Out("添加&编辑项目中存在的隐患点信息=" + jsonObject);

																getDanger();

															}

														});
												wiperSwitch.setChecked(true);// 有隐患点则为"0"
												wiperSwitch.setTag("0");

												dialog.cancel();
											} else {
												Toast.makeText(getApplicationContext(), "隐患点名称不能为空", Toast.LENGTH_SHORT)
														.show();
											}

										}
									});
									btn_deny.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											dialog.cancel();
										}
									});
								}

								// Marks the tapped item as selected in the adapter after the
								// dialog is set up, in either mode.
								madapter.setSeclection(position);
							}
						}
					});
				}
				// Pushes the final flag to the adapter on both paths; returning true stops a
				// normal click from also firing after the long press.
				madapter.setIsShowDelete(isShowDelete);
				return true;
			}
		});
	
		// Default tap handler, in use until the first long press replaces it: it opens the edit
		// dialog filled from js at the tapped position.
		gridView_check.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				
				// 编辑隐患点
				if (getTag.equals(Project_Info.EditTag)) {
					
					// If js has no entry at this position the exception is printed and the dialog
					// opens with the previous hazard's values.
					try {
						dangerid=js.getJSONObject(position).getString("id");
						danger_name=js.getJSONObject(position).getString("yh_name");
						danger_desc=js.getJSONObject(position).getString("yh_desc");
						Diary.Out("js="+dangerid);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}

					showDialog();// 点击编辑隐患点时的弹框

					input_edt_name.setText(danger_name);
					input_edt_des.setText(danger_desc);
					btn_sure.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (input_edt_name.getText().toString().length() != 0) {
								// Same edit request as in delete mode's handler, using prj_id
								// because this is the edit-mode branch.
								String URL = urleditdanger + "?uid="
										+ sharedPreferencesHelper.getSharedPreference("uid", "") + "&sign="
										+ sharedPreferencesHelper.getSharedPreference("sign", "").toString()
										+ "&dangeid=" + dangerid
										+ "&prjid=" + prj_id + "&dangename=" + encodeParam(input_edt_name.getText().toString())
										+ "&dangedesc=" + encodeParam(input_edt_des.getText().toString());
								
								OkManager.getInstance().asyncJsonObjectByUrl(URL, new OkManager.Fun4() {

									@Override
									public void onResponse(JSONObject jsonObject) {
										Diary.Out("添加&编辑项目中存在的隐患点信息=" + jsonObject);
										getDanger();

									}

								});
								wiperSwitch.setChecked(true);// 有隐患点则为"0"
								wiperSwitch.setTag("0");

								dialog.cancel();
							} else {
								Toast.makeText(getApplicationContext(), "隐患点名称不能为空", Toast.LENGTH_SHORT).show();
							}

						}
					});
					btn_deny.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.cancel();
						}
					});

				} else if (getTag.equals(Project_Info.AddTag)) {
					
					// Add mode reads the same js fields, but the update below goes to resid
					// instead of prj_id.
					try {
						dangerid=js.getJSONObject(position).getString("id");
						danger_name=js.getJSONObject(position).getString("yh_name");
						danger_desc=js.getJSONObject(position).getString("yh_desc");
						Diary.Out("js="+dangerid);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}

					showDialog();// 点击编辑隐患点时的弹框

					input_edt_name.setText(danger_name);
					input_edt_des.setText(danger_desc);
					btn_sure.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (input_edt_name.getText().toString().length() != 0) {
								// resid is used here, so editing a hazard in add mode needs the
								// create request to have returned an id.
								String URL = urleditdanger + "?uid="
										+ sharedPreferencesHelper.getSharedPreference("uid", "") + "&sign="
										+ sharedPreferencesHelper.getSharedPreference("sign", "").toString()
										+ "&dangeid=" + dangerid
										+ "&prjid=" + resid + "&dangename=" + encodeParam(input_edt_name.getText().toString())
										+ "&dangedesc=" + encodeParam(input_edt_des.getText().toString());
								OkManager.getInstance().asyncJsonObjectByUrl(URL, new OkManager.Fun4() {

									@Override
									public void onResponse(JSONObject jsonObject) {
										Diary.Out("添加&编辑项目中存在的隐患点信息=" + jsonObject);

										getDanger();

									}

								});
								wiperSwitch.setChecked(true);// 有隐患点则为"0"
								wiperSwitch.setTag("0");

								dialog.cancel();
							} else {
								Toast.makeText(getApplicationContext(), "隐患点名称不能为空", Toast.LENGTH_SHORT).show();
							}

						}
					});
					btn_deny.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.cancel();
						}
					});
				}
			
				// Runs after either branch, so the tapped item is marked selected even if the
				// dialog was not filled.
				madapter.setSeclection(position);
			}
		});
		
		// 进入巡检路线页面
		item_ins_route.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The route screen gets the id and name from the launch intent, not the edited
				// fields, so an unsaved new name is not passed on.
				Intent intent=new Intent(Edit_Project.this,Inspection_Route.class);
				intent.putExtra("prj_id",getIntent().getStringExtra("prjid") );//获得项目id
				intent.putExtra("prj_name", getIntent().getStringExtra("prj_name"));//获得项目名称
				startActivity(intent);
			}
		});
		
		
		// Save is the only path that closes the screen after a successful request; a failed one
		// shows the server's msg, or a fallback text, and keeps the screen open.
		save.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// save
				if (editprojectName.getText().length() == 0) {
					Toast.makeText(getApplicationContext(), "请先编辑项目名称后再保存", Toast.LENGTH_SHORT).show();
				} else {
					// In add mode the request depends on whether the add button already created
					// the project: with resid it updates that project, without it it creates a new
					// one.
					if (getTag.equals(Project_Info.AddTag)) {

						if (resid!=null) {
							
							// Sends prjid=resid so the server updates the project created earlier
							// instead of making a second one.
							String URL = url + "?uid="
									+ sharedPreferencesHelper.getSharedPreference("uid", "").toString().trim() + "&sign="
									+ sharedPreferencesHelper.getSharedPreference("sign", "").toString() + "&prjid="
									+ resid + "&prjname=" + encodeParam(editprojectName.getText().toString())
									+ "&prjdesc=" + encodeParam(edit_remarks.getText().toString()) + "&prjhasdange="
									+ wiperSwitch.getTag() + "&prjcompany=123" +
									"&prjman="
									+ sharedPreferencesHelper.getSharedPreference("uid", "").toString(); // 从uid获得
							OkManager.getInstance().asyncJsonObjectByUrl(URL, new OkManager.Fun4() {

								@Override
								public void onResponse(JSONObject jsonObject) {
									Diary.Out("添加项目信息=" + jsonObject);
									if (jsonObject.optString("ret").equals("000000")) {// 保存成功后才返回并关闭本页
										Intent intent = new Intent("refresh");
										setResult(0, intent);
										Edit_Project.this.finish();
									} else {
										Toast.makeText(getApplicationContext(), jsonObject.optString("msg", "保存失败"), Toast.LENGTH_SHORT).show();
									}
								}
							});
						}
						if (resid==null) {
							// A project saved straight away has had no hazards added through this
							// screen, so the flag is forced to "1" before the request.
							wiperSwitch.setChecked(false);// 该项目可能没有隐患点，创建项目默认无隐患点,该项目有无隐患点，默认没有隐患点，如果有隐患点则为"0"
							wiperSwitch.setTag("1");

							String URL = url + "?uid="
									+ sharedPreferencesHelper.getSharedPreference("uid", "").toString().trim() + "&sign="
									+ sharedPreferencesHelper.getSharedPreference("sign", "").toString() + "&prjname="
									+ encodeParam(editprojectName.getText().toString()) + "&prjdesc="
									+ encodeParam(edit_remarks.getText().toString()) + "&prjhasdange=" + wiperSwitch.getTag() // 默认没有隐患点
									+ "&prjcompany=123" +
									"&prjman="
									+ sharedPreferencesHelper.getSharedPreference("uid", "").toString(); // 从uid获得
							OkManager.getInstance().asyncJsonObjectByUrl(URL, new OkManager.Fun4() {

								@Override
								public void onResponse(JSONObject jsonObject) {
									Diary.Out("添加项目信息=" + jsonObject);
									// Only the code "000000" closes the screen; anything else
									// keeps it open with the server's msg.
									if (jsonObject.optString("ret").equals("000000")) {// 保存成功后才返回并关闭本页
										Intent intent = new Intent("refresh");
										setResult(0, intent);
										Edit_Project.this.finish();
									} else {
										Toast.makeText(getApplicationContext(), jsonObject.optString("msg", "保存失败"), Toast.LENGTH_SHORT).show();
									}
								}
							});
						}
					
					} else if (getTag.equals(Project_Info.EditTag)) {

						// Edit mode always updates prj_id and sends the switch tag, so unchecking
						// the switch is saved as "1".
						String URL = url + "?uid="
								+ sharedPreferencesHelper.getSharedPreference("uid", "").toString().trim() + "&sign="
								+ sharedPreferencesHelper.getSharedPreference("sign", "").toString() + "&prjid="
								+ prj_id + "&prjname=" + encodeParam(editprojectName.getText().toString())
								+ "&prjdesc=" + encodeParam(edit_remarks.getText().toString()) + "&prjhasdange="
								+ wiperSwitch.getTag() + "&prjcompany=123" +
								"&prjman="
								+ sharedPreferencesHelper.getSharedPreference("uid", "").toString().trim();
						OkManager.getInstance().asyncJsonObjectByUrl(URL, new OkManager.Fun4() {

							@Override
							public void onResponse(JSONObject jsonObject) {
								Diary.Out("编辑项目信息=" + jsonObject);
								if (jsonObject.optString("ret").equals("000000")) {// 保存成功后才返回并关闭本页
									Intent intent = new Intent("refresh");
									// Edit mode returns code 1 where add mode returns 0, letting
									// the list screen tell the two apart.
									setResult(1, intent);
									Edit_Project.this.finish();
								} else {
									Toast.makeText(getApplicationContext(), jsonObject.optString("msg", "保存失败"), Toast.LENGTH_SHORT).show();
								}

							}
						});
					}
				}

			}
		});

		back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Edit_Project.this.finish();// 关闭本页
			}
		});
	}

	
	  /**
	   * Looks up the main views from the layout; must run before anything in onCreate touches
	   * them.
	   */
	  private void bindView()
	  {
		back = (ImageView) findViewById(R.id.back);
		wiperSwitch = (CheckedTextView) findViewById(R.id.wiperSwitch1);
		add_danger = (ImageView) findViewById(R.id.add_danger);
		save = (TextView) findViewById(R.id.save);
		editprojectName = (EditText) findViewById(R.id.edit_project_name);
		edit_remarks = (EditText) findViewById(R.id.edit_remarks);
		gridView_check = (MyGridView) findViewById(R.id.gridView_check);
		item_ins_route = (RelativeLayout) findViewById(R.id.item_ins_route);
		relay2 = (RelativeLayout) findViewById(R.id.relay2);

	  }

	// 获取项目的隐患点列表
	private void getDanger() {

		// Which id is queried follows the mode: prj_id in edit mode, resid in add mode, where it
		// stays null until the create request succeeds.
		if (getTag.equals(Project_Info.EditTag)) {

			String URL = urlgetdanger + "?uid=" + sharedPreferencesHelper.getSharedPreference("uid", "") + "&sign="
					+ sharedPreferencesHelper.getSharedPreference("sign", "").toString() + "&prjid=" + prj_id;

			OkManager.getInstance().asyncJsonObjectByUrl(URL, new OkManager.Fun4() {
				@Override
				public void onResponse(JSONObject jsonObject) {
					obj = jsonObject;
					Diary.Out("obj=" + obj);
					try {
						// A ret of "000002" resets the switch to no hazards and leaves js as it
						// was; getString throws if ret is missing, which skips the adapter update.
						if (obj.getString("ret").equals("000002")) {
							wiperSwitch.setChecked(false);
							wiperSwitch.setTag("1");
						} else {
							// Any other ret must carry a "data" array; if it is missing the
							// exception skips the adapter update and js keeps its old value.
							js = obj.getJSONArray("data");
							Diary.Out("获取隐患点=" + js);
						}
						// The adapter gets the whole response, including on "000002", and is then
						// told to redraw.
						madapter.setDanger(obj);
						madapter.notifyDataSetChanged();

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		} else if (getTag.equals(Project_Info.AddTag)) {
			// Add-mode reload, identical except that it queries resid.
			String URL = urlgetdanger + "?uid=" + sharedPreferencesHelper.getSharedPreference("uid", "") + "&sign="
					+ sharedPreferencesHelper.getSharedPreference("sign", "").toString() + "&prjid=" + resid;
			OkManager.getInstance().asyncJsonObjectByUrl(URL, new OkManager.Fun4() {
				@Override
				public void onResponse(JSONObject jsonObject) {
					obj = jsonObject;
					Diary.Out("obj=" + obj);

					try {
						if (obj.getString("ret").equals("000002")) {
							wiperSwitch.setChecked(false);
							wiperSwitch.setTag("1");
						} else {
							js = obj.getJSONArray("data");
							Diary.Out("jsokman=" + js);
						}
						madapter.setDanger(obj);
						madapter.notifyDataSetChanged();

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}

	}

	/**
	 * Builds and shows a new dialog on each call and rebinds the input and button fields to it, so
	 * callers attach listeners after calling it and the fields then point at the newest dialog.
	 */
	private void showDialog() {

		// 自定义dialog布局
		AlertDialog.Builder builder = new AlertDialog.Builder(Edit_Project.this);
		// Inflated with a null parent, so the dialog view is not attached to this screen's layout.
		View view = LayoutInflater.from(Edit_Project.this).inflate(R.layout.dialog, null);
		builder.setView(view);
		builder.setCancelable(true);

		// 绑定id
		input_edt_name = (EditText) view.findViewById(R.id.edit_danger_name);
		input_edt_des = (EditText) view.findViewById(R.id.edit_danger_describtion);

		btn_sure = (Button) view.findViewById(R.id.sure);
		btn_deny = (Button) view.findViewById(R.id.deny);

		dialog = builder.create();
		dialog.show();

	}

	/**
	 * Percent-encodes user-typed text for the query string with UTF-8, so "a b&c" becomes
	 * "a+b%26c" and cannot split a parameter; ids, uid and sign are appended unencoded.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// On an unsupported charset the text is returned as it came, unencoded.
			return value;
		}
	}

	/**
	 * Toggles the soft keyboard for the given activity; any exception, such as a missing input
	 * service, is ignored.
	 */
	public static void HideSoftKeyBoardDialog(Activity activity){

 
	      try {

		        InputMethodManager imm = (InputMethodManager) activity 
		          .getSystemService(Context.INPUT_METHOD_SERVICE);
		         
		         // toggleSoftInput flips the current state, so it shows the keyboard if it was
		         // hidden.
		         imm.toggleSoftInput( InputMethodManager.SHOW_FORCED, 0);
		       
		}
	    catch (Exception e) {
		}
	    }

}
