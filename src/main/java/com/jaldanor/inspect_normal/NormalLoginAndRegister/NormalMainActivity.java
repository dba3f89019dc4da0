package com.jaldanor.inspect_normal.NormalLoginAndRegister;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.jaldanor.inspect.Util.OkManager;
import com.jaldanor.inspect.Util.SharedPreferencesHelper;
import com.jaldanor.inspect_normal.NormalTable.NFirstActivity;
import com.jaldanor.inspect_normal.NormalUtils.Diary;
import com.jaldanor.inspect_simple.LoginAndRegister.Login;
import com.jaldanor.inspect_simple.LoginAndRegister.Loginexec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 项目邀请页 of the normal edition. It signs in through the simple edition's screens, telling them
 * (extra "version") to store the version "normal" and land on NFirstActivity.
 */
public class NormalMainActivity extends Activity implements AMapLocationListener {

    private EditText invite_code;
    private Button bp_execute, inviter, invitee;
    private FinshMainReceiver mfinish;
    private SharedPreferencesHelper sharedPreferencesHelper;
    public AMapLocationClient mlocationClient;
    public static AMapLocation mlocation = null;
    String url = "http://api.siteinspect.example/Userapi/reqcodelogin";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        initView();
        initLoc();
        mfinish = new FinshMainReceiver();
        registerReceiver(mfinish, new IntentFilter("finishAvtivity"));
        sharedPreferencesHelper = new SharedPreferencesHelper(this, "dzh");

        String user_role = sharedPreferencesHelper.getSharedPreference("user_role", "").toString();
        Diary.Out("user_role" + user_role);
        if (user_role.equals("1") || user_role.equals("2")) {
            startActivity(new Intent(NormalMainActivity.this, NFirstActivity.class));
            finish();
        }

        // 邀请码登录
        bp_execute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String URL = url + "?reqcode=" + invite_code.getText().toString() + "&lbs_x=" + mlocation.getLatitude()
                        + "&lbs_y=" + mlocation.getLongitude() + "&city=" + mlocation.getCity()
                        + "&dist=" + mlocation.getDistrict() + "&street=" + mlocation.getStreet()
                        + "&addr=" + mlocation.getAddress() + "&citycode=" + mlocation.getCityCode();
                OkManager.getInstance().asyncJsonObjectByUrl(URL, new OkManager.Fun4() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        Diary.Out("邀请登录结果=" + jsonObject);
                        String retcode = jsonObject.optString("ret");
                        if (retcode.equals("000000")) {
                            try {
                                sharedPreferencesHelper.put("uid", jsonObject.getString("uid"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            startActivity(login(Loginexec.class));
                            finish();
                        }
                        if (retcode.equals("000001")) {
                            Toast.makeText(getApplicationContext(), "登录失败，请重新输入邀请码", Toast.LENGTH_SHORT).show();
                            invite_code.setText("");
                        }
                        if (retcode.equals("000004")) {
                            Toast.makeText(getApplicationContext(), "邀请码已经使用，请使用密码登录", Toast.LENGTH_SHORT).show();
                            startActivity(login(Loginexec.class));
                            finish();
                        }
                    }
                });
            }
        });

        inviter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(login(Login.class));
            }
        });

        invitee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(login(Loginexec.class));
            }
        });
    }

    // 登录界面：登录成功后保存普通版并进入NFirstActivity
    private Intent login(Class<?> screen) {
        return new Intent(NormalMainActivity.this, screen).putExtra("version", "normal");
    }

    private void initView() {
        invite_code = (EditText) findViewById(R.id.bp_et);
        bp_execute = (Button) findViewById(R.id.bp_invitee);
        inviter = (Button) findViewById(R.id.bp_inviter);
        invitee = (Button) findViewById(R.id.bp_execute);
    }

    /*设置定位参数*/
    public void initLoc() {
        mlocationClient = new AMapLocationClient(this);
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationOption.setInterval(2000);
        mlocationClient.setLocationOption(mLocationOption);
        mlocationClient.setLocationListener(this);
        mlocationClient.startLocation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mfinish);
    }

    /*定位完成的回调*/
    @Override
    public void onLocationChanged(AMapLocation location) {
        mlocation = location;
    }

    //收到finish广播后关闭自身
    private class FinshMainReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    }
}
