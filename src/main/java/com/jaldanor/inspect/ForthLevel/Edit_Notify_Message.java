/*
 * Shows a screen that either adds a new notice or displays an existing one, depending on the tag
 * extra of the launching intent. onCreate binds the views and loads the recipient picker from the
 * department and user endpoints. In add mode, publish builds a GET query from the stored uid and
 * sign plus the title, body, chosen type and recipient. The two popups fill the shared fields
 * selectedid and man_id, which the publish handlers read. FunHttpGet sends the query on a worker
 * thread and, on success, returns a result code to the caller and closes.
 */
package com.jaldanor.inspect.ForthLevel;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldanor.inspect.R;
import com.jaldanor.inspect.ThirdLevel.Notify_Message;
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
 * Registered as its own item click listener for the notice type popup built in getNotifyType.
 */
public class Edit_Notify_Message extends Activity implements AdapterView.OnItemClickListener {
    private EditText edit_notify_type;
    private ImageView back;
    private TextView publish;
    /**
     * noticetype is looked up by the same id as edit_notify_type, so both fields name one view;
     * noticevalue holds the notice body.
     */
    private EditText noticetype,noticevalue;
    private EditText notify_title;
    /**
     * Row holding the recipient field, shown when type 4 is picked or when viewing a notice whose
     * state is "4".
     */
    RelativeLayout relay11;
    private EditText noticeman;
    private String url = "https://api.example/Cusapi/editnotice";
    /**
     * One row per type popup position, with column 0 as the type code and column 1 as the label;
     * only rows 0 and 1 are written because the popup has two items.
     */
    String[][] listData=new String[6][2];
    /**
     * Sent as noticetype and stays -1 until a type is picked, e.g. picking the second item sets it
     * to 4.
     */
    private int selectedid=-1;
    private SharedPreferencesHelper sharedPreferencesHelper;
    private ListPopupWindow listPopupWindow;
    List<String> list=null;
    ListPopupWindow listPopupWindowMan;
    private String urldepart= "https://api.example/Userapi/getdepartlist";
    private String urlgetman= "https://api.example/Userapi/getuserlistbydpid";
    /**
     * Sent as recver and stays -1 until a person is picked in the popup or matched in getManname.
     */
    private int man_id=-1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.edit_notify_message);
        bindview();
        // Must be created before getManbyDepart, which reads uid and sign from it to build its
        // URLs.
        sharedPreferencesHelper = new SharedPreferencesHelper(this, "dzh");
        getManbyDepart();
        /** 判断标记来确定是新增通知还是编辑通知**/
        if(getIntent().getStringExtra("tag").equals(Notify_Message.AddTag)){
            publish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only an empty title blocks sending; the body may be empty, and type and
                    // recipient go out as -1 if never picked.
                    if(notify_title.getText().toString().length()!=0){
                        /** 新增通知 **/
                        String URL = url + "?uid=" + sharedPreferencesHelper.getSharedPreference("uid", "") + "&sign=" + sharedPreferencesHelper.getSharedPreference("sign", "").toString() + "&noticetype=" +
                                selectedid + "&noticetitle=" + Uri.encode(notify_title.getText().toString()) + "&noticevalue=" + Uri.encode(noticevalue.getText().toString()) + "&sender=" +
                                sharedPreferencesHelper.getSharedPreference("uid", "") + "&recver="+man_id;
                        // Result code 0 tells the caller a notice was added.
                        FunHttpGet(URL, 0);
                    }else {
                        Toast.makeText(getApplicationContext(), "请先编辑通知标题后再保存", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
        if(getIntent().getStringExtra("tag").equals(Notify_Message.EditTag)){
            //查看模式下所有输入框不可编辑
            noticeman.setFocusable(false);
            noticetype.setFocusable(false);
            noticevalue.setFocusable(false);
            notify_title.setFocusable(false);
            // Clearing these drawables also disables both pickers, because each touch listener
            // requires getCompoundDrawables()[2] to be non-null.
            noticetype.setCompoundDrawables(null,null,null,null);
            noticeman.setCompoundDrawables(null,null,null,null);
            publish.setVisibility(View.GONE);
            // The state and notice_type extras must be present, since equals and toString are
            // called on them directly.
            String stateman   = getIntent().getStringExtra("state");
            String get_type = getIntent().getStringExtra("notice_type").toString();
            Diary.Out("get_type="+get_type);
            if(get_type.equals("3"))noticetype.setText("手动发送至所有人");
            if(get_type.equals("4"))noticetype.setText("手动发送至指定人");
            // State "4" shows the recipient row and looks up the recipient's name from the
            // notice_man id.
            if(stateman.equals("4")){
                relay11.setVisibility(View.VISIBLE);
                getManname();
            }
            notify_title.setText(getIntent().getStringExtra("notice_title"));
            noticevalue.setText(getIntent().getStringExtra("notice_value"));
            publish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(notify_title.getText().toString().length()!=0){
                        /** 编辑通知**/
                        String URL = url + "?uid=" + sharedPreferencesHelper.getSharedPreference("uid", "") + "&sign=" + sharedPreferencesHelper.getSharedPreference("sign", "").toString() + "&noticeid=" +
                                getIntent().getStringExtra("id").toString()+"&noticetype="+selectedid+
                                "&noticetitle=" + Uri.encode(notify_title.getText().toString()) + "&noticevalue=" + Uri.encode(noticevalue.getText().toString()) +
                                "&sender=" + sharedPreferencesHelper.getSharedPreference("uid", "") + "&recver="+man_id;
                        Diary.Out("URL="+url);
                        // Result code 1 tells the caller a notice was edited; this query also
                        // carries noticeid from the "id" extra.
                        FunHttpGet(URL, 1);
                    }else {
                        Toast.makeText(getApplicationContext(), "请先编辑通知标题后再保存", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Builds listPopupWindow, which the touch listener below shows, so it must run before any
        // tap is handled.
        getNotifyType();
        edit_notify_type.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Index 2 is the right-hand drawable, and a tap counts only on release within its
                // width at the right edge, e.g. a 600 px field with a 48 px icon accepts x from
                // 552.
                if (event.getAction() == MotionEvent.ACTION_UP && edit_notify_type.getCompoundDrawables()[2] != null) {
                    if (event.getX() >= (edit_notify_type.getWidth() -  edit_notify_type.getCompoundDrawables()[2].getBounds().width())) {
                        // Shows the selector_border1 icon while the popup is open; the dismiss
                        // listener, set again on each show, restores selector_border.
                        edit_notify_type.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.selector_border1), null);
                        listPopupWindow.show();
                        listPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                edit_notify_type.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.selector_border), null);
                            }
                        });
                        return true;
                    }
                }
                return false;
            }
        });
        // Same right-icon hit test for the recipient field, opening listPopupWindowMan from
        // getManbyDepart.
        noticeman.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && noticeman.getCompoundDrawables()[2] != null) {
                    if (event.getX() >= (noticeman.getWidth() - noticeman.getCompoundDrawables()[2].getBounds().width())) {
                        noticeman.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.selector_border1), null);
                        listPopupWindowMan.show();
                        listPopupWindowMan.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                noticeman.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.selector_border), null);
                            }
                        });
                        return true;
                    }
                }
                return false;
            }
        });
    }
    //初始化控件
    private void bindview() {
        edit_notify_type = (EditText) findViewById(R.id.edit_notify_type);
        back = (ImageView) findViewById(R.id.back);
        publish=(TextView)findViewById(R.id.publish);
        // Same id as edit_notify_type, so setting text on either field changes the same view.
        noticetype=(EditText)findViewById(R.id.edit_notify_type);
        noticevalue=(EditText)findViewById(R.id.edit_message_content);
        notify_title=(EditText)findViewById(R.id.edit_notify_title);
        relay11=(RelativeLayout)findViewById(R.id.relay11);
        noticeman=(EditText)findViewById(R.id.edit_notify_man);
    }
    //请求网络，成功后以resultCode通知上一界面刷新数据并关闭
    private void FunHttpGet(final String URL, final int resultCode) {
        Diary.Out("请求编辑&添加路径="+url);
        // HttpGet blocks, and Android forbids network calls on the main thread, so the request
        // runs on a new thread.
        new Thread() {
            @Override
            public void run() {
                HttpFunction httpGet = new HttpFunction();
                final String ret= httpGet.HttpGet(URL);
                Diary.Out("请求编辑&添加返回信息ret="+ret);
                // Toast, setResult and finish touch the UI, so they are posted back to the main
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Success needs a non-null response that parses as JSON with "ret"
                            // equal to "000000"; a null response, unparsable text or any other
                            // code falls through to the failure toast.
                            if (ret != null && new JSONObject(ret).getString("ret").equals("000000")) {
                                /** 通知上一界面刷新数据 **/
                                Intent intent = new Intent("refresh");
                                Edit_Notify_Message.this.setResult(resultCode, intent);
                                finish();
                                // Returns so the failure toast below is skipped after a success.
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Toast.makeText(getApplicationContext(), "发布失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }.start();
    }
    //选择通知类型
    private void getNotifyType() {
        // Label order fixes the codes used in onItemClick: position 0 maps to 3 and position 1
        // maps to 4.
        list = new ArrayList<>();
        list.add("手动发送至所有人");
        list.add("手动发送至指定人");
        listPopupWindow = new ListPopupWindow(this);
        listPopupWindow.setAdapter(new ArrayAdapter<>(this, R.layout.item_list_belongprj, list));
        listPopupWindow.setAnchorView(edit_notify_type);
        // 设为模态弹窗
        listPopupWindow.setModal(true);
        listPopupWindow.setOnItemClickListener(this);
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Position is 0 or 1. For example, position 1 stores {"4", second label} in
            // listData[1], shows relay11, puts the label in the field and sets selectedid to 4.
            listData[position][1] = list.get(position);
            List<String>listtype=new ArrayList<>();
            listtype.add("3");
            listtype.add("4");
            listData[position][0]=listtype.get(position);
            Diary.Out("i="+listtype.get(position));
            if(listtype.get(position).equals("4")){
                relay11.setVisibility(View.VISIBLE);
            }else {
                relay11.setVisibility(View.GONE);
            }
            edit_notify_type.setText(listData[position][1]);
            // 代表选择的是哪个条目
            selectedid = Integer.parseInt(listData[position][0]);
        listPopupWindow.dismiss();
    }
    //获取员工名字
    private void getManbyDepart() {
        final List<String>man_list=new ArrayList<>();
        List<String>man=new ArrayList<>();
        final List<String>id_list=new ArrayList<>();
        // The first request lists departments, and each department's id then drives its own user
        // request.
        String URL = urldepart+"?uid="+sharedPreferencesHelper.getSharedPreference("uid","")+"&sign="+sharedPreferencesHelper.getSharedPreference("sign","").toString();
        OkManager.getInstance().asyncJsonObjectByUrl(URL, new OkManager.Fun4() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    JSONArray jsonArray=jsonObject.getJSONArray("data");
                    for(int i=0;i<jsonArray.length();i++){
                        String departid=jsonArray.getJSONObject(i).getString("id");
                        String URLgetman = urlgetman+"?uid="+sharedPreferencesHelper.getSharedPreference("uid","")+"&sign="+sharedPreferencesHelper.getSharedPreference("sign","").toString()+"&departid="+departid;
                        // Starts one user request per department; each response appends its users
                        // to man_list and id_list.
                        OkManager.getInstance().asyncJsonObjectByUrl(URLgetman, new OkManager.Fun4() {
                            @Override
                            public void onResponse(JSONObject jsonObject) {
                                try {
                                    JSONArray jsonArray1 = jsonObject.getJSONArray("data");
                                    for(int j=0;j<jsonArray1.length();j++) {
                                        // Each name and its id are appended in the same iteration,
                                        // so one index links them, and the popup click handler
                                        // relies on this.
                                        man_list.add(jsonArray1.getJSONObject(j).getString("nick_name"));
                                        id_list.add(jsonArray1.getJSONObject(j).getString("id"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // The popup and its adapter over man_list are built right away, without waiting for the
        // requests above.
        listPopupWindowMan = new ListPopupWindow(this);
        listPopupWindowMan.setAdapter(new ArrayAdapter<>(this,
                R.layout.item_list_belongprj, man_list));
        listPopupWindowMan.setAnchorView(noticeman);
        listPopupWindowMan.setModal(true);
        listPopupWindowMan.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                noticeman.setText(man_list.get(i));
                // The id is trimmed and must be numeric, otherwise parseInt throws
                // NumberFormatException.
                man_id=Integer.parseInt(id_list.get(i).trim());
                listPopupWindowMan.dismiss();
            }
        });
    }
    //回显人物名字
    private void getManname() {
        final List<String>manname=new ArrayList<>();
        List<String>man=new ArrayList<>();

        // The department request uses the blocking HttpGet, so it runs on a new thread; the
        // per-department user requests are asynchronous.
        new Thread(){
            @Override
            public void run() {
                String URL = urldepart+"?uid="+sharedPreferencesHelper.getSharedPreference("uid","")+"&sign="+sharedPreferencesHelper.getSharedPreference("sign","").toString();
                HttpFunction httpFunction=new HttpFunction();
                String ret=httpFunction.HttpGet(URL);
                try {
                    JSONObject jsonObjects=new JSONObject(ret);
                    JSONArray jsonArray=jsonObjects.getJSONArray("data");
                    for(int i=0;i<jsonArray.length();i++){
                        String departid=jsonArray.getJSONObject(i).getString("id");
                        String URLgetman = urlgetman+"?uid="+sharedPreferencesHelper.getSharedPreference("uid","")+"&sign="+sharedPreferencesHelper.getSharedPreference("sign","").toString()+"&departid="+departid;
                        OkManager.getInstance().asyncJsonObjectByUrl(URLgetman, new OkManager.Fun4() {
                            @Override
                            public void onResponse(JSONObject jsonObject) {
                                try {
                                    JSONArray jsonArray1 = jsonObject.getJSONArray("data");
                                    for(int j=0;j<jsonArray1.length();j++) {
                                        // Compares each user id with the notice_man extra; a match
                                        // fills the visible name and man_id, so a later publish
                                        // sends the same recipient.
                                        if(jsonArray1.getJSONObject(j).getString("id").equals(getIntent().getStringExtra("notice_man"))){
                                            noticeman.setText(jsonArray1.getJSONObject(j).getString("nick_name"));
                                            man_id=Integer.parseInt(jsonArray1.getJSONObject(j).getString("id"));
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.start();

    }
}
