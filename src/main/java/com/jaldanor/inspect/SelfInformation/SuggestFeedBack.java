/*
 * Feedback screen that sends the text typed in sug3 to a fixed server endpoint as a GET query,
 * together with the uid and sign values saved in the "dzh" preferences. The request runs
 * asynchronously through OkManager and the reply is only logged.
 */
package com.jaldanor.inspect.SelfInformation;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldanor.inspect.R;
import com.jaldanor.inspect.Util.Diary;
import com.jaldanor.inspect.Util.OkManager;
import com.jaldanor.inspect.Util.SharedPreferencesHelper;

import org.json.JSONObject;

public class SuggestFeedBack extends Activity implements OnClickListener{
	private ImageView back;
	private TextView sug2;
	private TextView sug3;
	private Button submit;
	private SharedPreferencesHelper sharedPreferencesHelper;
	private String url="https://api.app-server.example/Userapi/feedback";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.suggest);
		bindView();
		sharedPreferencesHelper = new SharedPreferencesHelper(SuggestFeedBack.this,"dzh");
		
	}
	private void bindView() {
		back = (ImageView)findViewById(R.id.back);
		back.setOnClickListener(this);
		submit = (Button)findViewById(R.id.submit);
		submit.setOnClickListener(this);
		sug2 = (TextView)findViewById(R.id.sug2);
		sug3 = (TextView)findViewById(R.id.sug3);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back:
			finish();
			break;
		case R.id.submit:
			// The query string is built by hand: only the feedback text goes through Uri.encode,
			// so an entry like a b&c is sent as a%20b%26c, while uid and sign are appended as
			// stored and become empty when missing.
			final String URL = url +
					"?uid=" + sharedPreferencesHelper.getSharedPreference("uid","") +
					"&sign=" + sharedPreferencesHelper.getSharedPreference("sign","").toString() +
					"&fdv=" + Uri.encode(sug3.getText().toString());
			Diary.Out("URL"+url);
			OkManager.getInstance().asyncJsonObjectByUrl(URL, new OkManager.Fun4() {
				@Override
				public void onResponse(JSONObject jsonObject) {
					Diary.Out("ok"+url);
				}
			});
			break;
		}
	}
}
