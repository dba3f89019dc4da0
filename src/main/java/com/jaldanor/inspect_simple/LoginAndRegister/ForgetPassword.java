/*
 * Screen for resetting a password with an SMS code. The get_code view asks the server to send a
 * code to the typed mobile number, and the ok button sends the mobile, code and new password to
 * the reset endpoint. Both requests go through OkManager's asynchronous JSON call, and their Fun4
 * callbacks report the outcome as toasts. A reset reply with ret "000000" closes the screen.
 * bindView must run in onCreate after setContentView so the views exist before any click reaches
 * onClick.
 */
package com.jaldanor.inspect_simple.LoginAndRegister;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldanor.inspect.R;
import com.jaldanor.inspect_simple.Utils.Diary;
import com.jaldanor.inspect.Util.OkManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPassword extends Activity implements View.OnClickListener{

    private TextView getCode;
    private EditText mobile;
    private EditText code;
    private EditText newpass;
    private Button sure;

    /**
     * Both endpoints receive their parameters as a query string built in onClick. Each user value
     * goes through Uri.encode first, so characters such as + or & in the input cannot split the
     * query.
     */
    private String urlcode = "https://api.inspect-host.example/Userapi/getmobilecode";//获取验证码
    private String urlreset = "https://api.inspect-host.example/Userapi/mobileforget";//重置密码

    private ImageView back;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.forgetpassword);
        bindView();
    }

    private void bindView() {
        back = (ImageView)findViewById(R.id.back);
        back.setOnClickListener(this);
        getCode = (TextView)findViewById(R.id.get_code);
        getCode.setOnClickListener(this);
        mobile = (EditText)findViewById(R.id.edit_phonenum);
        sure = (Button)findViewById(R.id.ok);
        sure.setOnClickListener(this);
        code = (EditText)findViewById(R.id.edit_code);
        newpass = (EditText)findViewById(R.id.newpass);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            // The callback shows the "code sent" toast for any reply. The JSON is only handed to
            // Diary.Out and its content is never checked.
            case R.id.get_code:
                OkManager.getInstance().asyncJsonObjectByUrl(
                        urlcode+"?mobile="+Uri.encode(mobile.getText().toString()),
                        new OkManager.Fun4() {
                            @Override
                            public void onResponse(JSONObject jsonObject) {
                                Diary.Out("验证码="+jsonObject);
                                Toast.makeText(getApplicationContext(),"验证码已发往手机信息，请注意查看",Toast.LENGTH_SHORT).show();
                            }
                        }
                );

                break;
            case R.id.ok://地址 mobileforget 接收参数 mobile  验证码 code 新密码 newpass
                // The two if statements are exact complements, so a click either warns that the
                // code is empty or sends the request, never both. The new password is not checked
                // and is sent as typed, even when empty.
                if(code==null || code.getText().toString().isEmpty()){
                    Toast.makeText(getApplicationContext(),"请输入验证码",Toast.LENGTH_SHORT).show();
                }
                if(code!=null && !code.getText().toString().isEmpty()){
                    OkManager.getInstance().asyncJsonObjectByUrl(
                            urlreset+"?mobile="+Uri.encode(mobile.getText().toString())
                                    +"&code="+Uri.encode(code.getText().toString())
                                    +"&newpass="+Uri.encode(newpass.getText().toString()),
                            new OkManager.Fun4() {
                                @Override
                                public void onResponse(JSONObject jsonObject) {
                                    // If the reply has no ret key, getString throws, the exception
                                    // is printed and ret stays null. Since "000000".equals(null)
                                    // is false, such a reply is reported as a wrong code instead
                                    // of crashing.
                                    String ret = null;
                                    try {
                                        ret = jsonObject.getString("ret");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    Diary.Out("重置密码返回参数="+jsonObject);
                                    if("000000".equals(ret)){
                                        Toast.makeText(getApplicationContext(),"密码已经重置，返回登录",Toast.LENGTH_SHORT).show();
                                        finish();
                                    }else{
                                        Toast.makeText(getApplicationContext(),"验证码错误",Toast.LENGTH_SHORT).show();
                                    }


                                }
                            }
                    );
                }

        }
    }
}
