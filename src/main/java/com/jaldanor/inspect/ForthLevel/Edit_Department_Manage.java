/*
 * Adds or edits a department, depending on whether the "depart_tag" extra matches
 * Department_Manage's edit or add tag. In edit mode the fields are prefilled from extras and the
 * members row stays visible; in add mode that row is hidden. Saving builds a GET URL from the
 * stored uid and sign plus the URL-encoded name and description, sends it on a worker thread, and
 * hands the reply to saved, which returns to the UI thread. The result code, 1 for add and 2 for
 * edit, tells the caller which action succeeded.
 */
package com.jaldanor.inspect.ForthLevel;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldanor.inspect.FifthLevel.MemberInDp;
import com.jaldanor.inspect.R;
import com.jaldanor.inspect.ThirdLevel.Department_Manage;
import com.jaldanor.inspect.Util.Diary;
import com.jaldanor.inspect.Util.HttpFunction;
import com.jaldanor.inspect.Util.SharedPreferencesHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class Edit_Department_Manage extends Activity {
	private TextView save;
	private ImageView back;
	private EditText depart_name;
	private EditText depart_desc;
	private SharedPreferencesHelper sharedPreferencesHelper;
	private String url = "https://xcapi.buildsafe.cn/Userapi/editdepart";
	RelativeLayout item;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.edit_department_manage);
		bindView();
		sharedPreferencesHelper = new SharedPreferencesHelper(
				Edit_Department_Manage.this, "dzh");
		// The tag is final so the click listener can read it, and the extra has to be present
		// because equals is called on it.
		final String getTag = getIntent().getStringExtra("depart_tag");
		// 有的说明为空的tag是添加部门，Edit说明是修改部门
		if (getTag.equals(Department_Manage.EditTag)) {
			depart_name.setText(getIntent().getStringExtra("depart_name"));
			depart_desc.setText(getIntent().getStringExtra("depart_desc"));
		} else {
			item.setVisibility(View.GONE);
		}

		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (depart_name.getText().toString().length() != 0) {
					// 需要判断添加还是修改
					if (getTag.equals(Department_Manage.EditTag)) {
						String did = getIntent().getStringExtra("did");
						// Name and description go through Uri.encode so spaces and Chinese text
						// survive in the query; company_id is fixed at "1", and only this edit URL
						// carries did from the launching intent.
						final String URL_Edit = url
								+ "?uid="
								+ sharedPreferencesHelper.getSharedPreference(
										"uid", "")
								+ "&sign="
								+ sharedPreferencesHelper.getSharedPreference(
										"sign", "").toString() + "&did=" + did
								+ "&depart_name=" + Uri.encode(depart_name.getText().toString())
								+ "&depart_desc=" + Uri.encode(depart_desc.getText().toString())
								+ "&company_id=" + "1";
						Diary.Out("URL_Edit=" + url);
						// HttpGet runs off the main thread because Android refuses network calls
						// on the UI thread; saved then switches back to show the outcome.
						new Thread() {
							@Override
							public void run() {
								HttpFunction function = new HttpFunction();
								String ret = function.HttpGet(URL_Edit);
								Diary.Out("ret=" + ret);
								saved(ret, 2);
							}
						}.start();
					}
					// 添加某个部门
					else if (getTag.equals(Department_Manage.AddTag)) {
						// This is the same request as the edit one without did, and its outcome is
						// reported with result code 1.
						final String URL_Add = url
								+ "?uid="
								+ sharedPreferencesHelper.getSharedPreference(
										"uid", "")
								+ "&sign="
								+ sharedPreferencesHelper.getSharedPreference(
										"sign", "").toString() + "&depart_name="
								+ Uri.encode(depart_name.getText().toString()) + "&depart_desc="
								+ Uri.encode(depart_desc.getText().toString())
								+ "&company_id=" + "1";
						Diary.Out("URL_Add=" + url);
						new Thread() {
							@Override
							public void run() {
								HttpFunction function = new HttpFunction();
								String ret = function.HttpGet(URL_Add);
								Diary.Out("ret=" + ret);
								saved(ret, 1);
							}
						}.start();
					}
				} else {
					Toast.makeText(getApplicationContext(), "请先编辑部门名称后再保存",
							Toast.LENGTH_SHORT).show();
				}

			}
		});
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Edit_Department_Manage.this.finish();
			}
		});
		// Opens MemberInDp in "Manage" mode for this department, passing did and using the
		// department name as the title; in add mode this row is hidden, so it cannot be tapped.
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Edit_Department_Manage.this,
						MemberInDp.class);
				intent.putExtra("ManInDp", "Manage");
				intent.putExtra("did", getIntent().getStringExtra("did"));
				intent.putExtra("title", getIntent().getStringExtra("depart_name"));
				startActivity(intent);
			}
		});
	}

	// Closes with the refresh result once the server has stored the department; a refused or
	// failed save keeps the screen open.
	private void saved(final String ret, final int resultCode) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					// Success requires a non-null reply whose "ret" is "000000"; a reply that is
					// not JSON lands in the catch and falls through to the failure toast.
					if (ret != null && new JSONObject(ret).optString("ret").equals("000000")) {
						setResult(resultCode, new Intent("refresh"));
						finish();
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Toast.makeText(getApplicationContext(), "保存失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void bindView() {
		save = (TextView) findViewById(R.id.save);
		back = (ImageView) findViewById(R.id.back);
		depart_desc = (EditText) findViewById(R.id.edit_department_introduce);
		depart_name = (EditText) findViewById(R.id.edit_department_name);
		item = (RelativeLayout) findViewById(R.id.item);
	}
}
