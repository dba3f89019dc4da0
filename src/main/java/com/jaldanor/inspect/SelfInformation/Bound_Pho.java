/*
 * Shows the bound_pho screen without a title bar and closes it from either of its two controls;
 * onCreate inflates the layout and bindView then wires both views to the activity's one click
 * handler.
 */
package com.jaldanor.inspect.SelfInformation;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.jaldanor.inspect.R;

public class Bound_Pho extends Activity implements OnClickListener{
	private ImageView back;
	private Button bound;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bound_pho);
		bindView();
	}
	private void bindView() {
		back = (ImageView)findViewById(R.id.back);
		back.setOnClickListener(this);
		bound = (Button)findViewById(R.id.bound);
		bound.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back:
			finish();
			break;
		// The bound button does no work of its own here and, like back, only finishes the
		// activity.
		case R.id.bound:
			finish();
			break;
		}
	}
}
