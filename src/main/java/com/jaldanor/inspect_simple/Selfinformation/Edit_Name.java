/*
 * Lets the user edit a nickname and saves it to the server before handing it back to the caller.
 * Save reads uid and sign from the "dzh" preferences and sends the trimmed name through OkManager.
 * Only a "000000" ret sets result code 0 with the name and finishes; any other reply keeps the
 * screen open with a toast.
 */
package com.jaldanor.inspect_simple.Selfinformation;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldanor.inspect.R;
import com.jaldanor.inspect.Util.Diary;
import com.jaldanor.inspect.Util.OkManager;
import com.jaldanor.inspect.Util.SharedPreferencesHelper;

import org.json.JSONObject;

public class Edit_Name extends Activity implements OnClickListener{
	private ImageView back;
	private TextView save;
	private EditText name;
	private ImageView delete;
	SharedPreferencesHelper sharedPreferencesHelper;
	String url = "https://api.app.example/Userapi/updateuinfo";
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_name);
		
		bindView();
		// Created after bindView, but it is read only inside the save handler, so the order is
		// harmless.
		sharedPreferencesHelper = new SharedPreferencesHelper(this, "dzh");
	}
	private void bindView() {
		back=(ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		
		save=(TextView) findViewById(R.id.save);
		save.setOnClickListener(this);
		
		name=(EditText) findViewById(R.id.name);
		delete=(ImageView) findViewById(R.id.delete);
		delete.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back:
			finish();
			break;
		case R.id.save:
			if(name.getText().toString().length()==0){//输入框为空时提示先编辑
				Toast.makeText(getApplicationContext(), "请先编辑昵称后再保存", Toast.LENGTH_SHORT).show();
			}else{
				// Only a zero-length field is rejected above, so a field of only spaces passes and
				// is sent as an empty nickname after trim(). Uri.encode keeps spaces, ampersands
				// and non-ASCII text from breaking the query.
				String URL=url+"?uid="+sharedPreferencesHelper.getSharedPreference("uid", "")+
            			"&sign="+sharedPreferencesHelper.getSharedPreference("sign", "").toString()+
            			"&nickname="+Uri.encode(name.getText().toString().trim());
				OkManager.getInstance().asyncJsonObjectByUrl(URL,new OkManager.Fun4() {
            		   @Override
            		   public void onResponse(JSONObject jsonObject) 
            		   {  
            			   Diary.Out("JS="+jsonObject);
            			   if("000000".equals(jsonObject.optString("ret"))){
            				   Intent intent=new Intent("name");
            				   // The extra carries the untrimmed field text, not the trimmed value
            				   // that was sent.
            				   intent.putExtra("name", name.getText().toString());
            				   setResult(0, intent);
            				   finish();
            			   }else{
            				   // Shows the server's msg field, and falls back to the fixed text
            				   // when the reply has no msg.
            				   Toast.makeText(getApplicationContext(), jsonObject.optString("msg", "保存失败"), Toast.LENGTH_SHORT).show();
            			   }
            		   }
            		});
			}
			break;
		case R.id.delete:
			name.setText("");
			break;
		}
	}

}
