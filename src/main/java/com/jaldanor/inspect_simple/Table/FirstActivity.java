/*
 * Builds a role-dependent home menu in a grid and sends each tap to a screen. onCreate reads the
 * stored user_role and fills a label list for AdapterFirst. The item-click listener maps the
 * tapped position back to a target activity, with a separate switch per role, so the label order
 * and the case numbers must change together. Two broadcast receivers are registered in onCreate
 * and unregistered in onDestroy; they close the screen on the actions "simplefirstActivity" and
 * "finishFirstActivity". The scan icon opens ScanActivity.
 */
package com.jaldanor.inspect_simple.Table;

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
import com.jaldanor.inspect_simple.Adapter.AdapterFirst;
import com.jaldanor.inspect_simple.Scan.ScanActivity;
import com.jaldanor.inspect_simple.Utils.Diary;
import com.jaldanor.inspect.Util.SharedPreferencesHelper;

import java.util.ArrayList;

public class FirstActivity extends Activity {

	GridView listtable;
	private FinshForth mfinish;
	private FinshFirst nfinish;
	AdapterFirst mAdapter;
	private boolean isRegistered =false;
	private ImageView QR_code;
	SharedPreferencesHelper sharedPreferencesHelper;
	String user_role;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.firstactivity);

		initView();

		// Uses the same "dzh" preference file that ForthActivity reads uid and sign from.
		sharedPreferencesHelper = new SharedPreferencesHelper(FirstActivity.this, "dzh");
		nfinish = new FinshFirst();  
		registerReceiver(nfinish, new IntentFilter("simplefirstActivity"));  

	
		final ArrayList<String> listtext = new ArrayList<>();

		// A missing role defaults to the empty string, which matches neither branch and leaves the
		// grid with no items; role "1" gets four entries and role "2" gets three.
		String user_role = (String) sharedPreferencesHelper.getSharedPreference("user_role", "");
		if(user_role.equals("1")){
		listtext.add("项目管理");
		listtext.add("巡检记录");
		listtext.add("巡检计划");
		listtext.add("我的");
		}else if(user_role.equals("2")){
			listtext.add("巡检记录");
			listtext.add("巡检计划");
			listtext.add("我的");
		}


		mAdapter = new AdapterFirst(FirstActivity.this);
		mAdapter.setWorkText(listtext);
		listtable.setAdapter(mAdapter);
		// The transparent selector stops the grid from drawing its default pressed or selected
		// highlight over the cells.
		listtable.setSelector(new ColorDrawable(Color.TRANSPARENT));

		//广播接收，关闭页面
		mfinish=new FinshForth();  
		registerReceiver(mfinish, new IntentFilter("finishFirstActivity"));   

		QR_code.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(FirstActivity.this, ScanActivity.class);
				startActivity(intent);

			}
		});

		listtable.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				// Position arg2 indexes the same list that was given to the adapter, so it always
				// falls within the current role's entries.
				Diary.Out(listtext.get(arg2));
				
				
				// Role "1" positions are 0 for the project screen, 1 for all records, 2 for the
				// plan and 3 for ForthActivity.
				if(user_role.equals("1")){
					switch (arg2) {
					case 0:
						
						Intent intent = new Intent(FirstActivity.this, Project_Info.class);
						startActivity(intent);
						
						break;
					case 1:

						Intent intent2 = new Intent(FirstActivity.this, Inspection_Records.class);
						intent2.putExtra("record", "all");
						startActivity(intent2);
						break;
					case 2:

						Intent intent3 = new Intent(FirstActivity.this, PlanActivity.class);
						startActivity(intent3);
						break;
					case 3:
						Intent intent4 = new Intent(FirstActivity.this, ForthActivity.class);
						startActivity(intent4);

					default:
						break;
					}
				}else if(user_role.equals("2")){
					
					// Role "2" has no project entry, so every target sits one position earlier:
					// tapping position 0 opens the records screen instead of the project screen.
					switch (arg2) {
					case 0:

						Intent intent2 = new Intent(FirstActivity.this, Inspection_Records.class);
						intent2.putExtra("record", "all");
						startActivity(intent2);
						break;
					case 1:

						Intent intent3 = new Intent(FirstActivity.this, PlanActivity.class);
						startActivity(intent3);
						break;
					case 2:
						Intent intent4 = new Intent(FirstActivity.this, ForthActivity.class);
						startActivity(intent4);

					default:
						break;
					}
					
				}

			}
		});
	
	}

	private void initView() {
		listtable = (GridView) findViewById(R.id.gridview);
		QR_code = (ImageView) findViewById(R.id.scan);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both receivers are registered in onCreate on every run, so each unregister here has a
		// matching registration.
		unregisterReceiver(mfinish);
		unregisterReceiver(nfinish);  

	}
	private class FinshForth extends BroadcastReceiver {  

		@Override  
		public void onReceive(Context context, Intent intent) {  
			//收到广播后关闭当前页面  
			FirstActivity.this.finish();  

		}  
	}

	private class FinshFirst extends BroadcastReceiver {  

		@Override  
		public void onReceive(Context context, Intent intent) {  
			//收到广播后关闭当前页面  
			Diary.Out("执行了");
			// Only closes this activity; the intent's extras are ignored.
			FirstActivity.this.finish();  

		}  
	}

}
