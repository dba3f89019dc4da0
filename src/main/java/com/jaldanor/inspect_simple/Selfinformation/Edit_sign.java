/*
 * Collects a signature line and hands it back to the calling activity without any network call. A
 * non-empty field becomes a "sign" extra under result code 1 and the activity finishes, while an
 * empty field only shows a toast.
 */
package com.jaldanor.inspect_simple.Selfinformation;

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
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_sign);
		
		bindView();
		
	}

	private void bindView() {
		save=(TextView) findViewById(R.id.save);
		save.setOnClickListener(this);
		
		edit_sign=(EditText) findViewById(R.id.edit_sign);
		
		back=(ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back:
			finish();
			break;
		case R.id.save:
			if(edit_sign.getText().toString().length()==0){
				Toast.makeText(getApplicationContext(), "请先编辑签名后再保存", Toast.LENGTH_SHORT).show();
			}else{
				
				// Result code 1 differs from the 0 that Edit_Name returns. The text is returned
				// exactly as typed, so a field of only spaces also passes the check above.
				Intent intent=new Intent("sign");
				intent.putExtra("sign", edit_sign.getText().toString());
				setResult(1, intent);
				finish();
			}
			break;
		}
	}

}
