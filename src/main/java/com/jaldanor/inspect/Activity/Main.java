/*
 * Entry screen that sends a returning user straight to the tab screen based on the role saved in
 * shared preferences. Otherwise it offers three ways in: publisher login, executor login, or
 * logging in with an invite code. Location updates start in onCreate, and each fix is written to
 * the static mlocation. The invite-code request reads that fix to add coordinates and address
 * fields to its query. A "finishAvtivity" broadcast closes the screen from elsewhere, and
 * onDestroy unregisters the receiver and releases the location client.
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
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.jaldanor.inspect.R;
import com.jaldanor.inspect.Util.Diary;
import com.jaldanor.inspect.Util.OkManager;
import com.jaldanor.inspect.Util.SharedPreferencesHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class Main extends Activity implements AMapLocationListener {
    private Button bp_execute;
    private Button inviter;
    private Button invitee;
    private EditText invite_code;
    private SharedPreferencesHelper sharedPreferencesHelper;
    String code = "111111";
    /**
     * These two values are sent as the "Tag" extra to TabChange and LoginActivityexecu, telling
     * the next screen which kind of user is entering.
     */
    static String InviteeTag = "invitee";
    static String InviterTag = "inviter";
    String get_code = null;
    String url = "https://api.sitecheck.example/Userapi/reqcodelogin";
    /**
     * Set to "publish" or "execute" by the two login buttons just before their screen opens; it is
     * public static, so other classes can read it without an Intent extra.
     */
    public static String logintype;
    public AMapLocationClient mlocationClient;
    /**
     * Starts as an empty-provider location, so the invite URL can still be built before the first
     * fix arrives; onLocationChanged replaces it with each new fix.
     */
    public static AMapLocation mlocation = new AMapLocation("");
    public static JSONObject json_prj;
    /**
     * Kept in a field so onDestroy unregisters the same instance that onCreate registered.
     */
    private FinshReceiver mfinish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main);
        bindView();
        // Runs before the role check, because onDestroy calls mlocationClient even when the
        // activity finishes at once below.
        initLoc();
        mfinish = new FinshReceiver();
        // Registered before the role check for the same reason: onDestroy always unregisters it.
        registerReceiver(mfinish, new IntentFilter("finishAvtivity"));
        sharedPreferencesHelper = new SharedPreferencesHelper(this, "dzh");//初始化sharedPreferences工具类
        sharedPreferencesHelper.getSharedPreference("mobile", "").toString();
        sharedPreferencesHelper.getSharedPreference("password", "").toString();
        // An empty default means no saved role, so neither branch runs and the buttons stay
        // usable.
        String user_role = sharedPreferencesHelper.getSharedPreference("user_role", "").toString();
        //判断是否从登录界面跳转过来
        if (user_role.equals("1")) {
            FirstActivity.getDiffTag("LoginActivity");//跳转到一类用户
            Intent intent = new Intent(this, TabChange.class);
            intent.putExtra("Tag", InviterTag);
            startActivity(intent);
            // finish() only schedules teardown, so the listener setup below still runs for this
            // instance.
            finish();
        } else if (user_role.equals("2")) {
            FirstActivity.getDiffTag("Main");//跳转到二类用户
            Intent intent = new Intent(this, TabChange.class);
            intent.putExtra("Tag", InviteeTag);
            startActivity(intent);
            finish();

        }
        //*以上两个步骤是为了判断是否是二次登录*//
        //监控按钮的点击事件
        inviter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logintype = "publish";
                Intent intent = new Intent(Main.this, LoginActivity.class);
                startActivity(intent);
            }
        });
        //监控按钮的点击事件
        bp_execute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logintype = "execute";
                Intent intent = new Intent(Main.this, LoginActivityexecu.class);
                startActivity(intent);
            }
        });
        //监控按钮的点击事件
        invitee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FirstActivity.getDiffTag("Main");
                get_code = invite_code.getText().toString();
                // Only reqcode and addr pass through Uri.encode, so a code "ab 12" is sent as
                // reqcode=ab%2012. The latitude and longitude doubles are appended with their
                // default string form.
                String URL = url+"?reqcode="+Uri.encode(get_code)+"&lbs_x="+mlocation.getLatitude()+"&lbs_y="+mlocation.getLongitude()
                +"&city="+mlocation.getCity()+"&dist="+mlocation.getDistrict()+"&street="+mlocation.getStreet()+"&addr="+Uri.encode(mlocation.getAddress())
                        +"&citycode="+mlocation.getCityCode();
                OkManager.getInstance().asyncJsonObjectByUrl(URL, new OkManager.Fun4() {
                    @Override
                    public void onResponse(JSONObject json) {
                        Diary.Out("邀请登录结果="+json);
                        String retcode = null;
                        try {
                            // If "ret" is missing, retcode stays null and the response is ignored
                            // with no message.
                            retcode = json.getString("ret");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (retcode == null) {
                            return;
                        }
                        // Each code is tested in its own if, and any code other than the five
                        // listed produces no visible effect.
                        if (retcode.equals("000000")) {
                            Intent intent = new Intent(Main.this,LoginActivityexecu.class);
                            intent.putExtra("Tag", InviteeTag);
                            // Only this success path adds first=1; the 000004 path opens the same
                            // screen without it.
                            intent.putExtra("first","1");
                            String uid = null;
                            try {
                                uid = json.getString("uid");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Saves the uid from the response; if that field is missing, the value
                            // passed is null.
                            sharedPreferencesHelper.put("uid",uid);
                            Main.this.startActivity(intent);
                            Main.this.finish();
                        }
                        if (retcode.equals("000001")){
                            Toast.makeText(getApplicationContext(), "登录失败，请重新输入邀请码", Toast.LENGTH_SHORT).show();
                            // Clears the field so a new code can be typed; 000002 and 000003 do
                            // the same after their own message.
                            invite_code.setText("");
                        }
                        if (retcode.equals("000002")){
                            Toast.makeText(getApplicationContext(), "用户名或手机号不存在，请重新输入邀请码", Toast.LENGTH_SHORT).show();
                            invite_code.setText("");
                        }
                        if (retcode.equals("000003")){
                            Toast.makeText(getApplicationContext(), "密码错误，请重新输入邀请码", Toast.LENGTH_SHORT).show();
                            invite_code.setText("");
                        }
                        if (retcode.equals("000004")){
                            // A used code sends the user to password login as an invitee and
                            // closes this screen.
                            Toast.makeText(getApplicationContext(), "邀请码已经使用，请使用密码登录", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(Main.this,LoginActivityexecu.class);
                            intent.putExtra("Tag", InviteeTag);
                            Main.this.startActivity(intent);
                            Main.this.finish();

                        }
                    }
                });
            }
        });

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in onCreate.
        unregisterReceiver(mfinish);
        // Stops updates first, then destroys the client created in initLoc.
        mlocationClient.stopLocation();
        mlocationClient.onDestroy();
    }

    //控件的绑定方法
    private void bindView() {
        invite_code = (EditText) findViewById(R.id.bp_et);
        invitee = (Button) findViewById(R.id.bp_invitee);
        inviter = (Button) findViewById(R.id.bp_inviter);
        bp_execute = (Button) findViewById(R.id.bp_execute);

    }

    //高德地图定位
    public void initLoc(){
        mlocationClient = new AMapLocationClient(this);
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // High-accuracy mode with a 2000 ms interval; each result is delivered to
        // onLocationChanged on this activity.
        mLocationOption.setInterval(2000);
        mlocationClient.setLocationOption(mLocationOption);
        mlocationClient.setLocationListener(this);
        mlocationClient.startLocation();
    }
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // The newest fix overwrites the shared static, so a request uses whatever arrived last.
        mlocation = amapLocation;
    }
    private class FinshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Finishes the Main instance that registered this receiver.
            Main.this.finish();
        }
    }
}
