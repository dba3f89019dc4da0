/*
 * Lists notices fetched from the server and routes to the add, edit and settings screens. getData
 * requests all notices with the stored uid and sign, keeps the "data" array in ja for taps, and
 * hands the whole answer to Adapter_Notify. A tap reads the notice at that position from ja and
 * passes its fields as extras. Results from the add or edit screens call getData again.
 */
package com.jaldanor.inspect.ThirdLevel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.jaldanor.inspect.Adapter.Adapter_Notify;
import com.jaldanor.inspect.ForthLevel.Edit_Notify_Message;
import com.jaldanor.inspect.ForthLevel.Set_Notify_Message;
import com.jaldanor.inspect.R;
import com.jaldanor.inspect.Util.Diary;
import com.jaldanor.inspect.Util.OkManager;
import com.jaldanor.inspect.Util.SharedPreferencesHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知管理: the notice list. Add and a tapped notice open Edit_Notify_Message, which answers 0
 * for an added notice and 1 for an edited one; either reloads the list.
 */
public class Notify_Message extends Activity {
	/**
	 * Sent as the "tag" extra to mark an add or an edit.
	 */
	public static String AddTag = "AddTag";
	public static String EditTag = "EditTag";
	private String url = "https://api.example/Cusapi/getnoticebyid";
	private ImageView back, add, set;
	private ListView list_notify;
	private Adapter_Notify mAdapter;
	/**
	 * Replaced on every answer. The tap handler indexes it by list position, so it has to match
	 * the rows the adapter was given.
	 */
	private JSONArray ja;
	private SharedPreferencesHelper sharedPreferencesHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.nodify_message);
		back = (ImageView) findViewById(R.id.back);
		add = (ImageView) findViewById(R.id.add);
		set = (ImageView) findViewById(R.id.set);
		list_notify = (ListView) findViewById(R.id.list_notify1);
		sharedPreferencesHelper = new SharedPreferencesHelper(this, "dzh");
		mAdapter = new Adapter_Notify(this);
		list_notify.setAdapter(mAdapter);
		getData();
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Notify_Message.this, Edit_Notify_Message.class);
				intent.putExtra("tag", AddTag);
				startActivityForResult(intent, 0);
			}
		});
		set.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Notify_Message.this, Set_Notify_Message.class));
			}
		});
		list_notify.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// If any field is missing, getString throws before startActivityForResult, so
					// nothing opens and the row is not selected.
					JSONObject notice = ja.getJSONObject(position);
					Intent intent = new Intent(Notify_Message.this, Edit_Notify_Message.class);
					intent.putExtra("tag", EditTag);
					intent.putExtra("id", notice.getString("id"));
					intent.putExtra("notice_type", notice.getString("notice_type"));
					intent.putExtra("state", notice.getString("notice_type"));
					intent.putExtra("notice_title", notice.getString("notice_title"));
					intent.putExtra("notice_value", notice.getString("notice_value"));
					// The server's recver field is passed as notice_man.
					intent.putExtra("notice_man", notice.getString("recver"));
					startActivityForResult(intent, 1);
					mAdapter.setSeclection(position);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode is not checked. Result 0 is also Activity.RESULT_CANCELED, so backing out of
		// the editor without a result reloads the list too. Set_Notify_Message is started without
		// a result, so it never reaches this method.
		if (resultCode == 0 || resultCode == 1) {
			getData();
		}
	}

	private void getData() {
		String URL = url + "?uid=" + sharedPreferencesHelper.getSharedPreference("uid", "")
				+ "&sign=" + sharedPreferencesHelper.getSharedPreference("sign", "").toString();
		OkManager.getInstance().asyncJsonObjectByUrl(URL, new OkManager.Fun4() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				Diary.Out("获取通知信息=" + jsonObject);
				// optJSONArray gives null when data is missing or is not an array.
				ja = jsonObject.optJSONArray("data");
				mAdapter.setNotifyItem(jsonObject);
				mAdapter.notifyDataSetChanged();
			}
		});
	}
}
