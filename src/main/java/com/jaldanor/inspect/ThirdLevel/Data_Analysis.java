/*
 * Shows the data analysis layout, whose only wired control is a back icon that finishes the
 * activity and returns to the previous screen.
 */
package com.jaldanor.inspect.ThirdLevel;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;

import com.jaldanor.inspect.R;

public class Data_Analysis extends Activity {
	private ImageView back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Must run before bindView so that findViewById can find the back icon.
		setContentView(R.layout.data_analysis);
		bindView();

		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void bindView() {
		back = (ImageView) findViewById(R.id.back);
	}

}
