/*
 * Registration screen that asks the server to send a verification code to the entered phone
 * number, then submits the phone, password and code together with the latest coordinates. Location
 * updates run from onCreate and keep mlocation current until onDestroy releases the client. Both
 * requests log their JSON response through Diary. A successful registration opens LoginActivity,
 * and the back text closes this screen.
 */
package com.jaldanor.inspect.Activity;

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
import com.jaldanor.inspect.Util.Diary;
import com.jaldanor.inspect.Util.OkManager;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity implements AMapLocationListener {
    private TextView back_login;
 private Button register;
 private EditText edit_phonenum;
 private EditText edit_newpassword;
 private EditText edit_code;
 private TextView get_code;
    private String url = "https://api.sitecheck.example/Userapi/mobilereg";
    private String urlcode = "https://api.sitecheck.example/Userapi/getmobilecode";
    public AMapLocationClient mlocationClient;
    /**
     * An instance field that starts empty, so a registration sent before the first fix still
     * builds a URL.
     */
    private AMapLocation mlocation = new AMapLocation("");
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//注册无标题窗体
        setContentView(R.layout.register);//注册布局文件
        bindView();
        initLoc();
        get_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends only the encoded phone number, for example mobile=13800000000.
                String URL = urlcode+"?mobile="+Uri.encode(edit_phonenum.getText().toString());
                OkManager.getInstance().asyncJsonObjectByUrl(URL, new OkManager.Fun4() {
                    @Override
                    public void onResponse(JSONObject json) {
                        Diary.Out("验证码="+json);
                        // This toast appears for any response, whatever its content.
                        Toast.makeText(getApplicationContext(),"验证码已发往手机信息，请注意查看", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        back_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing returns to the screen that launched this one.
                finish();
            }
        });
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each text field is encoded, so a password "a&b" is sent as a%26b and cannot
                // split the query; lbs_x carries latitude and lbs_y carries longitude.
                String URL = url + "?mobile=" + Uri.encode(edit_phonenum.getText().toString()) + "&password="
                        +Uri.encode(edit_newpassword.getText().toString())+"&code="+Uri.encode(edit_code.getText().toString())
                +"&lbs_x="+mlocation.getLatitude()+"&lbs_y="+mlocation.getLongitude();
                OkManager.getInstance().asyncJsonObjectByUrl(URL, new OkManager.Fun4() {
                    @Override
                    public void onResponse(JSONObject json) {
                        Diary.Out("注册返回信息="+json);
                        try {
                            // If "ret" is missing, getString throws; the catch below only prints
                            // the trace, so no toast is shown.
                            if (json.getString("ret").equals("000000")) {
                                Toast.makeText(getApplicationContext(), "注册成功", Toast.LENGTH_SHORT).show();
                                Intent intent1 = new Intent(RegisterActivity.this, LoginActivity.class);
                                // This screen is not finished here, so pressing back from
                                // LoginActivity returns to it.
                                RegisterActivity.this.startActivity(intent1);
                            }
                            else if (json.getString("ret").equals("000001")) {
                                // Code 000001 and any other code show the same failure toast.
                                Toast.makeText(getApplicationContext(), "注册失败", Toast.LENGTH_SHORT).show();
                            }
                            else {
                                Toast.makeText(getApplicationContext(), "注册失败", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }) ;
            }
        });

    }
    private void bindView() {
        back_login = (TextView) findViewById(R.id.back_login);
        register = (Button) findViewById(R.id.register);
        edit_phonenum = (EditText) findViewById(R.id.edit_phonenum);
        edit_newpassword = (EditText) findViewById(R.id.edit_newpassword);
        edit_code = (EditText) findViewById(R.id.edit_code);
        get_code = (TextView) findViewById(R.id.get_code);
    }

    private void initLoc() {
        // Uses the same high-accuracy, 2000 ms settings as the entry screen.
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
        // Releases the client created in initLoc.
        mlocationClient.stopLocation();
        mlocationClient.onDestroy();
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Replaces the stored fix, so the next registration uses the newest coordinates.
        mlocation = amapLocation;
    }
}
