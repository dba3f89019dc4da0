/*
 * Login screen that refuses accounts whose user_role is "2". A click on login sends the typed
 * mobile and password plus the latest location fix to the login endpoint. On success it stores the
 * session values in the "dzh" preferences and opens the main screen chosen by the incoming version
 * extra. onCreate binds the views, starts the AMap location client that keeps the static mlocation
 * current, registers the WeChat API and registers a receiver so a "finishLogin" broadcast closes
 * the screen. onDestroy releases the receiver and the location client, so it relies on onCreate
 * having set both up.
 */
package com.jaldanor.inspect_simple.LoginAndRegister;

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
import com.jaldanor.inspect_normal.NormalTable.NFirstActivity;
import com.jaldanor.inspect_simple.Table.FirstActivity;
import com.jaldanor.inspect_simple.Utils.Diary;
import com.jaldanor.inspect.Util.OkManager;
import com.jaldanor.inspect.Util.SharedPreferencesHelper;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

public class Login extends Activity implements AMapLocationListener,View.OnClickListener {

    private static String url = "https://api.inspect-host.example/Userapi/mobilelogin";//登陆地址
    private static String urlwx = "https://api.inspect-host.example/Userapi/wxlogin";//微信登录
    EditText edit_phonenum;
    EditText edit_password;
    TextView go_register;
    TextView forget;
    Button login;
    static String InviteeTag="invitee";
    static String InviterTag="inviter";

    private SharedPreferencesHelper sharedPreferencesHelper;
    /**
     * 第三方登录
     */
    //微信登录
    public static IWXAPI mWxApi;
    ImageView qq_login;
    ImageView wx_login;
    ImageView wb_login;
    //定位
    public static AMapLocation mlocation = new AMapLocation("");
    /**
     * Created and started in initLoc and stopped and destroyed in onDestroy. Each fix replaces the
     * static mlocation through onLocationChanged. Because mlocation starts as an empty
     * AMapLocation, a login clicked before the first fix still builds its URL, using that empty
     * object's values.
     */
    public AMapLocationClient mlocationClient;
    /**
     * Holds the signature computed from the stored utoken and uid after a successful login.
     */
    String sign = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.login);
        initView();
        initLoc();
        /**
         * 微信登录
         */
        registToWx();
        /**
         * 广播
         */
        mfinish = new FinshReceiver();
        // Registered here and unregistered in onDestroy. Any "finishLogin" broadcast sent while
        // this activity exists makes it finish.
        registerReceiver(mfinish,new IntentFilter("finishLogin"));
    }
    private FinshReceiver mfinish;
    private class FinshReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The unregister call matches the registerReceiver in onCreate, and the location calls
        // need the client built by initLoc, so both depend on onCreate having completed.
        unregisterReceiver(mfinish);
        mlocationClient.stopLocation();
        mlocationClient.onDestroy();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.go_register:
                // The version extra this screen received is forwarded unchanged, so Register sees
                // the same value, null included.
                Intent intent = new Intent(Login.this, Register.class);
                intent.putExtra("version", getIntent().getStringExtra("version"));
                startActivity(intent);
                break;
            case R.id.forget:
                Intent intent1 = new Intent(Login.this, ForgetPassword.class);
                startActivity(intent1);
                break;
            case R.id.login:
                // Latitude, longitude and the other location fields are read from the static
                // mlocation at the moment of the click. mobile, password and addr pass through
                // Uri.encode.
                OkManager.getInstance().asyncJsonObjectByUrl(
                        url+"?mobile="+Uri.encode(edit_phonenum.getText().toString())+"&password="+Uri.encode(edit_password.getText().toString())
                                +"&lbs_x="+mlocation.getLatitude()+"&lbs_y="+mlocation.getLongitude()
                                +"&city="+mlocation.getCity()+"&dist="+mlocation.getDistrict()
                                +"&street="+mlocation.getStreet()+"&addr="+Uri.encode(mlocation.getAddress())+"&citycode="+mlocation.getCityCode(),
                        new OkManager.Fun4() {
                            @Override
                            public void onResponse(JSONObject jsonObject) {
                                Diary.Out("登陆返回信息="+jsonObject);
                                try {
                                    // A reply with user_role "2" is turned away before ret is
                                    // read, with a toast saying that role cannot log in here. A
                                    // missing key makes getString throw; the catch only prints the
                                    // exception, so no toast appears.
                                    if (!jsonObject.getString("user_role").equals("2")) {
                                        String ret = jsonObject.getString("ret");
                                        Diary.Out("ret=" + ret);
                                        // These are separate ifs but they test one string, so at
                                        // most one of them matches. A ret other than these four
                                        // codes gives no feedback at all.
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
                                            Diary.Out("uid=" + uid);
                                            // The values are written one at a time. If a later key
                                            // such as utoken or nickname is missing, getString
                                            // throws after uid is already stored, and everything
                                            // after it, navigation included, is skipped.
                                            sharedPreferencesHelper = new SharedPreferencesHelper(Login.this, "dzh");
                                            sharedPreferencesHelper.put("uid", uid);
                                            String utoken = jsonObject.getString("utoken");
                                            String nickname = jsonObject.getString("nickname");
                                            sharedPreferencesHelper.put("utoken", utoken);
                                            sharedPreferencesHelper.put("nickname", nickname);
                                            sharedPreferencesHelper.put("compid", compid);

                                            // The sign is built from the utoken and uid that were
                                            // just stored, read back with "" as the default, and
                                            // is then saved under "sign".
                                            sign = GetSign.dealsign(sharedPreferencesHelper.getSharedPreference("utoken", "").toString()
                                                    , sharedPreferencesHelper.getSharedPreference("uid", "").toString());
                                            sharedPreferencesHelper.put("sign", sign);
                                            // Any extra other than exactly "normal", including a
                                            // missing one, becomes "simple". For example, "Normal"
                                            // yields "simple" and opens FirstActivity, while
                                            // "normal" opens NFirstActivity.
                                            String version = "normal".equals(getIntent().getStringExtra("version")) ? "normal" : "simple";
                                            sharedPreferencesHelper.put("version", version);

                                            Diary.Out("sharedPreferencesHelper=" + sharedPreferencesHelper.getSharedPreference("uid", ""));
                                            String user_role = jsonObject.getString("user_role");
                                            sharedPreferencesHelper.put("user_role", user_role);
                                            sharedPreferencesHelper.put("mobile", edit_phonenum.getText().toString());
                                            sharedPreferencesHelper.put("password", PasswordDigest.of(edit_phonenum.getText().toString(), edit_password.getText().toString()));

                                            Toast.makeText(getApplicationContext(), "登陆成功", Toast.LENGTH_SHORT).show();
                                            // The next screen starts before finish(), and then a
                                            // "finishAvtivity" broadcast is sent. This activity's
                                            // own receiver listens only for "finishLogin", so it
                                            // does not react to that broadcast.
                                            Intent intent1 = new Intent(Login.this, version.equals("normal") ? NFirstActivity.class : FirstActivity.class);
                                            startActivity(intent1);
                                            finish();
                                            Intent intent=new Intent("finishAvtivity");
                                            sendBroadcast(intent);
                                        }
                                    }  else {
                                        Toast.makeText(getApplicationContext(), "执行者不可以用发布者身份登录", Toast.LENGTH_SHORT).show();
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                );


                break;
            case R.id.wx_login:
                wxLogin();
        }

    }
    /**
     * Routes clicks on forget, login, wx_login and go_register to onClick. qq_login and wb_login
     * are looked up but get no listener here.
     */
    private void initView() {
        edit_phonenum = (EditText)findViewById(R.id.edit_phonenum);
        edit_password = (EditText)findViewById(R.id.edit_password);

        go_register = (TextView)findViewById(R.id.go_register);
        forget = (TextView)findViewById(R.id.forget);
        forget.setOnClickListener(this);
        login = (Button)findViewById(R.id.login);
        login.setOnClickListener(this);
        qq_login = (ImageView)findViewById(R.id.qq_login);
        wx_login = (ImageView)findViewById(R.id.wx_login);
        wx_login.setOnClickListener(this);
        wb_login = (ImageView)findViewById(R.id.wb_login);


        go_register.setOnClickListener(this);
    }
    /**
     * 注册微信登录
     */
    private void registToWx(){
        //APP_ID 替换为你的应用从官方网站申请到的合法appID
        mWxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID",false);
        // 将该app注册到微信
        mWxApi.registerApp("YOUR_WX_APP_ID");
    }

    /**
     * Called from onCreate after initView. The client reports to onLocationChanged about every
     * 2000 ms until onDestroy stops it.
     */
    public void initLoc(){
        //初始化定位
        mlocationClient = new AMapLocationClient(this);
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        //设置定位模式为高精度模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位间隔,单位毫秒
        mLocationOption.setInterval(2000);
        //给定位客户端对象设置定位参数
        mlocationClient.setLocationOption(mLocationOption);
        //设置定位回调监听
        mlocationClient.setLocationListener(this);
        //启动定位
        mlocationClient.startLocation();
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Each report replaces mlocation whole and is not checked for errors, so the login URL
        // carries whatever the most recent report held.
        mlocation = amapLocation;
    }

    /**
     * 微信登录
     */

    private void wxLogin(){
        // Uses the static mWxApi set by registToWx in onCreate. Without the WeChat app installed
        // it only shows a toast. Otherwise it sends a SendAuth request with scope snsapi_userinfo
        // and a fixed state string, and this class handles no reply to it. Any exception is caught
        // and dropped without a message.
        try {
            Diary.Out("wxLogin");
            if (!mWxApi.isWXAppInstalled()) {
                Toast.makeText(getApplicationContext(),
                        "未安装微信app", Toast.LENGTH_SHORT)
                        .show();
                return;
            }else {
                //调起登录
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "diandi_wx_login";//用于保持请求和回调的状态
                mWxApi.sendReq(req);
            }
        }catch (Exception e){

        }
    }
}
