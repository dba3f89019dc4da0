/*
 * Lets the user edit an employee's name and department and save them to the server. onCreate fills
 * the fields from intent extras when the Tag extra equals ThirdActivity.EditTag, then calls
 * getDepartData. That method fetches the department list on a background thread and builds the
 * ListPopupWindow that opens when the department field's right-hand drawable is touched. Picking a
 * row sets depart_id from depart_listData, whose row indexes match the popup positions. Save sends
 * uid and sign from the "dzh" preferences, the chosen department id, the id extra and the
 * URL-encoded name; on ret 000000 it returns result code 2 and closes.
 */
package com.jaldanor.inspect.ForthLevel;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldanor.inspect.Activity.ThirdActivity;
import com.jaldanor.inspect.R;
import com.jaldanor.inspect.Util.Diary;
import com.jaldanor.inspect.Util.HttpFunction;
import com.jaldanor.inspect.Util.OkManager;
import com.jaldanor.inspect.Util.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑员工信息（例如部门）
 */
public class Edit_People extends Activity {

    private ImageView back;
    private EditText edit_department;
    /**
     * Stays -1 until a row is picked in the department popup; save sends whatever value it holds,
     * so an untouched picker sends departid=-1.
     */
    private int depart_id=-1;
    private EditText name;
    private EditText phone;
    private String urldepart = "https://api.patrol-service.example/Userapi/getdepartlist";
    /**
     * Row i holds the id and name of the i-th department returned by getDepartData, matching popup
     * position i; there is room for 1000 rows.
     */
    String[][]depart_listData = new String[1000][2];
    private SharedPreferencesHelper sharedPreferencesHelper;
    /**
     * Null until getDepartData has parsed the list, so touches on the field before then are not
     * handled here.
     */
    private ListPopupWindow listPopupWindowDepart;
    private TextView save;
    private String urlbind = "https://api.patrol-service.example/Userapi/editdepartbyuid";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.edit_people);
        bindView();
        // Must exist before getDepartData and the save handler read uid and sign from it.
        sharedPreferencesHelper = new SharedPreferencesHelper(Edit_People.this,"dzh");
        String getTag = getIntent().getStringExtra("Tag");

        // Only this tag prefills the fields; any other Tag value leaves them as the layout sets
        // them.
        if (getTag.equals(ThirdActivity.EditTag))
        {
            Diary.Out("名字="+getIntent().getStringExtra("nick_name"));
            Diary.Out("号码="+getIntent().getStringExtra("mobile"));
            Diary.Out("部门="+getIntent().getStringExtra("deaprt_name"));
            name.setText(getIntent().getStringExtra("nick_name"));
            phone.setText(getIntent().getStringExtra("mobile"));
            edit_department.setText(getIntent().getStringExtra("deaprt_name"));
        }

        getDepartData();
        edit_department.setOnTouchListener(new View.OnTouchListener() {
            final int DRAWABLE_LEFT = 0;
            final int DRAWABLE_TOP = 1;
            final int DRAWABLE_RIGHT = 2;
            final int DRAWABLE_BOTTOM = 3;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean isClicked = false;
                // Only a finger lift counts, and only once the popup exists; otherwise returning
                // false lets the EditText handle the touch itself.
                if(event.getAction() == MotionEvent.ACTION_UP && listPopupWindowDepart != null){
                    //EditText部分的空间
                    if (event.getX() >= (edit_department.getWidth() - edit_department.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {//手势在右侧
                        // Shows selector_border1 while the list is open; the dismiss listener
                        // below switches back to selector_border.
                        Drawable image = Edit_People.this.getResources().getDrawable(R.drawable.selector_border1);
                        edit_department.setCompoundDrawablesWithIntrinsicBounds(null,null,image,null);
                        listPopupWindowDepart.show();//弹出列表框
                        listPopupWindowDepart.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                Drawable image = Edit_People.this.getResources().getDrawable(R.drawable.selector_border);
                                edit_department.setCompoundDrawablesWithIntrinsicBounds(null,null,image,null);
                            }
                        });
                        // Returning true consumes this lift, so the EditText's own handling of it
                        // is skipped.
                        isClicked=true;
                    }
                }
                return isClicked;
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Edit_People.this.finish();
            }
        });

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty name sends no request and only shows a toast; the department may be
                // left unchanged.
                if (name.getText().toString().length()!=0){
                // Only the nickname is URL-encoded; uid, sign and the id extra are appended as
                // stored.
                final String URL = urlbind+"?uid="+sharedPreferencesHelper.getSharedPreference("uid","")+"&sign="+sharedPreferencesHelper.getSharedPreference("sign","").toString()+
                                    "&departid="+depart_id+"&userid="+getIntent().getStringExtra("id")+"&nickname="+Uri.encode(name.getText().toString());
                OkManager.getInstance().asyncJsonObjectByUrl(URL,new OkManager.Fun4() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            // 000002 means the employee is already in this department; any code
                            // other than 000000 is a failure, and only 000000 closes the screen.
                            if (jsonObject.getString("ret").equals("000002")){
                                Toast.makeText(getApplicationContext(),"该员工已经绑定在当前部门",Toast.LENGTH_SHORT).show();
                            }else if (!jsonObject.getString("ret").equals("000000")){
                                Toast.makeText(getApplicationContext(),"绑定失败",Toast.LENGTH_SHORT).show();
                            }else {
                                Diary.Out("绑定部门结果：" + jsonObject);
                                Toast.makeText(getApplicationContext(),"绑定成功",Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent("refresh");
                                // The starting activity receives result code 2 with an intent
                                // whose action is "refresh".
                                setResult(2,intent);
                                Edit_People.this.finish();
                            }
                        }catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });}else {
                    Toast.makeText(getApplicationContext(),"请先编辑员工名称后再保存",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void bindView() {
        back = (ImageView) findViewById(R.id.back);
        edit_department = (EditText) findViewById(R.id.edit_department);//部门
        save = (TextView) findViewById(R.id.save);//保存
        name = (EditText)findViewById(R.id.edit_name);
        phone = (EditText)findViewById(R.id.edit_phone);
    }

    /**
     * Runs the blocking HttpGet off the main thread, fills depart_list and depart_listData in the
     * same order, then builds the popup from that list.
     */
    private void getDepartData() {
        final List<String> depart_list = new ArrayList<>();
        new Thread() {
            public void run() {
                String URL = urldepart+"?uid="+sharedPreferencesHelper.getSharedPreference("uid","")+"&sign="+sharedPreferencesHelper.getSharedPreference("sign","").toString();
                HttpFunction hf = new HttpFunction();
                String ret1;
                ret1 = hf.HttpGet(URL);
                try {
                    JSONObject jo = new JSONObject(ret1);
                    JSONArray ja = jo.getJSONArray("data");
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject json_obj = (JSONObject)ja.get(i);
                        String depart_name = json_obj.getString("depart_name");

                        depart_list.add(depart_name);//预存列表项数组
                        depart_listData[i][0] =json_obj.getString("id");
                        depart_listData[i][1] =json_obj.getString("depart_name");
                    }
                    List<String> list_depart = depart_list;
                       /*listpopupwindow部门选择*/
                       Looper.prepare();
                       listPopupWindowDepart = new ListPopupWindow(Edit_People.this);
                       listPopupWindowDepart.setAdapter(new ArrayAdapter<String>(Edit_People.this,R.layout.item_list_belongprj,list_depart));
                       listPopupWindowDepart.setAnchorView(edit_department);
                       //如果是true，表示它为模式对话框；否则为false，表示它为非模式对话框。
                       listPopupWindowDepart.setModal(true);
                       // Position i indexes depart_listData directly, which holds because the
                       // adapter list and the array were filled in the same loop.
                       listPopupWindowDepart.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                           @Override
                           public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
                               edit_department.setText(depart_listData[i][1]);
                               depart_id = Integer.parseInt(depart_listData[i][0]);
                               listPopupWindowDepart.dismiss();
                           }
                       });
                       Looper.myLooper().quit();//列表框已建好，线程随即结束
                       Looper.loop();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

}
