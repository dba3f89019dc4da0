/*
 * Builds the main work screen: it reads the stored user role from the "dzh" preferences, fills a
 * grid with menu labels for that role, and sends a tap on each cell to the matching screen by its
 * position. Role "1" gets five entries, starting with project management. Role "2" gets the same
 * list without that first entry, so every later position shifts down by one and the click handler
 * keeps a separate switch for each role. A scan icon opens the QR scanner. Two broadcast
 * receivers, registered in onCreate and unregistered in onDestroy, close the screen on
 * "finishForthActivity" or "finishFirstActivity".
 */
package com.jaldanor.inspect_normal.NormalTable;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.jaldanor.inspect.R;
import com.jaldanor.inspect_normal.NormalAdapter.AdapterFirst;
import com.jaldanor.inspect_simple.Scan.ScanActivity;
import com.jaldanor.inspect_normal.NormalUtils.Diary;
import com.jaldanor.inspect.Util.SharedPreferencesHelper;
import com.jaldanor.inspect.ThirdLevel.Deal_Task;
import com.jaldanor.inspect_simple.Table.Project_Info;

import java.util.ArrayList;

/**
 * 主Activity，工作界面
 */

public class NFirstActivity extends Activity{
    AdapterFirst mAdapter;
    GridView listtable;
    private ImageView QR_code;

    private boolean isRegistered = false;
    private FinshForth mfinish;//结束这个界面的广播
    private FinshFirst nfinish;
    SharedPreferencesHelper sharedPreferencesHelper;
    String user_role;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去除标题栏
        setContentView(R.layout.firstactivity);
        // initView must run first, because the adapter, selector and listeners below use listtable
        // and QR_code, which stay null until it binds them.
        initView();
        sharedPreferencesHelper = new SharedPreferencesHelper(NFirstActivity.this,"dzh");
        nfinish = new FinshFirst();
        // Registered before the menu is built so the settings' "finishForthActivity" broadcast
        // (logout, edition switch) can close this screen at any point after creation.
        registerReceiver(nfinish, new IntentFilter("finishForthActivity"));


        final ArrayList<String> listtext = new ArrayList<String>();

        // The default is empty. With no stored role, or any value other than "1" or "2", neither
        // branch adds items, so the grid is empty and no click is ever handled.
        final String user_role = (String) sharedPreferencesHelper.getSharedPreference("user_role", "");

        if(user_role.equals("1")){//根据角色来显示功能表
            listtext.add("项目管理");
            listtext.add("巡检记录");
            listtext.add("巡检计划");
            listtext.add("待处理事项");
            listtext.add("我的");
        }
        else if(user_role.equals("2")){
            listtext.add("巡检记录");
            listtext.add("巡检计划");
            listtext.add("待处理事项");
            listtext.add("我的");
        }


        mAdapter = new AdapterFirst(NFirstActivity.this);
        // listtext is the same list the click handler reads by position, so the label order here
        // must match the case order in both switches below.
        mAdapter.setWorkText(listtext);
        listtable.setAdapter(mAdapter);
        listtable.setSelector(new ColorDrawable(Color.TRANSPARENT));//把选中的背景颜色设为透明


        //接受广播，结束该界面
        mfinish = new FinshForth();
        // This is a second receiver, separate from nfinish. Both only call finish(), so either
        // broadcast action closes this screen.
        registerReceiver(mfinish, new IntentFilter("finishFirstActivity"));

        QR_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NFirstActivity.this,ScanActivity.class);
                startActivity(intent);

            }
        });

        listtable.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Logs the tapped label; get(position) relies on the grid showing exactly
                // listtext's entries in order.
                Diary.Out(listtext.get(position));
                // Uses the final local role read once in onCreate, so a role change saved to
                // preferences only takes effect after this screen is created again.
                if(user_role.equals("1")) {
                    switch (position) {
                        case 0://项目信息
                            Intent intent = new Intent(NFirstActivity.this, Project_Info.class);
                            startActivity(intent);
                            break;
                        // Opens the records list with record="all", the same extra the role-2
                        // branch sends from its position 0.
                        case 1:
                            Intent intent2 = new Intent(NFirstActivity.this, Inspection_Records.class);
                            intent2.putExtra("record", "all");
                            startActivity(intent2);
                            break;
                        case 2://巡检计划
                            Intent intent3 = new Intent(NFirstActivity.this, PlanActivity.class);
                            startActivity(intent3);
                            break;
                        case 3://待处理事务
                            Intent intent4 = new Intent(NFirstActivity.this, Deal_Task.class);
                            startActivity(intent4);
                            break;
                        case 4://我的
                            Intent intent5 = new Intent(NFirstActivity.this, ForthActivity.class);
                            startActivity(intent5);
                            break;

                    }
                }else if(user_role.equals("2")){
                    // These are the same targets as for role 1, shifted by one position. For
                    // example, tapping index 1 here opens PlanActivity, which is index 2 for role
                    // 1.
                    switch (position) {

                        case 0:
                            Intent intent2 = new Intent(NFirstActivity.this, Inspection_Records.class);
                            intent2.putExtra("record", "all");
                            startActivity(intent2);
                            break;
                        case 1://巡检计划
                            Intent intent3 = new Intent(NFirstActivity.this, PlanActivity.class);
                            startActivity(intent3);
                            break;
                        case 2://待处理事务
                            Intent intent4 = new Intent(NFirstActivity.this, Deal_Task.class);
                            startActivity(intent4);
                            break;
                        case 3://我的
                            Intent intent5 = new Intent(NFirstActivity.this, ForthActivity.class);
                            startActivity(intent5);
                            break;

                    }
                }

            }
        });



    }

    private void initView() {

        listtable =  (GridView) findViewById(R.id.gridview);
        QR_code = (ImageView)findViewById(R.id.scan);


    }

    @Override
    protected void onDestroy() {//销毁时解除广播
        super.onDestroy();

        // Both receivers are unregistered unconditionally; each was registered exactly once in
        // onCreate, so this pairs one-to-one with those calls.
        unregisterReceiver(mfinish);
        unregisterReceiver(nfinish);

    }
    /**
     * Registered in onCreate for the "finishForthActivity" action.
     */
    private class FinshFirst extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {//收到广播时结束该界面
            finish();
        }

    }

    /**
     * Registered for the "finishFirstActivity" action and behaves the same as FinshFirst.
     */
    private class FinshForth extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    }


}
