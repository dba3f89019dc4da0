/*
 * Registration screen: it starts periodic location updates as soon as it opens, lets the user
 * request an SMS verification code for the typed phone number, and submits phone, password, code
 * and the latest location fix to the registration endpoint. The location listener keeps
 * overwriting mlocation, and the register button reads whichever fix was last delivered at the
 * moment of the tap. A "ret" of "000000" opens the Login screen and forwards the "version" extra
 * this screen was started with; any other code shows a failure toast.
 */
package com.jaldanor.inspect_simple.LoginAndRegister;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.jaldanor.inspect.R;
import com.jaldanor.inspect_simple.Utils.Diary;
import com.jaldanor.inspect.Util.OkManager;
import com.jaldanor.inspect.Util.SharedPreferencesHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册界面
 */
public class Register extends Activity implements AMapLocationListener{
    private TextView get_code;
    private TextView back_login;
    private Button register;
    /**
     * Registration endpoint; its parameters are appended as a query string in the register click
     * handler.
     */
    private String url = "https://api.siteinspect.example/Userapi/mobilereg";
    /**
     * Endpoint that sends the SMS code; only the mobile parameter is passed.
     */
    private String urlcode = "https://api.siteinspect.example/Userapi/getmobilecode";
    private EditText edit_phonenum;
    private EditText edit_newpassword;
    private EditText edit_code;
    private SharedPreferencesHelper sharedPreferencesHelper;
    public AMapLocationClient mlocationClient;
    /**
     * Placeholder fix, so the register URL can be built before the first location callback without
     * a null check; onLocationChanged replaces it.
     */
    private AMapLocation mlocation = new AMapLocation("");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.register);

        bindView();

        sharedPreferencesHelper = new SharedPreferencesHelper(this, "dzh");

        // Started in onCreate and stopped in onDestroy, so location updates run for this screen's
        // whole lifetime.
        initLoc();

        get_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone number is URI-encoded so characters such as "+" survive the query
                // string. The response is only logged, and the toast appears for any JSON reply
                // whatever its content.
                OkManager.getInstance().asyncJsonObjectByUrl(urlcode+"?mobile="+Uri.encode(edit_phonenum.getText().toString()), new OkManager.Fun4() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        Diary.Out("验证码="+jsonObject);
                        Toast.makeText(getApplicationContext(),"验证码已发往手机信息，请注意查看",Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        back_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Register.this.finish();
            }
        });

        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // lbs_x carries latitude and lbs_y longitude; the coordinates are doubles
                // concatenated directly, while the three text fields are encoded.
                String URL = url +"?mobile="+Uri.encode(edit_phonenum.getText().toString())+"&password="+Uri.encode(edit_newpassword.getText().toString())
                        +"&code="+Uri.encode(edit_code.getText().toString())+"&lbs_x="+mlocation.getLatitude()+"&lbs_y="+mlocation.getLongitude();
                OkManager.getInstance().asyncJsonObjectByUrl(URL, new OkManager.Fun4() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        Diary.Out("注册返回信息="+jsonObject);
                        try {
                            // getString throws JSONException when "ret" is missing; the catch
                            // below only prints the trace, so no toast is shown.
                            if(jsonObject.getString("ret").equals("000000")){
                                Toast.makeText(getApplicationContext(),"注册成功",Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(Register.this,Login.class);
                                // Passes the "version" extra along unchanged; if this screen got
                                // none, the Login intent carries a null extra.
                                intent.putExtra("version", getIntent().getStringExtra("version"));
                                startActivity(intent);
                            } else if(jsonObject.getString("ret").equals("000001")){
                                Toast.makeText(getApplicationContext(),"注册失败",Toast.LENGTH_SHORT).show();
                            }else {
                                Toast.makeText(getApplicationContext(),"注册失败",Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    private void bindView() {
        back_login = (TextView) findViewById(R.id.back_login);
        register = (Button) findViewById(R.id.register);
        edit_phonenum = (EditText) findViewById(R.id.edit_phonenum);  //手机号
        edit_newpassword = (EditText) findViewById(R.id.edit_newpassword); //新密码
        edit_code = (EditText) findViewById(R.id.edit_code);  //验证码
        get_code = (TextView) findViewById(R.id.get_code);
    }

    private void initLoc() {

            //初始化client
            mlocationClient = new AMapLocationClient(this);
            AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
            //设置定位模式为高精度模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // Fixes repeat every 2000 ms, so mlocation is refreshed continuously while the screen
            // is open.
            mLocationOption.setInterval(2000);
            //设置定位参数
            mlocationClient.setLocationOption(mLocationOption);
            mlocationClient.setLocationListener(this);
            //开始定位
            mlocationClient.startLocation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Updates are stopped first, then the client is released; initLoc always sets
        // mlocationClient in onCreate, so it is non-null here.
        mlocationClient.stopLocation();
        mlocationClient.onDestroy();
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Each callback overwrites the previous fix; nothing else writes this field after
        // construction.
        mlocation = aMapLocation;
    }
}
