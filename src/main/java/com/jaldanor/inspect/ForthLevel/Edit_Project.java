/*
 * Lets the user create or edit a project and its list of danger points, in one of two modes chosen
 * by the "tag" intent extra. In edit mode the project id comes from the intent. In add mode the
 * project must first be created on the server, and the resid it returns is then used as the
 * project id in every later danger request. Every server call puts all its parameters, including
 * uid and sign from shared preferences, in the URL query string and sends it through OkManager.
 * Most callbacks then reload the grid through getDanger. showDialog must run before any handler
 * touches btn_sure, btn_deny or the two dialog inputs, because showDialog is what assigns them.
 */
package com.jaldanor.inspect.ForthLevel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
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
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldanor.inspect.Adapter.GridView_Checkbox;
import com.jaldanor.inspect.R;
import com.jaldanor.inspect.ThirdLevel.Inspection_Route;
import com.jaldanor.inspect.ThirdLevel.Project_Info;
import com.jaldanor.inspect.Util.Diary;
import com.jaldanor.inspect.Util.MyGridView;
import com.jaldanor.inspect.Util.OkManager;
import com.jaldanor.inspect.Util.SharedPreferencesHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Holds the state that the many anonymous listeners share: the mode tag, the project ids, the
 * last-read danger fields, and the widgets of the dialog currently open.
 */
public class Edit_Project extends Activity {
	private ImageView back;
	private CheckedTextView wiperSwitch;
	private ImageView add_danger;
	private TextView save;
	private EditText editprojectName;
	private EditText edit_remarks;
	private MyGridView gridView_check;
	private GridView_Checkbox madapter;
	/**
	 * Project endpoint, used both to create a project (no prjid parameter) and to update one
	 * (prjid given).
	 */
	private String url = "https://api.sitecheck.example/Ctlapi/editproject";
	private SharedPreferencesHelper sharedPreferencesHelper;
	/**
	 * Project id from the "prjid" extra; it is only used in edit mode.
	 */
	String prj_id;
	/**
	 * Compared with Project_Info.EditTag and Project_Info.AddTag throughout. Callers must supply
	 * this extra, because onCreate calls equals on it directly. A value matching neither tag
	 * leaves every mode branch inactive.
	 */
	private String getTag;
	private String url1 = "https://api.sitecheck.example/Ctlapi/getprojectbyid";
	/**
	 * Danger endpoint for three operations: create (no dangeid), update (dangeid given) and delete
	 * (dangeid plus del=1).
	 */
	private String urleditdanger = "https://api.sitecheck.example/Ctlapi/editdange";
	/**
	 * Lists the danger points of one project, selected by prjid.
	 */
	private String urlgetdanger = "https://api.sitecheck.example/Ctlapi/getdangebyid";
	/**
	 * Static, so all instances of this activity share it. It holds the last "data" array received,
	 * and grid positions index straight into it. It is only replaced when a getDanger response is
	 * not 000002, so after such a response it still holds the previous array.
	 */
	private static JSONArray js;
	/**
	 * Id of the danger item last tapped. The dialog's confirm handler reads it when tapped, not
	 * when the dialog opens.
	 */
	private String dangerid = null;
	/**
	 * Stays null in add mode until the create-project callback stores the server's resid. Once
	 * set, add mode switches from creating the project to updating it.
	 */
	private String resid = null;

	/**
	 * Last JSON response stored by getDanger or by the delete callback.
	 */
	private JSONObject obj;
	private String danger_desc;
	private String danger_name;

	/**
	 * These four fields, together with the two input fields below, are reassigned on every
	 * showDialog call and always refer to the newest dialog.
	 */
	AlertDialog dialog;
	Button btn_sure;
	Button btn_deny;
	private EditText input_edt_name;
	private EditText input_edt_des;
	/**
	 * True while the grid is in delete mode, where tapping an item deletes it instead of opening
	 * the edit dialog.
	 */
	private boolean isShowDelete = false;
	ImageView delete = null;
	RelativeLayout item_ins_route;
	private JSONObject json_danger;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to come before setContentView, because window features cannot be requested after the
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.edit_project);
		// Must run before any widget field is used below.
		bindView();
		sharedPreferencesHelper = new SharedPreferencesHelper(
				Edit_Project.this, "dzh");
		prj_id = getIntent().getStringExtra("prjid");
		getTag = getIntent().getStringExtra("tag");
		// switch tag "0": the project has danger points, "1": it has none
		if (getTag.equals(Project_Info.EditTag)) {
			// Fills the form from extras the caller passed, so edit mode needs no server fetch for
			// the project itself.
			editprojectName.setText(getIntent().getStringExtra("prj_name"));
			edit_remarks.setText(getIntent().getStringExtra("prj_desc"));
			// The mapping is inverted: "1" unchecks the switch and "0" checks it. Any other value
			// leaves the switch at its layout state with no tag, and the danger list is then not
			// loaded.
			String ischecked = getIntent().getStringExtra("prj_isyh");
			if (ischecked.equals("1")) {
				wiperSwitch.setChecked(false);
				wiperSwitch.setTag("1");
			} else if (ischecked.equals("0")) {
				wiperSwitch.setChecked(true);
				wiperSwitch.setTag("0");
			}

			if (ischecked.equals("0")) {
				getDanger();
			}
		}
		// Add mode starts with the switch off and hides the inspection-route entry, since no
		// project id exists yet.
		if (getTag.equals(Project_Info.AddTag)) {
			wiperSwitch.setChecked(false);
			wiperSwitch.setTag("1");
			item_ins_route.setVisibility(View.GONE);
		}
		add_danger.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Leaves delete mode before a dialog opens, so the grid does not keep its delete
				// markers behind the dialog.
				isShowDelete = false;
				madapter.setIsShowDelete(isShowDelete);

				if (getTag.equals(Project_Info.EditTag)) {
					// Must come before the setOnClickListener calls, because showDialog is what
					// creates btn_sure and btn_deny.
					showDialog();

					btn_sure.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// An empty danger name does not close the dialog; it only shows a
							// toast saying a name is required.
							if (input_edt_name.getText().toString().length() != 0) {

								// Leaving out dangeid makes this a create request, with the new
								// danger attached to prj_id.
								final String URL = urleditdanger
										+ "?uid="
										+ sharedPreferencesHelper
												.getSharedPreference("uid", "")
										+ "&sign="
										+ sharedPreferencesHelper
												.getSharedPreference("sign", "")
												.toString() + "&prjid="
										+ prj_id + "&dangename="
										+ encode(input_edt_name.getText().toString())
										+ "&dangedesc="
										+ encode(input_edt_des.getText().toString());
								// The grid is reloaded only when the response arrives, so the new
								// item appears after the round trip.
								OkManager.getInstance().asyncJsonObjectByUrl(
										URL, new OkManager.Fun4() {

											@Override
											public void onResponse(JSONObject jsonObject) {
												Diary.Out("添加&编辑项目中存在的隐患点信息="
														+ jsonObject);
												getDanger();
											}
										});
								// The switch is marked as having danger points right away, without
								// waiting for the server to confirm.
								wiperSwitch.setChecked(true);
								wiperSwitch.setTag("0");
								dialog.cancel();
							} else {
								Toast.makeText(getApplicationContext(),
										"隐患点名称不能为空", Toast.LENGTH_SHORT)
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

					// In add mode with resid set, the project already exists, so a danger point
					// can be added straight to resid.
					if (resid != null) {
						// With resid set but the name field empty, the tap does nothing at all and
						// shows no toast.
						if (editprojectName.getText().toString().length() != 0) {

							showDialog();
							btn_sure.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									if (input_edt_name.getText().toString()
											.length() != 0) {
										final String URL = urleditdanger
												+ "?uid="
												+ sharedPreferencesHelper
														.getSharedPreference(
																"uid", "")
												+ "&sign="
												+ sharedPreferencesHelper
														.getSharedPreference(
																"sign", "")
														.toString()
												+ "&prjid="
												+ resid
												+ "&dangename="
												+ encode(input_edt_name.getText()
														.toString())
												+ "&dangedesc="
												+ encode(input_edt_des.getText()
														.toString());

										OkManager
												.getInstance()
												.asyncJsonObjectByUrl(
														URL,
														new OkManager.Fun4() {

															@Override
															public void onResponse(
																	JSONObject jsonObject) {
																Diary.Out("添加&编辑项目中存在的隐患点信息="
																		+ jsonObject);
																getDanger();
															}
														});
										wiperSwitch.setChecked(true);
										wiperSwitch.setTag("0");
										dialog.cancel();
									} else {
										Toast.makeText(getApplicationContext(),
												"隐患点名称不能为空",
												Toast.LENGTH_SHORT).show();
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
					} else {
						if (resid == null) {
							if (editprojectName.getText().toString().length() != 0) {
								// The first danger added in add mode creates the project itself.
								// prjhasdange takes the switch's current tag, and no prjid is
								// sent.
								final String URL = url
										+ "?uid="
										+ sharedPreferencesHelper
												.getSharedPreference("uid", "")
												.toString().trim()
										+ "&sign="
										+ sharedPreferencesHelper
												.getSharedPreference("sign", "")
												.toString() + "&prjname="
										+ encode(editprojectName.getText().toString())
										+ "&prjdesc="
										+ encode(edit_remarks.getText().toString())
										+ "&prjhasdange="
										+ wiperSwitch.getTag() + "&prjcompany="
										+ sharedPreferencesHelper.getSharedPreference("compid", "") + "&prjman="
										+ sharedPreferencesHelper
												.getSharedPreference("uid", "")
												.toString();
								// The callback stores the new project id in resid. If the response
								// has no "resid", the JSONException is only logged and resid stays
								// null.
								OkManager.getInstance().asyncJsonObjectByUrl(
										URL, new OkManager.Fun4() {

											@Override
											public void onResponse(
													JSONObject jsonObject) {
												Diary.Out("添加项目信息="
														+ jsonObject);

												try {
													resid = jsonObject
															.getString("resid");
													Diary.Out("resid=" + resid);

												} catch (JSONException e) {

													e.printStackTrace();
												}
												// Result code 0 with a "refresh" intent is set here,
												// so the caller gets it even if the user later
												// leaves with the back button.
												Intent intent = new Intent(
														"refresh");
												setResult(0, intent);
											}
										});

								// The dialog opens without waiting for the create response. The
								// danger request reads resid only when confirm is tapped, so it
								// uses whatever value the callback has stored by then.
								showDialog();
								btn_sure.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										if (input_edt_name.getText().toString()
												.length() != 0) {
											final String URL = urleditdanger
													+ "?uid="
													+ sharedPreferencesHelper
															.getSharedPreference(
																	"uid", "")
													+ "&sign="
													+ sharedPreferencesHelper
															.getSharedPreference(
																	"sign", "")
															.toString()
													+ "&prjid="
													+ resid
													+ "&dangename="
													+ encode(input_edt_name.getText()
															.toString())
													+ "&dangedesc="
													+ encode(input_edt_des.getText()
															.toString());
											OkManager
													.getInstance()
													.asyncJsonObjectByUrl(
															URL,
															new OkManager.Fun4() {

																@Override
																public void onResponse(
																		JSONObject jsonObject) {
																	Diary.Out("添加&编辑项目中存在的隐患点信息="
																			+ jsonObject);
																	getDanger();
																}
															});

											// Toggles the soft keyboard before the dialog closes;
											// see HideSoftKeyBoardDialog.
											HideSoftKeyBoardDialog(Edit_Project.this);
											wiperSwitch.setChecked(true);
											wiperSwitch.setTag("0");
											dialog.cancel();
										} else {
											Toast.makeText(
													getApplicationContext(),
													"隐患点名称不能为空",
													Toast.LENGTH_SHORT).show();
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
							} else {
								// Add mode needs a project name before the project can be created,
								// so no dialog opens without one.
								Toast.makeText(getApplicationContext(),
										"确认项目名称编辑完成后才可编辑隐患点",
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				}
			}
		});

		// CheckedTextView does not toggle itself on click, so this handler flips both the checked
		// state and the tag. Off means tag "1", with the grid and add button hidden. On means tag
		// "0", with both shown.
		wiperSwitch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (wiperSwitch.isChecked()) {
					wiperSwitch.setChecked(false);
					wiperSwitch.setTag("1");
					gridView_check.setVisibility(View.GONE);
					add_danger.setVisibility(View.GONE);
				} else {
					wiperSwitch.setTag("0");
					wiperSwitch.setChecked(true);
					if (getTag.equals(Project_Info.EditTag)) {
						// Only edit mode reloads here. In add mode the grid keeps whatever it last
						// showed.
						getDanger();
					}
					gridView_check.setVisibility(View.VISIBLE);
					add_danger.setVisibility(View.VISIBLE);
				}
			}
		});

		// The adapter has to exist before any getDanger callback runs, because each callback calls
		// madapter.setDanger.
		madapter = new GridView_Checkbox(Edit_Project.this);
		gridView_check.setAdapter(madapter);
		gridView_check
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, final int position, long id) {
						for (int i = 0; i < js.length(); i++) {
							delete = (ImageView) gridView_check.getChildAt(i)
									.findViewById(R.id.delete);
						}

						// A long press flips delete mode. Turning it on also installs the two
						// listeners below, and the final state is passed to the adapter after this
						// if block.
						if (isShowDelete) {
							isShowDelete = false;
						} else {
							isShowDelete = true;
							madapter.setIsShowDelete(isShowDelete);
							gridView_check
									.setOnTouchInvalidPositionListener(new MyGridView.OnTouchInvalidPositionListener() {
										@Override
										public boolean onTouchInvalidPosition(
												int motionEvent) {
											isShowDelete = false;
											madapter.setIsShowDelete(isShowDelete);
											return false;
										}
									});

							// Replaces the item-click listener installed further down for the rest
							// of this activity's life. The replacement either deletes or edits,
							// depending on isShowDelete when the tap happens.
							gridView_check
									.setOnItemClickListener(new AdapterView.OnItemClickListener() {
										@Override
										public void onItemClick(
												AdapterView<?> parent, View view,
												int position, long id) {
											if (isShowDelete) {

												try {
													// If the lookup throws, dangerid keeps its previous
													// value, and the delete below is sent with that
													// value.
													dangerid = js
															.getJSONObject(
																	position)
															.getString("id");
												} catch (JSONException e1) {

													e1.printStackTrace();
												}
												// A delete sends only dangeid with del=1; no project
												// id is included.
												final String URL = urleditdanger
														+ "?uid="
														+ sharedPreferencesHelper
																.getSharedPreference(
																		"uid",
																		"")
														+ "&sign="
														+ sharedPreferencesHelper
																.getSharedPreference(
																		"sign",
																		"")
																.toString()
														+ "&dangeid="
														+ dangerid
														+ "&del="
														+ "1";
												OkManager
														.getInstance()
														.asyncJsonObjectByUrl(
																URL,
																new OkManager.Fun4() {

																	@Override
																	public void onResponse(
																			JSONObject jsonObject) {
																		obj = jsonObject;

																		Diary.Out("删除隐患点="
																				+ jsonObject);
																		// The reload runs 200 ms after the delete response
																		// arrives, not right when it arrives.
																		new Handler()
																				.postDelayed(
																						new Runnable() {
																							public void run() {
																								getDanger();
																							}
																						},
																						200);
																	}
																});
											} else if (!isShowDelete) {
												// Outside delete mode this repeats the edit flow of
												// the default click handler below: read the item,
												// prefill the dialog, send an update on confirm.
												if (getTag
														.equals(Project_Info.EditTag)) {
													try {
														dangerid = js
																.getJSONObject(
																		position)
																.getString("id");
														danger_name = js
																.getJSONObject(
																		position)
																.getString(
																		"yh_name");
														danger_desc = js
																.getJSONObject(
																		position)
																.getString(
																		"yh_desc");
														Diary.Out("js="
																+ dangerid);
													} catch (JSONException e) {
														e.printStackTrace();
													}

													showDialog();
													input_edt_name
															.setText(danger_name);
													input_edt_des
															.setText(danger_desc);
													btn_sure.setOnClickListener(new OnClickListener() {

														@Override
														public void onClick(
																View v) {

															if (input_edt_name
																	.getText()
																	.toString()
																	.length() != 0) {
																 // Sending dangeid makes this an update of the
																 // existing danger under prj_id, not a new one.
																 final String URL = urleditdanger + "?uid="
																		+ sharedPreferencesHelper.getSharedPreference("uid",
																						"")+ "&sign="
																		+ sharedPreferencesHelper.getSharedPreference("sign",""
																						).toString()
																		+ "&dangeid="
																		+ dangerid+ "&prjid="
																		+ prj_id + "&dangename="
																		+ encode(input_edt_name.getText().toString())
																		+ "&dangedesc="+ encode(input_edt_des.getText().toString());
																OkManager
																		.getInstance()
																		.asyncJsonObjectByUrl(
																				URL,
																				new OkManager.Fun4() {

																					@Override
																					public void onResponse(
																							JSONObject jsonObject) {
																						Diary.Out("添加&编辑项目中存在的隐患点信息="
																								+ jsonObject);
																						getDanger();
																					}
																				});
																wiperSwitch.setChecked(true);
																wiperSwitch.setTag("0");
																dialog.cancel();
															} else {
																Toast.makeText(
																		getApplicationContext(),
																		"隐患点名称不能为空",
																		Toast.LENGTH_SHORT)
																		.show();
															}

														}
													});
													btn_deny.setOnClickListener(new OnClickListener() {

														@Override
														public void onClick(
																View v) {
															dialog.cancel();
														}
													});

												} else if (getTag
														.equals(Project_Info.AddTag)) {
													try {
														dangerid = js
																.getJSONObject(
																		position)
																.getString("id");
														danger_name = js
																.getJSONObject(
																		position)
																.getString(
																		"yh_name");
														danger_desc = js
																.getJSONObject(
																		position)
																.getString(
																		"yh_desc");
														Diary.Out("js="
																+ dangerid);
													} catch (JSONException e) {
														e.printStackTrace();
													}

													showDialog();
													input_edt_name
															.setText(danger_name);
													input_edt_des
															.setText(danger_desc);
													btn_sure.setOnClickListener(new OnClickListener() {

														@Override
														public void onClick(
																View v) {

															if (input_edt_name
																	.getText()
																	.toString()
																	.length() != 0) {
																 // Same update as in edit mode, but the project id is
																 // resid, since add mode has no prj_id.
																 final String URL = urleditdanger + "?uid="
																		+ sharedPreferencesHelper.getSharedPreference("uid",
																						"")+ "&sign="
																		+ sharedPreferencesHelper.getSharedPreference("sign",""
																						).toString()
																		+ "&dangeid="
																		+ dangerid+ "&prjid="
																		+ resid + "&dangename="
																		+ encode(input_edt_name.getText().toString())
																		+ "&dangedesc="+ encode(input_edt_des.getText().toString());
																OkManager
																		.getInstance()
																		.asyncJsonObjectByUrl(
																				URL,
																				new OkManager.Fun4() {

																					@Override
																					public void onResponse(
																							JSONObject jsonObject) {
																						Diary.Out("添加&编辑项目中存在的隐患点信息="
																								+ jsonObject);
																						getDanger();
																					}
																				});
																wiperSwitch.setChecked(true);
																wiperSwitch.setTag("0");
																dialog.cancel();
															} else {
																Toast.makeText(
																		getApplicationContext(),
																		"隐患点名称不能为空",
																		Toast.LENGTH_SHORT)
																		.show();
															}

														}
													});
													btn_deny.setOnClickListener(new OnClickListener() {

														@Override
														public void onClick(
																View v) {
															dialog.cancel();
														}
													});

												}
												madapter.setSeclection(position);

											}
										}
									});
						}

						// Applied in both branches, so a long press while in delete mode switches
						// the markers off.
						madapter.setIsShowDelete(isShowDelete);

						// Returning true consumes the long press, so no item click fires for the
						// same gesture.
						return true;
					}
				});

		// Default tap handler: opens the dialog prefilled with the tapped danger's name and
		// description. In edit mode the update uses prj_id, in add mode it uses resid.
		gridView_check.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				if (getTag.equals(Project_Info.EditTag)) {
					try {
						// Reads the id, "yh_name" and "yh_desc" fields at the tapped position. If
						// any read throws, the fields not yet read keep their values from an
						// earlier tap.
						dangerid = js.getJSONObject(position).getString("id");
						danger_name = js.getJSONObject(position).getString(
								"yh_name");
						danger_desc = js.getJSONObject(position).getString(
								"yh_desc");
						Diary.Out("js=" + dangerid);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					showDialog();
					input_edt_name.setText(danger_name);
					input_edt_des.setText(danger_desc);
					btn_sure.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (input_edt_name.getText().toString().length() != 0) {
								// dangeid is read from the field when confirm is tapped, so it is
								// the id of the item that opened this dialog.
								final String URL = urleditdanger
										+ "?uid="
										+ sharedPreferencesHelper
												.getSharedPreference("uid", "")
										+ "&sign="
										+ sharedPreferencesHelper
												.getSharedPreference("sign", "")
												.toString() + "&dangeid="
										+ dangerid + "&prjid=" + prj_id
										+ "&dangename="
										+ encode(input_edt_name.getText().toString())
										+ "&dangedesc="
										+ encode(input_edt_des.getText().toString());
								OkManager.getInstance().asyncJsonObjectByUrl(
										URL, new OkManager.Fun4() {

											@Override
											public void onResponse(
													JSONObject jsonObject) {
												Diary.Out("添加&编辑项目中存在的隐患点信息="
														+ jsonObject);
												getDanger();
											}
										});
								wiperSwitch.setChecked(true);
								wiperSwitch.setTag("0");
								dialog.cancel();
							} else {
								Toast.makeText(getApplicationContext(),
										"隐患点名称不能为空", Toast.LENGTH_SHORT)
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
						dangerid = js.getJSONObject(position).getString("id");
						danger_name = js.getJSONObject(position).getString(
								"yh_name");
						danger_desc = js.getJSONObject(position).getString(
								"yh_desc");
						Diary.Out("js=" + dangerid);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					showDialog();
					input_edt_name.setText(danger_name);
					input_edt_des.setText(danger_desc);
					btn_sure.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							if (input_edt_name.getText().toString().length() != 0) {
								// Identical to the edit-mode update, except that prjid comes from
								// resid.
								final String URL = urleditdanger
										+ "?uid="
										+ sharedPreferencesHelper
												.getSharedPreference("uid", "")
										+ "&sign="
										+ sharedPreferencesHelper
												.getSharedPreference("sign", "")
												.toString() + "&dangeid="
										+ dangerid + "&prjid=" + resid
										+ "&dangename="
										+ encode(input_edt_name.getText().toString())
										+ "&dangedesc="
										+ encode(input_edt_des.getText().toString());
								OkManager.getInstance().asyncJsonObjectByUrl(
										URL, new OkManager.Fun4() {

											@Override
											public void onResponse(
													JSONObject jsonObject) {
												Diary.Out("添加&编辑项目中存在的隐患点信息="
														+ jsonObject);
												getDanger();
											}
										});
								wiperSwitch.setChecked(true);
								wiperSwitch.setTag("0");
								dialog.cancel();
							} else {
								Toast.makeText(getApplicationContext(),
										"隐患点名称不能为空", Toast.LENGTH_SHORT)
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

				// Passes the tapped position to the adapter after the dialog is set up.
				madapter.setSeclection(position);
			}
		});
		item_ins_route.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The route screen gets the project id and name from this activity's own intent
				// extras, so it only works with the values edit mode received.
				Intent intent = new Intent(Edit_Project.this,
						Inspection_Route.class);
				intent.putExtra("prj_id", getIntent().getStringExtra("prjid"));
				intent.putExtra("prj_name",
						getIntent().getStringExtra("prj_name"));
				startActivity(intent);

			}
		});
		save.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Saving requires a project name; otherwise a toast asks the user to enter it
				// first.
				if (editprojectName.getText().length() != 0) {
					if (getTag.equals(Project_Info.AddTag)) {

						// In add mode with resid set (the project was already created by adding a
						// danger), this updates that project instead of creating a second one.
						if (resid != null) {
							final String URL = url
									+ "?uid="
									+ sharedPreferencesHelper
											.getSharedPreference("uid", "")
											.toString().trim()
									+ "&sign="
									+ sharedPreferencesHelper
											.getSharedPreference("sign", "")
											.toString() + "&prjid=" + resid
									+ "&prjname="
									+ encode(editprojectName.getText().toString())
									+ "&prjdesc="
									+ encode(edit_remarks.getText().toString())
									+ "&prjhasdange=" + wiperSwitch.getTag()
									+ "&prjcompany=" + sharedPreferencesHelper.getSharedPreference("compid", "") + "&prjman="
									+ sharedPreferencesHelper
											.getSharedPreference("uid", "")
											.toString();
							OkManager.getInstance().asyncJsonObjectByUrl(URL,
									new OkManager.Fun4() {

										@Override
										public void onResponse(
												JSONObject jsonObject) {
											Diary.Out("添加项目信息=" + jsonObject);
											// The screen closes only when ret is "000000". Any
											// other value, including a missing ret, which
											// optString returns as empty, shows a save-failed
											// toast and keeps the screen open.
											if (!jsonObject.optString("ret").equals("000000")) {
												Toast.makeText(getApplicationContext(), "保存失败",
														Toast.LENGTH_SHORT).show();
												return;
											}
											Intent intent = new Intent("refresh");
											setResult(0, intent);
											finish();
										}
									});
						}
						// The two resid checks test the same field, which nothing between them
						// changes, so exactly one of the two requests is sent.
						if (resid == null) {
							// A project saved before any danger was added is sent with
							// prjhasdange=1, because the tag is reset here before the URL reads
							// it.
							wiperSwitch.setChecked(false);
							wiperSwitch.setTag("1");
							final String URL = url
									+ "?uid="
									+ sharedPreferencesHelper
											.getSharedPreference("uid", "")
											.toString().trim()
									+ "&sign="
									+ sharedPreferencesHelper
											.getSharedPreference("sign", "")
											.toString() + "&prjname="
									+ encode(editprojectName.getText().toString())
									+ "&prjdesc="
									+ encode(edit_remarks.getText().toString())
									+ "&prjhasdange=" + wiperSwitch.getTag()
									+ "&prjcompany=" + sharedPreferencesHelper.getSharedPreference("compid", "") + "&prjman="
									+ sharedPreferencesHelper
											.getSharedPreference("uid", "")
											.toString();
							OkManager.getInstance().asyncJsonObjectByUrl(URL,
									new OkManager.Fun4() {

										@Override
										public void onResponse(
												JSONObject jsonObject) {
											Diary.Out("添加项目信息=" + jsonObject);
											if (!jsonObject.optString("ret").equals("000000")) {
												Toast.makeText(getApplicationContext(), "保存失败",
														Toast.LENGTH_SHORT).show();
												return;
											}
											Intent intent = new Intent("refresh");
											setResult(0, intent);
											finish();
										}
									});
						}
					} else if (getTag.equals(Project_Info.EditTag)) {

						// Edit mode always updates prj_id, and sends the switch tag as
						// prjhasdange.
						final String URL = url
								+ "?uid="
								+ sharedPreferencesHelper
										.getSharedPreference("uid", "")
										.toString().trim()
								+ "&sign="
								+ sharedPreferencesHelper.getSharedPreference(
										"sign", "").toString() + "&prjid="
								+ prj_id + "&prjname="
								+ encode(editprojectName.getText().toString())
								+ "&prjdesc="
								+ encode(edit_remarks.getText().toString())
								+ "&prjhasdange=" + wiperSwitch.getTag()
								+ "&prjcompany=" + sharedPreferencesHelper.getSharedPreference("compid", "") + "&prjman="
								+ sharedPreferencesHelper
										.getSharedPreference("uid", "")
										.toString().trim();
						OkManager.getInstance().asyncJsonObjectByUrl(URL,
								new OkManager.Fun4() {

									@Override
									public void onResponse(JSONObject jsonObject) {
										Diary.Out("编辑项目信息=" + jsonObject);
										if (!jsonObject.optString("ret").equals("000000")) {
											Toast.makeText(getApplicationContext(), "保存失败",
													Toast.LENGTH_SHORT).show();
											return;
										}
										Intent intent = new Intent("refresh");
										// Edit mode reports result code 1, while add mode uses 0,
										// so the caller can tell the two apart.
										setResult(1, intent);
										finish();
									}

								});
					}
				} else {
					Toast.makeText(getApplicationContext(), "请先编辑项目名称后再保存",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closes the screen without setting a result. In add mode a result may already
				// have been set by the create-project callback.
				finish();

			}
		});
	}

	/* 绑定View */
	private void bindView() {
		// Looks up only the widgets in the activity layout; the dialog's widgets are looked up in
		// showDialog.
		back = (ImageView) findViewById(R.id.back);
		wiperSwitch = (CheckedTextView) findViewById(R.id.wiperSwitch1);
		add_danger = (ImageView) findViewById(R.id.add_danger);
		save = (TextView) findViewById(R.id.save);
		editprojectName = (EditText) findViewById(R.id.edit_project_name);
		edit_remarks = (EditText) findViewById(R.id.edit_remarks);
		gridView_check = (MyGridView) findViewById(R.id.gridView_check);
		item_ins_route = (RelativeLayout) findViewById(R.id.item_ins_route);
	}

	/**
	 * Reloads the danger list into the adapter. The project id depends on the mode: prj_id in edit
	 * mode, resid in add mode.
	 */
	private void getDanger() {
		if (getTag.equals(Project_Info.EditTag)) {
			final String URL = urlgetdanger + "?uid="
					+ sharedPreferencesHelper.getSharedPreference("uid", "")
					+ "&sign=" + sharedPreferencesHelper.getSharedPreference("sign", "").toString()
					+ "&prjid=" + prj_id;
			OkManager.getInstance().asyncJsonObjectByUrl(URL,
					new OkManager.Fun4() {

						@Override
						public void onResponse(JSONObject jsonObject) {
							obj = jsonObject;
							Diary.Out("obj=" + obj);
							try {
								// A ret of "000002" turns the switch off with tag "1" and leaves
								// js unchanged. Either way the adapter gets the whole response
								// object, not just the array.
								if (obj.getString("ret").equals("000002")) {
									wiperSwitch.setChecked(false);
									wiperSwitch.setTag("1");
								} else {
									js = obj.getJSONArray("data");
									Diary.Out("获取隐患点=" + js);
								}
								// notifyDataSetChanged makes the grid redraw from the data the
								// adapter was just given.
								madapter.setDanger(obj);
								madapter.notifyDataSetChanged();

							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					});
		} else if (getTag.equals(Project_Info.AddTag)) {

			// In add mode the request reads resid when it is built.
			final String URL = urlgetdanger + "?uid="
					+ sharedPreferencesHelper.getSharedPreference("uid", "")
					+ "&sign=" + sharedPreferencesHelper.getSharedPreference("sign", "").toString()
					+ "&prjid=" + resid;
			OkManager.getInstance().asyncJsonObjectByUrl(URL,
					new OkManager.Fun4() {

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
	 * Builds a new dialog on every call and reassigns the six dialog fields. Listeners set on an
	 * earlier dialog's buttons stay with that earlier dialog. The dialog can be dismissed with the
	 * back key or by touching outside it.
	 */
	private void showDialog() {
		Builder builder = new AlertDialog.Builder(Edit_Project.this);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog, null);
		builder.setView(view);
		builder.setCancelable(true);
		input_edt_name = (EditText) view.findViewById(R.id.edit_danger_name);
		input_edt_des = (EditText) view
				.findViewById(R.id.edit_danger_describtion);
		btn_sure = (Button) view.findViewById(R.id.sure);
		btn_deny = (Button) view.findViewById(R.id.deny);
		dialog = builder.create();
		dialog.show();

	}

	/**
	 * Percent-encodes user text for a query parameter, using the UTF-8 bytes of the text. For
	 * example "a b&c" becomes "a+b%26c", so a space or ampersand the user types cannot split the
	 * query. Encoding a null value would throw.
	 */
	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Only reached if UTF-8 were unsupported, which the Java platform rules out because
			// UTF-8 is a required charset; the raw text is returned unchanged.
			return value;
		}
	}

	/**
	 * Static helper that flips the soft keyboard state for the given activity. Any exception, such
	 * as a null input-method service, is caught and dropped silently.
	 */
	public static void HideSoftKeyBoardDialog(Activity mActivity) {

		try {

			InputMethodManager imm = (InputMethodManager) mActivity

			.getSystemService(Context.INPUT_METHOD_SERVICE);

			// toggleSoftInput flips the keyboard: it hides the keyboard if it is showing and shows
			// it otherwise, so the result depends on the keyboard's current state.
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,

			0);

		} catch (Exception e) {

		}

	}



}
