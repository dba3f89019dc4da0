/*
 * Lets the user type a signature and hands it back to the caller as an activity result; back
 * closes without a result, and save returns the text only when the field is not empty.
 */
package com.jaldanor.inspect.SelfInformation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldanor.inspect.R;

public class Edit_sign extends Activity implements OnClickListener{
	private TextView save;
	private EditText edit_sign;
	private ImageView back;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title request is made before setContentView, which Android requires for window
		// features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_sign);
		bindView();
	}
	private void bindView() {
		save = (TextView)findViewById(R.id.save);
		save.setOnClickListener(this);
		edit_sign  = (EditText)findViewById(R.id.edit_sign);
		back = (ImageView)findViewById(R.id.back);
		back.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back:
			finish();
			break;
		case R.id.save:
			if(edit_sign.getText().toString().length()!=0){
				Intent data =new Intent("sign");
				data.putExtra("sign", edit_sign.getText().toString());
				// Result code 1 with a "sign" extra carries the text to the caller's
				// onActivityResult.
				setResult(1, data);
				finish();
			}else{
				// An empty field keeps the screen open and only shows this hint.
				Toast.makeText(getApplicationContext(), "请先编辑签名后再保存", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
}
