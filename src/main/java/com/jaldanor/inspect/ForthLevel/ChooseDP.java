/*
 * Lets the user pick departments from a list supplied by the server and passes their ids to
 * InviteMember. onCreate binds the views, requests the list with the uid and sign stored under
 * "dzh", and installs the adapter. The response fills both the adapter and the field ja. The next
 * button maps the adapter's selected row positions back to entries of ja, so ja's order has to
 * match the adapter's rows.
 */
package com.jaldanor.inspect.ForthLevel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldanor.inspect.Adapter.Adapter_belongdp;
import com.jaldanor.inspect.R;
import com.jaldanor.inspect.Util.Diary;
import com.jaldanor.inspect.Util.OkManager;
import com.jaldanor.inspect.Util.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseDP extends Activity {
	private TextView next;
	private ImageView back;
	private ListView listdp;
	Adapter_belongdp adapter;
	private SharedPreferencesHelper sharedPreferencesHelper;
	private String url = "https://xcapi.buildsafe.cn/Userapi/getdepartlist";
	JSONArray ja;
	ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
	private List mList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.choosedp);
		bindView();
		sharedPreferencesHelper = new SharedPreferencesHelper(ChooseDP.this,
				"dzh");
		getdepart();
		adapter = new Adapter_belongdp(this);
		listdp.setAdapter(adapter);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The keys of adapter.state are read as Integer row positions, and each one
				// indexes into ja to fetch that department's id; for example, keys {0, 2} give the
				// ids of the first and third entries.
				Map state = adapter.state;
				state.keySet().toArray();
				// 将数据添加进Arraylist当中
				ArrayList<String> getid = new ArrayList<String>();
				for (int i = 0; i < state.keySet().toArray().length; i++) {
					int j = (Integer) state.keySet().toArray()[i];
					// An entry without "id" is logged and skipped, so getid can end up shorter
					// than the selection.
					try {
						getid.add(ja.getJSONObject(j).getString("id"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Diary.Out("id=" + getid);

				}
				Intent intent = new Intent(ChooseDP.this, InviteMember.class);
				// An empty selection still starts InviteMember, with an empty list under "sendid".
				intent.putExtra("sendid", getid);
				startActivity(intent);
			}
		});
	}

	private void bindView() {
		next = (TextView) findViewById(R.id.next);
		listdp = (ListView) findViewById(R.id.list_bedp);
		back = (ImageView) findViewById(R.id.back);
	}

	public void getdepart() {
		// uid and sign default to empty strings when they are not stored.
		String URL = url + "?uid="
				+ sharedPreferencesHelper.getSharedPreference("uid", "")
				+ "&sign="
				+ sharedPreferencesHelper.getSharedPreference("sign", "").toString();
		Diary.Out("获取部门信息路径=" + URL);
		OkManager.getInstance().asyncJsonObjectByUrl(URL,
				new OkManager.Fun4() {

					@Override
					public void onResponse(JSONObject jsonObject) {
						// 获取到所有的部门信息，渲染到页面上
						adapter.SetdpItem(jsonObject);
						adapter.notifyDataSetChanged();
						// ja is assigned only here, after the adapter has received the same
						// response, and it stays an empty array if "data" is missing.
						ja = new JSONArray();
						try {
							ja = jsonObject.getJSONArray("data");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

}
