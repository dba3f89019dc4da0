/*
 * Resets a forgotten password in two steps with an SMS code. The get-code button sends the typed
 * mobile number to the code endpoint. The confirm button then sends the mobile, the code and the
 * new password to the reset endpoint and reads the "ret" field of the reply to decide between
 * returning to login and reporting a bad code. Every user value is URL-encoded into the query
 * string.
 */
package com.jaldanor.inspect.Activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldanor.inspect.R;
import com.jaldanor.inspect.Util.OkManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick serves all three clickable views and dispatches on view id.
 */
public class ForgetPassword extends Activity implements View.OnClickListener {
	private ImageView back;
	private TextView getCode;
	private EditText mobile,code,newpass;
	private Button sure;
	private String urlcode="https://api.sitecheck.example/Userapi/getmobilecode";
	private String urlreset="https://api.sitecheck.example/Userapi/mobileforget";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.forgetpassword);
		bindView();
	}
	private void bindView(){
		back=(ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		getCode=(TextView) findViewById(R.id.get_code);
		getCode.setOnClickListener(this);
		mobile=(EditText) findViewById(R.id.edit_phonenum);
		sure=(Button) findViewById(R.id.ok);
		sure.setOnClickListener(this);
		code=(EditText) findViewById(R.id.edit_code);
		newpass=(EditText) findViewById(R.id.newpass);
	}
	@Override
	public void onClick(View v) {		
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.get_code:
			// Uri.encode escapes characters such as '+' or spaces in the typed number; the success
			// toast appears whenever the callback runs, whatever the reply contains.
			OkManager.getInstance().asyncJsonObjectByUrl(urlcode+"?mobile="+Uri.encode(mobile.getText().toString()), new OkManager.Fun4() {
				@Override
				public void onResponse(JSONObject jsonObject) {
					Toast.makeText(getApplicationContext(), "验证码已发往手机信息，请注意查看", Toast.LENGTH_SHORT).show();
				}		
			});
			break;
		case R.id.ok:
			if(code==null)
			{
				Toast.makeText(getApplicationContext(),"请输入验证码", Toast.LENGTH_SHORT).show();
			}
			if(code!=null)
			{
				// Builds the query from three encoded fields, e.g.
				// mobile=123&code=4567&newpass=abc.
				OkManager.getInstance().asyncJsonObjectByUrl(urlreset+"?mobile="+Uri.encode(mobile.getText().toString())+"&code="+Uri.encode(code.getText().toString())+"&newpass="+Uri.encode(newpass.getText().toString()), new OkManager.Fun4() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						String ret=null;
						try {
							// If "ret" is missing, the exception is only printed and ret stays
							// null, which leads to the error toast below.
							ret=jsonObject.getString("ret");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Constant on the left so a null ret compares false instead of throwing;
						// only this exact value resets and closes the screen.
						if("000000".equals(ret))
						{
							Toast.makeText(getApplicationContext(),"密码已经重置，返回登录", Toast.LENGTH_SHORT).show();
							finish();
						}
						else
						{
							Toast.makeText(getApplicationContext(),"验证码错误", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
			break;
		}		
	}

}
