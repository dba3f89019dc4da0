/*
 * Entry screen for project invitations: on launch it checks the stored user role and, for role "1"
 * or "2", jumps straight to home() and finishes. Otherwise it offers an invite-code login plus two
 * buttons that choose a publisher or an executor sign-in screen. The invite-code request carries
 * the latest location fix, which onLocationChanged keeps writing into the static mlocation. The
 * server's "ret" code decides the outcome: "000000" stores the returned uid and opens Loginexec,
 * "000004" opens it tagged as invitee, and the other listed codes clear the field with a toast. A
 * FinshMainReceiver registered for two broadcast actions lets other screens close this one.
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
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.jaldanor.inspect.R;
import com.jaldanor.inspect_simple.Table.FirstActivity;
import com.jaldanor.inspect_simple.Utils.Diary;
import com.jaldanor.inspect.Util.OkManager;
import com.jaldanor.inspect.Util.SharedPreferencesHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 项目邀请页
 */
public class SimpleMainActivity extends Activity implements AMapLocationListener {

    String code = "111111";
    String get_code = null;
    private EditText invite_code;
    private Button bp_execute;
    private FinshMainReceiver mfinish;
    private SharedPreferencesHelper sharedPreferencesHelper;
    public AMapLocationClient mlocationClient;
    /**
     * Static, so other classes can read the latest fix without holding this activity; it starts as
     * an empty placeholder until the first callback.
     */
    public static AMapLocation mlocation = new AMapLocation("");
    public static JSONObject json_prj = null;
    /**
     * Set to "publish" or "execute" by the role buttons just before the matching sign-in screen
     * starts; being static, it stays set after this activity finishes.
     */
    public static String logintype = null;
    private Button inviter,invitee;
    String url = "https://api.siteinspect.example/Userapi/reqcodelogin";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        Diary.Out("simplemain");
        initView();
        initLoc();
        mfinish = new FinshMainReceiver();
        // Either this action or "finishMain", registered below, makes the receiver call finish().
        registerReceiver(mfinish, new IntentFilter("finishAvtivity"));
        sharedPreferencesHelper = new SharedPreferencesHelper(this, "dzh");
        sharedPreferencesHelper.getSharedPreference("mobile", "").toString();
        sharedPreferencesHelper.getSharedPreference("password", "").toString();

        // The role comes from the "dzh" preferences file; a missing entry yields "", which matches
        // neither branch and keeps the user on this screen.
        String user_role = sharedPreferencesHelper.getSharedPreference("user_role", "").toString();
        Diary.Out("user_role"+user_role);
        if (user_role.equals("1")) {
            Intent intent = new Intent(SimpleMainActivity.this, home());
            startActivity(intent);
            // finish() does not leave onCreate, so the listener setup below still runs on an
            // activity that is closing.
            finish();
        } else if (user_role.equals("2")){
            Intent intent = new Intent(SimpleMainActivity.this, home());
            startActivity(intent);
            finish();
        }

        // Same receiver instance as above, now also listening for "finishMain".
        registerReceiver(mfinish, new IntentFilter("finishMain"));

        // 邀请码登录
        bp_execute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                get_code = invite_code.getText().toString();
                // reqcode and addr are URI-encoded; the other location fields are concatenated as
                // returned.
                String URL = url+"?reqcode="+Uri.encode(get_code)+"&lbs_x="+mlocation.getLatitude()+"&lbs_y="
                        +mlocation.getLongitude()+"&city="+mlocation.getCity()+
                        /*getdistrict可能为null*/"&dist="+mlocation.getDistrict()+
                        /*getstreet可能为null*/"&street="+mlocation.getStreet()+
                        /*getaddress可能为null*/"&addr="+Uri.encode(mlocation.getAddress())+
                        /*getcitycode可能为null*/"&citycode="+mlocation.getCityCode();
                Diary.Out("邀请登录结果URL="+URL);

                OkManager.getInstance().asyncJsonObjectByUrl(URL, new OkManager.Fun4() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        Diary.Out("邀请登录结果="+jsonObject);
                        String retcode = null;
                        try {
                            // If "ret" is missing, retcode stays null and the guard below returns
                            // without any feedback.
                            retcode = jsonObject.getString("ret");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (retcode == null) {
                            return;
                        }
                        // These are separate ifs, but one retcode can equal only one of the
                        // strings, so at most one branch runs; an unlisted code does nothing.
                        if (retcode.equals("000000")){
                            Intent intent = login(Loginexec.class);
                            String uid = null;
                            try {
                                // A missing "uid" prints the exception and leaves uid null, which
                                // is then written to the preferences as is.
                                uid = jsonObject.getString("uid");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Written to the "dzh" preferences before Loginexec starts and this
                            // activity finishes.
                            sharedPreferencesHelper.put("uid", uid);

                            startActivity(intent);
                            finish();
                        }
                        if (retcode.equals("000001")){
                            Toast.makeText(getApplicationContext(),"登录失败，请重新输入邀请码",Toast.LENGTH_SHORT).show();
                            invite_code.setText("");
                        }
                        if (retcode.equals("000002")) {
                            Toast.makeText(getApplicationContext(),"用户名或手机号不存在，请重新输入邀请码",Toast.LENGTH_SHORT).show();
                            invite_code.setText("");
                        }
                        if (retcode.equals("000003")) {
                            Toast.makeText(getApplicationContext(),"密码错误，请重新输入邀请码",Toast.LENGTH_SHORT).show();
                            invite_code.setText("");
                        }
                        if (retcode.equals("000004")) {
                            // An already-used invite code routes to the Loginexec sign-in, with
                            // the intent's "Tag" extra set to "invitee".
                            Toast.makeText(getApplicationContext(),"邀请码已经使用，请使用密码登录",Toast.LENGTH_SHORT).show();
                            Intent intent = login(Loginexec.class);
                            intent.putExtra("Tag", InviteeTag);
                            startActivity(intent);
                            finish();
                        }
                    }
                });
            }
        });


        inviter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before the screen starts, so any class reading SimpleMainActivity.logintype
                // sees the chosen role.
                logintype = "publish";
                Intent intent_inviter = login(Login.class);
                Diary.Out("发布者 ");
                startActivity(intent_inviter);
            }
        });

        invitee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logintype = "execute";
                Intent intent_inviter = login(Loginexec.class);
                Diary.Out("执行者 ");
                startActivity(intent_inviter);
            }
        });

    }

    // The edition's home, and a sign-in screen that lands there (NormalMainActivity changes both).
    protected Class<?> home() {
        // Default target for both stored roles; overriding it changes where onCreate sends
        // returning users.
        return FirstActivity.class;
    }

    protected Intent login(Class<?> screen) {
        // Every sign-in intent in this class (invite success, used code and both role buttons) is
        // created here, so an override reaches all four.
        return new Intent(this, screen);
    }

    static String InviteeTag = "invitee";
    static String InviterTag = "inviter";


    private void initView() {
        invite_code = (EditText)findViewById(R.id.bp_et);
        // The invite-code submit button is the view with id bp_invitee, while the field named
        // invitee is bound to bp_execute; these ids must stay paired this way with the layout.
        bp_execute = (Button) findViewById(R.id.bp_invitee);
        inviter = (Button) findViewById(R.id.bp_inviter);
        invitee = (Button) findViewById(R.id.bp_execute);
    }


    /*设置定位参数*/
    public void initLoc() {
        //初始化client
        mlocationClient = new AMapLocationClient(this);
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        //设置定位模式为高精度模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // Fixes repeat every 2000 ms in high-accuracy mode, starting immediately so the invite URL
        // has a recent fix.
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
        // Safe to unregister here because onCreate always registers mfinish before any early
        // finish for a stored role.
        unregisterReceiver(mfinish);
        mlocationClient.stopLocation();
        mlocationClient.onDestroy();
    }

    /*定位完成的回调*/
    @Override
    public void onLocationChanged(AMapLocation location) {
        // Writes the static field, so the latest fix outlives this instance and is shared with any
        // reader.
        mlocation = location;
    }

    //收到finish广播后关闭自身
    private class FinshMainReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Closes this activity on either registered action; the broadcast's contents are
            // ignored.
            finish();
        }
    }

}
