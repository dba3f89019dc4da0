/*
 * Form for creating or changing one sub-point: a name, a description and two toggles whose view
 * tags hold "0" or "1". The tag extra decides the mode. In edit mode the fields are prefilled from
 * extras, and in add mode both toggles start off. Save sends all values as query parameters to the
 * editsubpnt URL, adding subpntid only when editing. A ret of 000000 sets a result and closes the
 * form; any other ret shows a toast and keeps it open.
 */
package com.jaldanor.inspect.FifthLevel;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldanor.inspect.R;
import com.jaldanor.inspect.ThirdLevel.Inspection_Point;
import com.jaldanor.inspect.Util.Diary;
import com.jaldanor.inspect.Util.OkManager;
import com.jaldanor.inspect.Util.SharedPreferencesHelper;

import org.json.JSONObject;

public class Edit_Fixed_Pnt extends Activity {
	private SharedPreferencesHelper sharedPreferencesHelper;
	private String url = "https://api.inspect.example/Ctlapi/editsubpnt";
	private EditText subpntname;
	private EditText subpntdesc;
	private CheckedTextView wiperSwitch1;
	private CheckedTextView wiperSwitch2;
	private ImageView back;
	private TextView save;
	String pntid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.edit_fixed_pnt);
		bindView();
		sharedPreferencesHelper = new SharedPreferencesHelper(this, "dzh");
		String getTag = getIntent().getStringExtra("tag");
		pntid=getIntent().getStringExtra("pntid");
		Diary.Out("固定点获取pntid="+pntid);
		// Compares against Inspection_Point's tag constants. getTag is dereferenced directly, so a
		// launch without a tag extra throws here.
		if (getTag.equals(Inspection_Point.EditTag)) {
			subpntname.setText(getIntent().getStringExtra("fixed_name"));
			subpntdesc.setText(getIntent().getStringExtra("fixed_desc"));
			// Only the exact string 0 unchecks the toggle; any other value, such as 1, checks it.
			// A missing must_input extra throws on equals.
			if(getIntent().getStringExtra("must_input").equals("0")){
				wiperSwitch1.setChecked(false);
				wiperSwitch1.setTag("0");
			}else{
				wiperSwitch1.setChecked(true);
				wiperSwitch1.setTag("1");
			}
			if(getIntent().getStringExtra("must_photo").equals("0")){
				wiperSwitch2.setChecked(false);
				wiperSwitch2.setTag("0");
			}else{
				wiperSwitch2.setChecked(true);
				wiperSwitch2.setTag("1");
			}
		}
		// Both toggles start at 0 for a new sub-point, so an untouched form sends mustenter=0 and
		// mustphoto=0.
		if (getTag.equals(Inspection_Point.AddTag)) {
			wiperSwitch1.setChecked(false);
			wiperSwitch1.setTag("0");
			wiperSwitch2.setChecked(false);
			wiperSwitch2.setTag("0");
		}
		// Each click flips the checked state by hand and sets the tag to match. Save sends the
		// tag, not isChecked, so the two must be kept in step.
		wiperSwitch1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (wiperSwitch1.isChecked()) {
					wiperSwitch1.setChecked(false);
					wiperSwitch1.setTag("0");
				} else {
					wiperSwitch1.setTag("1");
					wiperSwitch1.setChecked(true);
				}
			}
		});
		wiperSwitch2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (wiperSwitch2.isChecked()) {
					wiperSwitch2.setChecked(false);
					wiperSwitch2.setTag("0");
				} else {
					wiperSwitch2.setTag("1");
					wiperSwitch2.setChecked(true);
				}
			}
		});
		save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// An empty name blocks saving with a toast. The check is on the raw text, while
				// the request sends the trimmed, URI-encoded value.
				if (subpntname.getText().toString().length() != 0) {
					Diary.Out("新增"+url+"?uid="+ sharedPreferencesHelper.getSharedPreference("uid", "")+"&pntid="+pntid+"&subpntname="+subpntname.getText().toString().trim()+"&mustenter="+wiperSwitch1.getTag()+"&mustphoto="+wiperSwitch2.getTag()+"&subpntdesc="+subpntdesc.getText().toString().trim());
					if (getTag.equals(Inspection_Point.AddTag)) {
						// Name and description go through Uri.encode, so spaces and non-ASCII
						// characters survive in the query string. uid, sign, pntid and the toggle
						// tags are appended as they are.
						OkManager.getInstance().asyncJsonObjectByUrl(
								url+"?uid="+ sharedPreferencesHelper.getSharedPreference("uid", "")+"&sign="+ sharedPreferencesHelper.getSharedPreference("sign", "").toString()+"&pntid="+pntid+"&subpntname="+Uri.encode(subpntname.getText().toString().trim())+"&mustenter="+wiperSwitch1.getTag()+"&mustphoto="+wiperSwitch2.getTag()+"&subpntdesc="+Uri.encode(subpntdesc.getText().toString().trim()),
								new OkManager.Fun4() {
									@Override
									public void onResponse(JSONObject jsonObject) {
										Diary.Out("编辑固定点返回信息="+jsonObject);
										if (!jsonObject.optString("ret").equals("000000")) {
											Toast.makeText(getApplicationContext(), "保存失败", Toast.LENGTH_SHORT).show();
											return;
										}
										Intent intent = new Intent(
												"refresh");
										// The result intent carries only the action refresh.
										// Result code 0 here and 1 in the edit branch mirror the
										// request codes Deal_Fixed_Pnt uses.
										setResult(0, intent);
										finish();
									}
						});
					}else if (getTag.equals(Inspection_Point.EditTag)) {
						// Only the edit request carries subpntid, taken from the id field the list
						// passed in.
						String subpntid=getIntent().getStringExtra("subpntid");
						Diary.Out("subpntid="+subpntid);
						OkManager.getInstance().asyncJsonObjectByUrl(
								url+"?uid="+ sharedPreferencesHelper.getSharedPreference("uid", "")+"&sign="+ sharedPreferencesHelper.getSharedPreference("sign", "").toString()+"&subpntid="+subpntid+"&pntid="+pntid+"&subpntname="+Uri.encode(subpntname.getText().toString().trim())+"&mustenter="+wiperSwitch1.getTag()+"&mustphoto="+wiperSwitch2.getTag()+"&subpntdesc="+Uri.encode(subpntdesc.getText().toString().trim()),
								new OkManager.Fun4() {
									@Override
									public void onResponse(JSONObject jsonObject) {
										Diary.Out("编辑固定点返回信息="+jsonObject);
										if (!jsonObject.optString("ret").equals("000000")) {
											Toast.makeText(getApplicationContext(), "保存失败", Toast.LENGTH_SHORT).show();
											return;
										}
										Intent intent = new Intent(
												"refresh");
										setResult(1, intent);
										finish();
									}
						});
					}
				} else {
					Toast.makeText(getApplicationContext(), "请先编辑固定点名称后再保存", Toast.LENGTH_SHORT).show();
				}
			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void bindView() {
		wiperSwitch1 = (CheckedTextView) findViewById(R.id.wiperSwitch1);
		wiperSwitch2 = (CheckedTextView) findViewById(R.id.wiperSwitch2);
		save = (TextView) findViewById(R.id.save);
		subpntname = (EditText) findViewById(R.id.edit_fixed_name);
		subpntdesc = (EditText) findViewById(R.id.edit_remarks);
		back = (ImageView) findViewById(R.id.back);
	}
}
