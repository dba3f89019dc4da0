/*
 * Shows one department's members in a list and lets the user filter them by nickname or mobile
 * number. On creation it fetches the department's user list, keeps the "data" array in ja and
 * hands the whole response to the adapter. Each edit of the search box fetches the same list again
 * and keeps only entries whose nick_name or mobile contains the typed text, then replaces both the
 * adapter's items and ja. Item clicks read ja by position, so ja must always hold the array the
 * list is showing. When launched with ManInDp set to "THIRD", a click opens Edit_People for the
 * tapped member.
 */
package com.jaldanor.inspect.FifthLevel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldanor.inspect.Adapter.AdapterMIDP;
import com.jaldanor.inspect.ForthLevel.Edit_People;
import com.jaldanor.inspect.R;
import com.jaldanor.inspect.Util.Diary;
import com.jaldanor.inspect.Util.OkManager;
import com.jaldanor.inspect.Util.SharedPreferencesHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberInDp extends Activity {

    EditText search;
    JSONArray ja;
    TextView title;
    private SharedPreferencesHelper sharedPreferencesHelper;
    /**
     * Base endpoint; each request appends uid, sign and departid as a query string.
     */
    private String url = "https://app-api.example/Userapi/getuserlistbydpid";
    private ImageView back;
    /**
     * Value sent in the "Tag" extra to Edit_People when a member is opened from here.
     */
    public static String EditTag = "EditTag";
    ListView listmidp;
    AdapterMIDP adapterMIDP;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置无标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 初始化界面
        setContentView(R.layout.memberindp);
        bindView();
        // Heading text comes from the "title" extra of the launching intent.
        title.setText(getIntent().getStringExtra("title"));
        // The "dzh" preferences hold the uid and sign read for every request below.
        sharedPreferencesHelper = new SharedPreferencesHelper(MemberInDp.this, "dzh");
        // The request is asynchronous and its callback uses adapterMIDP, which is created on the
        // next line.
        getmember();
        adapterMIDP = new AdapterMIDP(this);
        listmidp.setAdapter(adapterMIDP);
        // Registered once here and again after each filter pass.
        listClick();
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MemberInDp.this.finish();

            }
        });

//        搜索选项
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String a = sharedPreferencesHelper.getSharedPreference("sign", "").toString();
                String URL = url + "?" + "uid=" + sharedPreferencesHelper.getSharedPreference("uid", "")
                        + "&" + "sign=" + a + "&" + "departid=" + getIntent().getStringExtra("did");
                // The whole department list is fetched again on every text change; filtering is
                // done locally in the callback.
                OkManager.getInstance().asyncJsonObjectByUrl(URL, new OkManager.Fun4() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        // Starts empty so that a response without "data" runs the loop zero times
                        // and the list is cleared.
                        JSONArray jb = new JSONArray();
                        try {
                            jb = jsonObject.getJSONArray("data");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        JSONArray jnew = new JSONArray();
                        for (int i = 0; i < jb.length(); i++) {
                            try {
                                JSONObject jc = jb.getJSONObject(i);

                                // Case-sensitive substring test on either field; empty search text
                                // matches every entry because contains("") is true. Example:
                                // typing "138" keeps members whose mobile contains 138. An entry
                                // missing either field throws and is skipped.
                                if (jb.getJSONObject(i).getString("nick_name").contains(search.getText().toString())||
                                        jb.getJSONObject(i).getString("mobile").contains(search.getText().toString())) {
                                    jnew.put(jc);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                        // SetMIDPItem1 takes the filtered array, whereas the initial load passes
                        // the whole response to SetMIDPItem.
                        adapterMIDP.SetMIDPItem1(jnew);
                        adapterMIDP.notifyDataSetChanged();
                        // clicks must resolve against the filtered list now shown
                        ja = jnew;
                        listClick();
                    }
                });
            }
        });
    }


    /**
     * The listener reads the field ja at click time, so position indexes whichever array was
     * stored last.
     */
    private void listClick() {
        listmidp.setOnItemClickListener(

                new AdapterView.OnItemClickListener() {
                    @Override

                    public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                            long arg3) {
                        // Only the "THIRD" value of the ManInDp extra leads to an action below.
                        if (getIntent().getStringExtra("ManInDp").equals("Manage")) {
                        }  else if (getIntent().getStringExtra("ManInDp").equals("THIRD")) {
                            Intent intent = new Intent(MemberInDp.this, Edit_People.class);
                            // Any value the entry lacks stays null and is still sent as an extra.
                            String sendid = null, nick_name = null, mobile = null, departname = null;
                            try {
                                sendid=ja.getJSONObject(position).getString("id");
                                 nick_name = ja.getJSONObject(position).getString("nick_name");
                                 mobile = ja.getJSONObject(position).getString("mobile");
                                // The department name comes from the launching intent, not from
                                // the member entry.
                                departname=getIntent().getStringExtra("depart_name");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            intent.putExtra("id",sendid);
                            intent.putExtra("nick_name", nick_name);
                            intent.putExtra("mobile", mobile);
                            intent.putExtra("deaprt_name",departname);
                            intent.putExtra("Tag", EditTag);
                            // Opens the editor with request code 2.
                            startActivityForResult(intent, 2);
                        }
                    }
                });
    }

    /**
     * Initial load: stores "data" in ja for click lookups and gives the adapter the full response
     * object.
     */
    private void getmember() {
        String a = sharedPreferencesHelper.getSharedPreference("sign", "").toString();
        String URL = url + "?" + "uid=" + sharedPreferencesHelper.getSharedPreference("uid", "")
                + "&" + "sign=" + a + "&" + "departid=" + getIntent().getStringExtra("did");
        OkManager.getInstance().asyncJsonObjectByUrl(URL, new OkManager.Fun4() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Diary.Out("获取人员信息=" + jsonObject);
                try {
                    // On a response without "data" the exception is logged and ja keeps its
                    // earlier value.
                    ja = jsonObject.getJSONArray("data");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                adapterMIDP.SetMIDPItem(jsonObject);
                adapterMIDP.notifyDataSetChanged();
            }
        });
    }

    /**
     * Must run before any view field is used; onCreate calls it first.
     */
    private void bindView() {
        back = (ImageView) findViewById(R.id.back);
        listmidp = (ListView) findViewById(R.id.listmidp);
        title = (TextView) findViewById(R.id.title);
        search = (EditText) findViewById(R.id.search);

    }
}
