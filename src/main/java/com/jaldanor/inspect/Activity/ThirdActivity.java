/*
 * Fetches a department list from a web API, shows it in a list, filters it as the user types, and
 * opens a member screen for the tapped department. onCreate binds the views and registers a
 * network-change receiver. It then calls getDepart. That callback stores the raw array in the
 * static jd, hands the whole response to Adapter_Department, and sends message 1 to the static
 * handler, which hides nonet when jd is non-empty. Each search edit refetches the full list and
 * keeps only the entries whose depart_name or depart_desc contains the typed text. The views,
 * helper and jd are static so that the receiver's static Ahavenet can reload the list, but that
 * works only after onCreate has set them.
 */
package com.jaldanor.inspect.Activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldanor.inspect.Adapter.Adapter_Department;
import com.jaldanor.inspect.FifthLevel.MemberInDp;
import com.jaldanor.inspect.ForthLevel.ChooseDP;
import com.jaldanor.inspect.R;
import com.jaldanor.inspect.Util.OkManager;
import com.jaldanor.inspect.Util.SharedPreferencesHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThirdActivity extends Activity {
	/**
	 * Guards onDestroy so that unregisterReceiver runs only after registerReceiver has succeeded
	 * in onCreate.
	 */
	private boolean isRegistered = false;
	private PNetWorkChangReceiver netWorkChangReceiver;
	private ImageView back;
	private TextView invite;
	/**
	 * Static so the static handler and Ahavenet can reach it; it stays null until bindView runs.
	 */
	static ImageView nonet;
	private static ListView list_depart;
	EditText search;
	Context context;
	private static String url = "https://xcapi.inspection.example/Userapi/"
			+ "getuserlistbydpid";
	/**
	 * Overwritten by getMember; the search watcher builds its request in a local variable of the
	 * same name instead.
	 */
	static String URL;
	private static String urldepart = "https://xcapi.inspection.example/Userapi/"
			+ "getdepartlist";

	static String URL1;
	static Adapter_Department dAdapter;
	private static SharedPreferencesHelper sharedPreferencesHelper;
	static JSONObject object;
	/**
	 * Item clicks read positions from jd, so a filter result replaces it only when non-empty; an
	 * empty result leaves the previous list here.
	 */
	static JSONArray jd;// 部门列表数据
	/**
	 * Holds the latest filter result, even when it is empty.
	 */
	static JSONArray jm;// 搜索过滤后的部门列表

	/**
	 * Sent to ChooseDP under the "Tag" extra; EditTag is sent to MemberInDp under "depart_tag".
	 */
	public static String AddTag = "AddTag";// 添加标签
	public static String EditTag = "EditTag";// 编辑标签

	final static JSONArray parentjson = new JSONArray();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.third_page);

		// Must run first, because setAdapter below and the getDepart callback's handler both use
		// the views it assigns.
		bindView();

		// 网络监听
		netWorkChangReceiver = new PNetWorkChangReceiver();
		IntentFilter filter = new IntentFilter();
		// The receiver only logs the Wi-Fi state action; it reloads or clears only on the
		// connectivity action.
		filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
		filter.addAction("android.net.wifi.STATE_CHANGE");
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(netWorkChangReceiver, filter);
		isRegistered = true;
		// Must exist before getDepart, which reads uid and sign from it.
		sharedPreferencesHelper = new SharedPreferencesHelper(this,
				"dzh");

		// 获取部门名称
		getDepart();
		// 展示部门
		dAdapter = new Adapter_Department(ThirdActivity.this);
		list_depart.setAdapter(dAdapter);

		// listItem 点击时跳转Activity
		listViewClick();

		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ThirdActivity.this.finish();
			}
		});

		invite.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ThirdActivity.this, ChooseDP.class);
				intent.putExtra("Tag", AddTag);
				// Request code 1 routes the result to case 1 of onActivityResult.
				ThirdActivity.this.startActivityForResult(intent, 1);
			}
		});

		// add Listener: search
		search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String URL = null;
				try {
					// Sends the stored uid and sign, read with empty defaults, as query
					// parameters.
					URL = urldepart
							+ "?uid="
							+ sharedPreferencesHelper
									.getSharedPreference("uid", "") + "&sign="
							+ sharedPreferencesHelper
									.getSharedPreference("sign", "").toString();
				} catch (Exception e) {
					e.printStackTrace();
				}
				OkManager.getInstance().asyncJsonObjectByUrl(URL,
						new OkManager.Fun4() {

							@Override
							public void onResponse(JSONObject jsonObject) {
								// If the response has no "data" array, jb stays empty, the loop
								// runs zero times, and the adapter receives an empty list.
								JSONArray jb = new JSONArray();
								try {
									// 原始的部门数据 jb
									jb = jsonObject.getJSONArray("data");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								JSONArray jnew = new JSONArray();
								for (int i = 0; i < jb.length(); i++) {
									try {
										JSONObject jc = jb.getJSONObject(i);
										// Matching is a case-sensitive substring test. For
										// example, "ops" matches "DevOps" but not "Ops Center".
										// Empty text matches every entry, so clearing the box
										// brings back the full list.
										if (jb.getJSONObject(i)
												.getString("depart_name")
												.contains(
														search.getText()
																.toString())
												|| jb.getJSONObject(i)
														.getString("depart_desc")
														.contains(
																search.getText()
																		.toString())) {
											jnew.put(jc);
										}

									} catch (JSONException e) {
										e.printStackTrace();
									}
								}

								jm = jnew;// 搜索后的部门数据
								if (jnew.length() != 0) {
									jd = jnew;// 列表显示的部门数据
								}
								// The adapter gets jnew even when it is empty, while jd keeps the
								// last non-empty list.
								dAdapter.SetDepartItem1(jnew);
								dAdapter.notifyDataSetChanged();

								// 监听--点击后跳转
								listViewClick();
							}
						});
			}
		});
	}

	// listViewClick() 部门监听--点击后跳转
	private void listViewClick() {
		list_depart
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						Intent intent = new Intent(ThirdActivity.this,
								MemberInDp.class);
						intent.putExtra("depart_tag", EditTag);

						String did = null;
						String depart_name = null;
						String depart_desc = null;
						// If any field is missing, the remaining lookups are skipped and the later
						// extras carry null. "did" is written twice with the same value.
						try {
							// 列表显示的部门数据
							did = jd.getJSONObject(position).getString(
									"id");
							depart_name = jd.getJSONObject(position)
									.getString("depart_name");
							depart_desc = jd.getJSONObject(position)
									.getString("depart_desc");

							intent.putExtra("did", did);
							intent.putExtra("title", depart_name);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						intent.putExtra("ManInDp", "THIRD");

						// 传数据进去
						intent.putExtra("did", did);
						intent.putExtra("depart_name", depart_name);
						intent.putExtra("depart_desc", depart_desc);

						// Request code 2 routes the result to case 2 of onActivityResult.
						ThirdActivity.this.startActivityForResult(intent, 2);
					}
				});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Neither case reloads the list; each only posts an empty runnable 200 ms later.
		switch (requestCode) {
		case 1:
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
				}
			}, 200);
			break;
		case 2:
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
				}
			}, 200);
			break;
		}
	}

	// 取人员
	private void getMember() {
		// Requests the users of department id "1" with the same uid and sign parameters; the
		// callback only reads the "data" array.
		URL = url
				+ "?uid="
				+ sharedPreferencesHelper.getSharedPreference("uid", "")
				+ "&sign="
				+ sharedPreferencesHelper.getSharedPreference("sign", "").toString()
				+ "&departid=" + "1";
		OkManager.getInstance().asyncJsonObjectByUrl(URL,
				new OkManager.Fun4() {

					@Override
					public void onResponse(JSONObject jsonObject) {
						try {
							JSONArray temp = jsonObject.getJSONArray("data");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

	}

	// 异步更新department信息：getDepart()
	private static void getDepart() {
		URL1 = urldepart
				+ "?uid="
				+ sharedPreferencesHelper.getSharedPreference("uid", "")
				+ "&sign="
				+ sharedPreferencesHelper.getSharedPreference("sign", "").toString();
		OkManager.getInstance().asyncJsonObjectByUrl(URL1,
				new OkManager.Fun4() {

					@Override
					public void onResponse(JSONObject jsonObject) {
						try {
							// 原始的部门数据
							jd = jsonObject.getJSONArray("data");

							// The adapter receives the whole response object, while jd keeps only
							// its "data" array.
							dAdapter.SetDepartItem(jsonObject);
							// The view change is left to the handler below rather than being done
							// inside the network callback.
							handler.sendEmptyMessage(1);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	// 句柄
	private static Handler handler = new Handler() {
		// Counts messages whose what is 0.
		private int process = 0;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				process++;
				break;
			case 1:
				// nonet is hidden only when at least one department came back; an empty list
				// leaves it as it was.
				if (jd.length() != 0) {
					nonet.setVisibility(View.GONE);
				}
				break;
			}
		}
	};

	private void bindView() {
		nonet = (ImageView) findViewById(R.id.nonet);
		invite = (TextView) findViewById(R.id.invite);
		back = (ImageView) findViewById(R.id.back);
		list_depart = (ListView) findViewById(R.id.list_department_manage);
		search = (EditText) findViewById(R.id.search);
	}

	/**
	 * Called by the receiver when a Wi-Fi or mobile network connects. It needs list_depart, nonet
	 * and sharedPreferencesHelper to have been set by onCreate.
	 */
	public static void Ahavenet() {
		list_depart.setVisibility(View.VISIBLE);
		nonet.setVisibility(View.GONE);
		getDepart();
	}

	private static void Anonet() {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resets nonet to visible before the receiver is removed.
		nonet.setVisibility(View.VISIBLE);
		if (isRegistered) {
			unregisterReceiver(netWorkChangReceiver);
		}
	}

	public static class PNetWorkChangReceiver extends BroadcastReceiver {

		/**
		 * Gives the label used in the log lines. Any type other than mobile or Wi-Fi gets an empty
		 * string.
		 */
		private String getConnectionType(int type) {
			String connType = "";
			if (type == ConnectivityManager.TYPE_MOBILE) {
				connType = "网络数据";
			} else if (type == ConnectivityManager.TYPE_WIFI) {
				connType = "WIFI网络";
			}
			return connType;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (WifiManager.WIFI_STATE_CHANGED_ACTION
					.equals(intent.getAction())) {
				// Falls back to 0 when the extra is missing; no case of the switch does more than
				// break, so the state is only logged.
				int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
						0);
				Log.e("TAG", "wifiState:" + wifiState);
				switch (wifiState) {
				case WifiManager.WIFI_STATE_DISABLED:
					break;
				case WifiManager.WIFI_STATE_DISABLING:
					break;
				}
			}
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent
					.getAction())) {
				NetworkInfo info = intent
						.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
				// A connectivity broadcast without network info is ignored.
				if (info != null) {
					if (NetworkInfo.State.CONNECTED == info.getState()
							&& info.isAvailable()) {
						// A connected network of another type triggers nothing, while any state
						// that is not both connected and available goes to Anonet.
						if (info.getType() == ConnectivityManager.TYPE_WIFI
								|| info.getType() == ConnectivityManager.TYPE_MOBILE) {
							Log.i("TAG", getConnectionType(info.getType())
									+ "连上");
							Ahavenet();
						}
					} else {
						Log.i("TAG", getConnectionType(info.getType())
								+ "断开");
						Anonet();
					}
				}
			}

		}
	}

}
