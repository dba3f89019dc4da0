/*
 * Shows one company's details fetched from a remote API. onCreate binds the views, creates the
 * preference store and then calls getCompany, which builds a query from the stored uid, sign and
 * compid. The async callback fills the text fields and the check mark from the first element of
 * the response's "data" array. The edit link opens Edit_Company_Manage and the back icon finishes
 * the activity. Nothing here reloads the data after the edit screen returns.
 */
package com.jaldanor.inspect.ThirdLevel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldanor.inspect.ForthLevel.Edit_Company_Manage;
import com.jaldanor.inspect.R;
import com.jaldanor.inspect.Util.Diary;
import com.jaldanor.inspect.Util.OkManager;
import com.jaldanor.inspect.Util.SharedPreferencesHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Company_Manage extends Activity {

	private TextView edit_company;
	private ImageView back;
	private TextView compname;
	private TextView pepocode;
	private TextView location;
	private TextView connector;
	private TextView phone;
	private CheckedTextView wiperSwitch1;
	private SharedPreferencesHelper sharedPreferencesHelper;
	/**
	 * Base endpoint; getCompany appends the query string to it.
	 */
	String url = "https://api.example/Userapi/getcompanyinfo";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.companymanage);
		bindView();
		// This must be created before getCompany, which reads uid, sign and compid from this
		// store.
		sharedPreferencesHelper = new SharedPreferencesHelper(this, "dzh");

		
		getCompany();
		edit_company.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Company_Manage.this,
						Edit_Company_Manage.class);
				startActivity(intent);
			}
			
		});
		back.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
	}

	private void bindView() {
		edit_company = (TextView)findViewById(R.id.edit);
		back = (ImageView)findViewById(R.id.back);
		compname = (TextView)findViewById(R.id.edit_department_name);
		pepocode = (TextView)findViewById(R.id.edit_user_code);
		location = (TextView)findViewById(R.id.edit_location);
		connector = (TextView)findViewById(R.id.edit_connect);
		phone = (TextView)findViewById(R.id.edit_connectnum);
		wiperSwitch1 = (CheckedTextView)findViewById(R.id.wiperSwitch1);
	}

	public void getCompany(){
		// Missing preferences default to empty values. For example, uid "12", sign "ab" and compid
		// "3" give url?uid=12&sign=ab&compid=3.
		String URL = url + "?uid="
				+ sharedPreferencesHelper.getSharedPreference("uid", "") + "&sign="
				+ sharedPreferencesHelper.getSharedPreference("sign", "").toString()
				+"&compid="+sharedPreferencesHelper.getSharedPreference("compid", "");
		Diary.Out("URL=" + url);
		OkManager.getInstance().asyncJsonObjectByUrl(URL, new OkManager.Fun4(){
			@Override
			public void onResponse(JSONObject jsonObject) {
				Diary.Out("jsonObject=" + jsonObject);
				JSONArray ja;
				try {
					// Only the first company in "data" is shown. An empty array or a missing key
					// throws JSONException, which leaves the remaining fields untouched.
					ja = jsonObject.getJSONArray("data");
					// org.json's getString returns the text "null" for a JSON null, so that case
					// is shown as blank instead of the word "null".
					if(ja.getJSONObject(0).getString("company_name").toString().equals("null")){
						compname.setText("");
					}else{
						compname.setText(""+ja.getJSONObject(0).getString("company_name"));
					}
					if(ja.getJSONObject(0).getString("company_cert").toString().equals("null")){
						pepocode.setText("");
					}else{
						pepocode.setText(""+ja.getJSONObject(0).getString("company_cert"));
					}
					Diary.Out(""+ja.getJSONObject(0).getString("company_addr"));
					if(ja.getJSONObject(0).getString("company_addr").toString().equals("null")){
						location.setText("");
					}else{
						location.setText(""+ja.getJSONObject(0).getString("company_addr"));
					}
					if(ja.getJSONObject(0).getString("company_cman").toString().equals("null")){
						connector.setText("");
					}else{
						connector.setText(""+ja.getJSONObject(0).getString("company_cman"));
					}
					if(ja.getJSONObject(0).getString("company_phone").toString().equals("null")){
						phone.setText("");
					}else{
						phone.setText(""+ja.getJSONObject(0).getString("company_phone"));
					}
					// Only "0" checks the box; any other value, such as "1", unchecks it.
					if(ja.getJSONObject(0).getString("isdel").toString().equals("0")){
						wiperSwitch1.setChecked(true);
					}
					else{
						wiperSwitch1.setChecked(false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
}
