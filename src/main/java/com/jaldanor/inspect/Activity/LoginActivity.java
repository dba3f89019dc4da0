/*
 * Handles phone-and-password login for accounts whose role is not "2". It also offers a WeChat
 * login button and links to registration and password recovery. onCreate wires the views,
 * registers the WeChat API, starts a repeating location fix and registers a receiver that closes
 * this screen on a "finishLogin" broadcast. Each fix replaces the static mlocation, whose
 * coordinates and address parts go out with the login request. A successful reply is saved to the
 * "dzh" preferences, then the tab screen opens with the inviter tag and this screen finishes.
 */
package com.jaldanor.inspect.Activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.jaldanor.inspect.R;
import com.jaldanor.inspect.Util.GetSign;
import com.jaldanor.inspect.Util.PasswordDigest;
import com.jaldanor.inspect.Util.OkManager;
import com.jaldanor.inspect.Util.SharedPreferencesHelper;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener, AMapLocationListener {
	private TextView forget, register;
	private Button login;
	private EditText edit_phonenum, edit_password;
	String getnum = null;
	String getpwd = null;
	private static String url = "https://api.backend.example/Userapi/mobilelogin";// 登陆接口
	private static String url1 = "https://api.backend.example/Userapi/wxlogin";// 微信登陆接口
	private SharedPreferencesHelper sharedPreferencesHelper;
	private ImageView wx_login;
	public static IWXAPI mWxApi;
	String sign = null;
	/**
	 * Values for the "Tag" extra given to TabChange; this screen only ever sends InviterTag.
	 */
	static String InviteeTag = "invitee";
	static String InviterTag = "inviter";
	// 定位需要的声明
	public AMapLocationClient mlocationClient;// 定位发起端
	/**
	 * Static, so the latest fix is shared by every instance and outlives the activity. It holds a
	 * placeholder AMapLocation until the first callback replaces it.
	 */
	public static AMapLocation mlocation = new AMapLocation("");
	private LoginActivity.FinshReceiver mfinish;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);
		sharedPreferencesHelper = new SharedPreferencesHelper(this, "dzh");
		// Built from the utoken and uid left by an earlier login, using the given defaults when a
		// key is absent.
		sign = GetSign.dealsign(sharedPreferencesHelper.getSharedPreference("utoken", "").toString(), sharedPreferencesHelper.getSharedPreference("uid", "").toString());
		registToWx();
		bindView();
		initLoc();
		mfinish = new LoginActivity.FinshReceiver();
		// Paired with unregisterReceiver in onDestroy; any component can close this screen by
		// broadcasting "finishLogin".
		registerReceiver(mfinish, new IntentFilter("finishLogin"));
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Needs onCreate to have registered mfinish and created mlocationClient; updates are
		// stopped before the client is destroyed.
		unregisterReceiver(mfinish);
		mlocationClient.stopLocation();
		mlocationClient.onDestroy();
	}
	public void initLoc() {
		mlocationClient = new AMapLocationClient(LoginActivity.this);
		// 初始化定位参数
		AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
		// 设置定位模式为高精度模式
		mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		// 设置定位间隔
		mLocationOption.setInterval(2000);
		mlocationClient.setLocationOption(mLocationOption);
		// 设置定位监听
		mlocationClient.setLocationListener(this);
		mlocationClient.startLocation();
	}
	private void registToWx() {
		mWxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
		// mWxApi is static, so the registered API stays reachable after this activity is gone.
		mWxApi.registerApp("YOUR_WX_APP_ID");
	}
	private void bindView() {
		register = (TextView) findViewById(R.id.go_register);
		login = (Button) findViewById(R.id.login);
		edit_phonenum = (EditText) findViewById(R.id.edit_phonenum);
		edit_password = (EditText) findViewById(R.id.edit_password);
		wx_login = (ImageView) findViewById(R.id.wx_login);
		wx_login.setOnClickListener(this);
		login.setOnClickListener(this);
		register.setOnClickListener(this);
		forget = (TextView) findViewById(R.id.forget);
		forget.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.go_register:
				Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
				startActivity(intent);
				break;
			case R.id.forget:
				Intent intent1 = new Intent(LoginActivity.this, ForgetPassword.class);
				startActivity(intent1);
				break;
			case R.id.login:
				String tag = "LoginActivity";
				// Hands this screen's tag to FirstActivity before the request goes out.
				FirstActivity.getDiffTag(tag);
				// Latitude is sent as lbs_x and longitude as lbs_y; phone, password and address
				// are URL-encoded.
				OkManager.getInstance().asyncJsonObjectByUrl(url + "?mobile=" + Uri.encode(edit_phonenum.getText().toString()) + "&password=" + Uri.encode(edit_password.getText().toString()) + "&lbs_x=" + mlocation.getLatitude() + "&lbs_y=" + mlocation.getLongitude() + "&city=" + mlocation.getCity() + "&dist=" + mlocation.getDistrict() + "&street=" + mlocation.getStreet() + "&addr=" + Uri.encode(mlocation.getAddress()) + "&citycode=" + mlocation.getCityCode(), new OkManager.Fun4() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						try {
							// 执行者身份(user_role为2)不能在此登录
							if(!jsonObject.getString("user_role").equals("2")){
								// The ret checks are separate ifs, so a code matching none of them
								// leaves the screen silent.
								String ret = jsonObject.getString("ret");
								if (ret.equals("000001")) {
									Toast.makeText(getApplicationContext(), "登陆失败", Toast.LENGTH_SHORT).show();
								}
								if (ret.equals("000002")) {
									Toast.makeText(getApplicationContext(), "登陆失败,用户不存在", Toast.LENGTH_SHORT).show();
								}
								if (ret.equals("000003")) {
									Toast.makeText(getApplicationContext(), "登陆失败,密码错误", Toast.LENGTH_SHORT).show();
								}
								if (ret.equals("000000")) {
									String uid = jsonObject.getString("uid");
									String compid = jsonObject.getString("companyid");
									String utoken = jsonObject.getString("utoken");
									String nickname = jsonObject.getString("nickname");
									sharedPreferencesHelper.put("uid", uid);
									sharedPreferencesHelper.put("utoken", utoken);
									sharedPreferencesHelper.put("nickname", nickname);
									sharedPreferencesHelper.put("compid", compid);
									sharedPreferencesHelper.put("version", "complete");
									// The sign is derived once from the new token and uid and
									// stored beside them.
									sharedPreferencesHelper.put("sign", GetSign.dealsign(utoken, uid));
									String user_role = jsonObject.getString("user_role");
									sharedPreferencesHelper.put("user_role", user_role);
									sharedPreferencesHelper.put("mobile", edit_phonenum.getText().toString());// 账号和密码
									// Stores the value PasswordDigest.of derives from phone and
									// password, not the typed text itself.
									sharedPreferencesHelper.put("password", PasswordDigest.of(edit_phonenum.getText().toString(), edit_password.getText().toString()));
									Toast.makeText(getApplicationContext(), "登陆成功", Toast.LENGTH_SHORT).show();
									Intent intent = new Intent(LoginActivity.this, TabChange.class);
									intent.putExtra("Tag", InviterTag);
									startActivity(intent);
									// The screen finishes before the broadcast; "finishAvtivity"
									// is a different action from the "finishLogin" this class
									// listens for, so it reaches other receivers.
									finish();
									Intent intent2 = new Intent("finishAvtivity");
									sendBroadcast(intent2);
								}
							}else{
								Toast.makeText(getApplicationContext(), "执行者不可以用发布者身份登录", Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				break;
			case R.id.wx_login:
				wxLogin();
				break;
			default:
			break;
		}
	}
	private void wxLogin() {
		// Without the WeChat app only a toast is shown and no request is sent.
		if (!mWxApi.isWXAppInstalled()) {
			Toast.makeText(getApplicationContext(), "未安装微信app", Toast.LENGTH_SHORT).show();
		} else {
			final SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			// WeChat returns the state value with its reply; this method only sends the request
			// and handles no answer.
			req.state = "diandi_wx_login";
			mWxApi.sendReq(req);
		}
	}
	@Override
	public void onLocationChanged(AMapLocation location) {
		// Each callback replaces the shared location that the next login request reads.
		mlocation = location;
	}
	/**
	 * Registered only for "finishLogin", it closes this activity whatever the intent carries.
	 */
	private class FinshReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	}
}
