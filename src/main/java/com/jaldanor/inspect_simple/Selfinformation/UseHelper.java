/*
 * Displays the helper layout, which holds a WebView, with no title bar. The back image is the only
 * view with a click handler, and it finishes the activity.
 */
package com.jaldanor.inspect_simple.Selfinformation;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;

import com.jaldanor.inspect.R;

public class UseHelper extends Activity implements OnClickListener{

	private WebView webhelper;
	private ImageView back;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.helper);
		
		bindView();
	}

	private void bindView() {
		back=(ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		
		// Kept as a field, but this class sets no URL or settings on it.
		webhelper=(WebView) findViewById(R.id.webhelper);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back:
			finish();
			break;
		}
	}

}
