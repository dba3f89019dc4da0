/*
 * Shows the bound_pho layout with no title bar and wires its back image and bound button to one
 * click handler. In the code shown, either click simply finishes the activity and returns to the
 * previous screen.
 */
package com.jaldanor.inspect_simple.Selfinformation;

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
		// Must run before setContentView, because window features cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.bound_pho);
		
		bindView();
	}

	private void bindView() {
		back=(ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		
		bound=(Button) findViewById(R.id.bound);
		bound.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back:
			finish();
			break;
		case R.id.bound:
			finish();
			break;
		}
	}

}
