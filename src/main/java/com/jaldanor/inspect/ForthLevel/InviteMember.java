/*
 * Invites a person by nickname and 11-character phone number, then adds the new user to each
 * department whose id the caller passed in. Tapping save sends one request to the user endpoint
 * with the stored uid and sign. That response is kept in the fields ja and resid, and a posted
 * Runnable reads it back to choose a toast or continue. On success it sends one bind request per
 * department id in the "sendid" extra, each carrying resid. Any bind response with "000000" closes
 * the screen.
 */
package com.jaldanor.inspect.ForthLevel;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldanor.inspect.R;
import com.jaldanor.inspect.Util.Diary;
import com.jaldanor.inspect.Util.OkManager;
import com.jaldanor.inspect.Util.SharedPreferencesHelper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public   class InviteMember extends Activity{
    private ImageView back;
    private TextView save;
    private String url="https://api.patrol.example/Userapi/requestuser";//获取ID接口
    private String urlbind ="https://api.patrol.example/Userapi/editdepartbyuid";
    String URL1;
     private EditText invite_name,invite_pho;
    JSONObject ja;
    private String resid;
    private SharedPreferencesHelper sharedPreferencesHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题栏
        setContentView(R.layout.invitemember);
        bindView();
        // The "dzh" preferences hold the uid and sign. They are read again on every save tap, so
        // they must be stored before this screen is used.
        sharedPreferencesHelper=new SharedPreferencesHelper(this,"dzh");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InviteMember.this.finish();
            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String iphone = invite_pho.getText().toString();
                // Only the length is checked, so any 11 characters pass, digits or not. For
                // example, "1381234567" has 10 characters and reaches the final else branch.
                if (invite_pho.getText().toString().length()==11){
                    // Only nickname and mobile are URI-encoded; uid and sign are appended as
                    // stored.
                    String URLA = url + "?uid=" + sharedPreferencesHelper.getSharedPreference("uid", "") + "&sign=" + sharedPreferencesHelper.getSharedPreference("sign", "").toString()+"&nickname="+Uri.encode(invite_name.getText().toString())+"&mobile="+Uri.encode(invite_pho.getText().toString());
                    Diary.Out("URLA=" + url);
                    OkManager.getInstance().asyncJsonObjectByUrl(URLA, new OkManager.Fun4() {

                        @Override
                        public void onResponse(JSONObject jsonObject) {

                            Diary.Out("Aret=" + jsonObject);
                            // Kept in a field so the Runnable posted below can read the same
                            // response.
                            ja = jsonObject;
                            try {
                                // If "resid" is absent, the exception is printed and resid keeps
                                // its earlier value (null on the first try). The status check
                                // below still runs.
                                resid = jsonObject.getString("resid");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                // "000017" is checked first and gets the phone-format toast. Any
                                // other code besides "000000" gets the generic failure toast. Only
                                // "000000" goes on to the department binding.
                                if (ja.getString("ret").equals("000017")) {
                                    Toast.makeText(getApplicationContext(), "手机号码格式错误", Toast.LENGTH_SHORT).show();
                                }else if (!ja.getString("ret").equals("000000")) {
                                    Toast.makeText(getApplicationContext(), "邀请失败", Toast.LENGTH_SHORT).show();
                                }else {
                                    // The caller supplies the department ids under "sendid". One
                                    // bind request goes out per entry, so an empty list sends
                                    // nothing and the screen stays open.
                                    ArrayList<String> getid=getIntent().getStringArrayListExtra("sendid");
                                    Diary.Out("getid" + getid);
                                    for (int i = 0; i <getid.size(); i++) {
                                        Diary.Out("getid" + getid.get(i));
                                        // URL1 is a shared field rewritten on every pass. Each
                                        // request still gets its own URL because the string is
                                        // handed to the call in the same iteration.
                                        URL1 = urlbind + "?uid=" + sharedPreferencesHelper.getSharedPreference("uid", "") + "&sign=" + sharedPreferencesHelper.getSharedPreference("sign", "").toString() + "&departid=" + getid.get(i) + "&userid=" + resid;
                                        Diary.Out("URLB=" + urlbind);
                                        // The bind requests run independently, and their responses
                                        // can arrive in any order. Each response shows its own
                                        // toast or closes the screen.
                                        OkManager.getInstance().asyncJsonObjectByUrl(URL1, new OkManager.Fun4() {
                                            @Override
                                            public void onResponse(JSONObject bResponse) {

                                                Diary.Out("Bret=" + bResponse);
                                                try {
                                                    // "000002" gets the "user already in the department"
                                                    // toast, any other code besides "000000" gets the
                                                    // failure toast, and "000000" finishes the activity.
                                                    if (bResponse.getString("ret").equals("000002")) {
                                                        Toast.makeText(getApplicationContext(), "该用户已经在部门中", Toast.LENGTH_SHORT).show();
                                                    } else if (!bResponse.getString("ret").equals("000000")) {
                                                        Toast.makeText(getApplicationContext(), "邀请失败", Toast.LENGTH_SHORT).show();
                                                    } else {
                                                        // The first successful response finishes the
                                                        // activity. Responses still pending can show toasts
                                                        // after that.
                                                        InviteMember.this.finish();
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }

                                            }
                                        });
                                    }

                                }



                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    });
                        }
                    });

                }else if(invite_pho.getText().toString().equals("")){
                    Toast.makeText(getApplicationContext(), "请先填写好手机号再保存", Toast.LENGTH_SHORT).show();

                }else{
                    Toast.makeText(getApplicationContext(), "手机号位数错误", Toast.LENGTH_SHORT).show();

                }

            }
        });

    }
    /**
     * Must run after setContentView, because the views are looked up in that layout. It must also
     * run before onCreate attaches the click listeners, which use back and save.
     */
    private void bindView() {
        back= (ImageView) findViewById(R.id.back);
        save= (TextView) findViewById(R.id.save);
        invite_name= (EditText) findViewById(R.id.invite_name);
        invite_pho= (EditText) findViewById(R.id.invite_pho);
    }

}
