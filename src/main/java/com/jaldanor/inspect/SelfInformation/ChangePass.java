/*
 * Changes the user's password. Save checks that the old password matches, that the new one is
 * non-empty and that the repeat matches, in that order, showing a toast for the first failure. The
 * old password is compared as PasswordDigest.of(mobile, text) against the "password" preference.
 * Once all checks pass, the new password goes to the server, and only an answer with ret "000000"
 * updates the stored digest and closes the screen.
 */
package com.jaldanor.inspect.SelfInformation;

import android.app.Activity;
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
import com.jaldanor.inspect.Util.PasswordDigest;
import com.jaldanor.inspect.Util.SharedPreferencesHelper;

import org.json.JSONObject;

/**
 * 修改密码: checks the old password against the one stored at login and saves the new one.
 */
public class ChangePass extends Activity implements OnClickListener {
	private ImageView back;
	private TextView save;
	private EditText old_pass, new_pass, sure_pass;
	private SharedPreferencesHelper sharedPreferencesHelper;
	private String url = "https://api.sitecheck.example/Userapi/updateuinfo";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.change_pass);
		sharedPreferencesHelper = new SharedPreferencesHelper(this, "dzh");
		back = (ImageView) findViewById(R.id.back);
		save = (TextView) findViewById(R.id.save);
		old_pass = (EditText) findViewById(R.id.old_pass);
		new_pass = (EditText) findViewById(R.id.new_pass);
		sure_pass = (EditText) findViewById(R.id.sure_pass);
		back.setOnClickListener(this);
		save.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.save:
			final String password = new_pass.getText().toString();
			final String mobile = sharedPreferencesHelper.getSharedPreference("mobile", "").toString();
			// The stored value is a digest keyed by mobile, so the typed old password goes through
			// the same PasswordDigest.of before comparing.
			if (!PasswordDigest.of(mobile, old_pass.getText().toString()).equals(sharedPreferencesHelper.getSharedPreference("password", ""))) {
				Toast.makeText(getApplicationContext(), "原密码错误", Toast.LENGTH_SHORT).show();
			} else if (password.length() == 0) {
				Toast.makeText(getApplicationContext(), "请输入新密码", Toast.LENGTH_SHORT).show();
			} else if (!password.equals(sure_pass.getText().toString())) {
				Toast.makeText(getApplicationContext(), "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
			} else {
				String URL = url + "?uid=" + sharedPreferencesHelper.getSharedPreference("uid", "")
						+ "&sign=" + sharedPreferencesHelper.getSharedPreference("sign", "").toString()
						+ "&password=" + Uri.encode(password);
				OkManager.getInstance().asyncJsonObjectByUrl(URL, new OkManager.Fun4() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						Diary.Out("修改密码=" + jsonObject);
						// Any other ret leaves the stored digest unchanged and the screen open,
						// with no message.
						if ("000000".equals(jsonObject.optString("ret"))) {
							// Re-digesting with the same mobile lets the next old-password check
							// here accept the new password.
							sharedPreferencesHelper.put("password", PasswordDigest.of(mobile, password));
							Toast.makeText(getApplicationContext(), "密码修改成功", Toast.LENGTH_SHORT).show();
							finish();
						}
					}
				});
			}
			break;
		}
	}
}
