/*
 * Edits a company name on this screen only. Saving closes the screen once the name field holds
 * text, and the switch flips its checked state and sets a matching tag. No request is sent and no
 * result is returned to the caller.
 */
package com.jaldanor.inspect.ForthLevel;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldanor.inspect.R;

public class Edit_Company_Manage extends Activity {
	private ImageView back;
	private TextView save;
	private CheckedTextView wiperSwitch;
	private EditText editcompany;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.edit_company_manege);
		bindView();
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Edit_Company_Manage.this.finish();
			}
		});

		save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty name shows a toast and keeps the screen open; any non-empty text, even
				// spaces, closes it.
				if (editcompany.getText().toString().length() != 0) {
					Edit_Company_Manage.this.finish();
				} else {
					Toast.makeText(getApplicationContext(), "请先编辑公司名称后再保存",
							Toast.LENGTH_SHORT).show();
				}

			}
		});
		wiperSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Check state and tag move in opposite directions: checked becomes unchecked with
				// tag "1", and unchecked becomes checked with tag "0".
				if (wiperSwitch.isChecked()) {
					wiperSwitch.setChecked(false);
					wiperSwitch.setTag("1");
				} else {
					wiperSwitch.setTag("0");
					wiperSwitch.setChecked(true);
				}

			}
		});

	}

	private void bindView() {
		wiperSwitch = (CheckedTextView) findViewById(R.id.wiperSwitch1);
		back = (ImageView) findViewById(R.id.back);
		save = (TextView) findViewById(R.id.save);
		editcompany = (EditText) findViewById(R.id.edit_department_name);
	}
}
