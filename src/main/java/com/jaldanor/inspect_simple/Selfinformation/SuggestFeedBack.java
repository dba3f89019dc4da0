/*
 * Sends the text in sug3 to the server as user feedback. Submit builds a GET URL from the stored
 * uid and sign plus the encoded text as fdv, then calls OkManager asynchronously. The reply is
 * only logged and the screen stays open.
 */
package com.jaldanor.inspect_simple.Selfinformation;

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
import com.jaldanor.inspect_simple.Utils.Diary;
import com.jaldanor.inspect.Util.OkManager;
import com.jaldanor.inspect.Util.SharedPreferencesHelper;

import org.json.JSONObject;

public class SuggestFeedBack extends Activity implements OnClickListener{

	private TextView sug2;
	private TextView sug3;
	private Button submit;
	private ImageView back;
	private String url = "https://api.app.example/Userapi/feedback";
	private SharedPreferencesHelper sharedPreferencesHelper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.suggest);
		
		bindView();
		
		sharedPreferencesHelper = new SharedPreferencesHelper(this, "dzh");
	}

	private void bindView() {
		back=(ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		
		submit=(Button) findViewById(R.id.submit);
		submit.setOnClickListener(this);
		
		sug2=(TextView) findViewById(R.id.sug2);
		sug3=(TextView) findViewById(R.id.sug3);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back:
			finish();
			break;
		case R.id.submit:
			 // There is no emptiness check, so an empty field is sent as an empty fdv. uid and
			 // sign go in unencoded, and only the feedback text passes through Uri.encode.
			 String URL=url+"?uid="+sharedPreferencesHelper.getSharedPreference("uid", "")+
                     "&sign="+sharedPreferencesHelper.getSharedPreference("sign", "").toString()+
                     "&fdv="+Uri.encode(sug3.getText().toString());
			 Diary.Out("URL"+URL);
			 // The callback can capture URL because the local is never reassigned and so is
			 // effectively final.
			 OkManager.getInstance().asyncJsonObjectByUrl(URL,new OkManager.Fun4() {
	        		   @Override
	        		   public void onResponse(JSONObject jsonObject) 
	        		   {  
	        			   // The JSON reply is not inspected, so the outcome is visible only in
	        			   // the log.
	        			   Diary.Out("ok"+URL);
	        		   }
	        		});
			break;
		}
	}

}
