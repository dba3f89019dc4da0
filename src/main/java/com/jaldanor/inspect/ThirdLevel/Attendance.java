/*
 * Shows the attendance layout with a back button that closes it; it loads nothing and keeps no
 * state.
 */
package com.jaldanor.inspect.ThirdLevel;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.jaldanor.inspect.R;

/**
 * 考勤管理: opens and goes back.
 */
public class Attendance extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.attendance);
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
