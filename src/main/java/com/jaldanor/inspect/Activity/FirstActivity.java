/*
 * Home screen that shows a grid of features and opens a different screen for each grid cell,
 * depending on the user's role. The scan icon opens ScanActivity. The adapter receives the "text"
 * extra from the launching intent. On every grid click the clicked cell is highlighted, and then
 * the "user_role" value stored in the "dzh" preferences picks one of two position-to-screen
 * tables: role "2" has seven cells and role "1" has eleven. Any other role, or no stored role,
 * only highlights the cell.
 */
package com.jaldanor.inspect.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.jaldanor.inspect.Adapter.GridView_Adapter;
import com.jaldanor.inspect.R;
import com.jaldanor.inspect.Scan.ScanActivity;
import com.jaldanor.inspect.ThirdLevel.Attendance;
import com.jaldanor.inspect.ThirdLevel.Company_Manage;
import com.jaldanor.inspect.ThirdLevel.Data_Analysis;
import com.jaldanor.inspect.ThirdLevel.Deal_Task;
import com.jaldanor.inspect.ThirdLevel.Department_Manage;
import com.jaldanor.inspect.ThirdLevel.Inspection_Records;
import com.jaldanor.inspect.ThirdLevel.Notify_Message;
import com.jaldanor.inspect.ThirdLevel.Project_Info;
import com.jaldanor.inspect.Util.SharedPreferencesHelper;

import org.json.JSONArray;

public class FirstActivity extends Activity {
	private GridView gridView;
    private GridView_Adapter myAdapter;
    private ImageView QR_code;
    private static String gettag=null; 
    public static JSONArray jaid;
    private static String urlid="https://api.sitecheck.example/Ctlapi/getpointbyid";
    private static SharedPreferencesHelper sharedPreferencesHelper;
	/**
	 * Overwrites the shared static gettag with the given value; the field belongs to the class, so
	 * every instance sees the latest tag.
	 */
	public static void getDiffTag(String tag) {   
		gettag=tag;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.first_page);		
		gridView = (GridView) findViewById(R.id.gridview);
		QR_code=(ImageView) findViewById(R.id.scan);
		// Static and reassigned on each onCreate; the grid click handler below reads user_role
		// through it, so it must be set before any click can arrive.
		sharedPreferencesHelper=new SharedPreferencesHelper(FirstActivity.this,"dzh");
		QR_code.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(FirstActivity.this,ScanActivity.class));
			}
		});
		myAdapter = new GridView_Adapter(this);
		// getStringExtra returns null when the launcher passed no "text" extra, so the adapter can
		// receive null here.
		myAdapter.setWorkText(this.getIntent().getStringExtra("text"));
		gridView.setAdapter(myAdapter);
		gridView.setOnItemClickListener(new  AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Records the clicked cell and forces a redraw so the highlight changes before the
				// next screen starts.
				myAdapter.setSeclection(position);
	            myAdapter.notifyDataSetChanged();
	            // Role is compared as a string with "" as the default; a missing role matches
	            // neither branch, so the click does nothing beyond the highlight.
	            if(sharedPreferencesHelper.getSharedPreference("user_role", "").equals("2"))
				{
					// Positions must match the adapter's cell order for this role; for example
					// position 1 opens Inspection_Records with record="all", and positions above 6
					// hit default and open nothing.
					switch (position) {
					case 0:
						Intent intent_each=new Intent(FirstActivity.this,Inspection_Records.class);
						intent_each.putExtra("record", "unexecued");
						startActivity(intent_each);
						break;
					case 1:
						Intent intent_all=new Intent(FirstActivity.this,Inspection_Records.class);
						intent_all.putExtra("record", "all");
						startActivity(intent_all);
						break;
					case 2:
						Intent intent_execu=new Intent(FirstActivity.this,Inspection_Records.class);
						intent_execu.putExtra("record", "execued");
						startActivity(intent_execu);
						break;
					case 3:
						Intent intent_second=new Intent(FirstActivity.this,SecondActivity.class);
						startActivity(intent_second);					
						break;
					case 4:
						Intent intent_third=new Intent(FirstActivity.this,Data_Analysis.class);
						startActivity(intent_third);
						break;
					case 5:
						Intent intent_fth=new Intent(FirstActivity.this,Deal_Task.class);
						startActivity(intent_fth);
						break;
					case 6:
						Intent intent_five=new Intent(FirstActivity.this,Notify_Message.class);
						startActivity(intent_five);
						break;
					default:
						 break;
					}
				}
				else if(sharedPreferencesHelper.getSharedPreference("user_role", "").equals("1"))
				{
					 // Role "1" maps positions 0 to 10; for example 4 opens Inspection_Records
					 // with "all", 5 with "execued", and 7 opens ThirdActivity.
					 switch (position) {
					 case 0:
						 Intent intent_project=new Intent(FirstActivity.this,Project_Info.class);
						 startActivity(intent_project);
						break;
					case 1:
						Intent intent1=new Intent(FirstActivity.this,SecondActivity.class);
						startActivity(intent1);	
						break;
					case 2:
						 Intent intent_two=new Intent(FirstActivity.this,Notify_Message.class);
						 startActivity(intent_two);
						break;
					case 3:
						Intent intent_three=new Intent(FirstActivity.this,Deal_Task.class);
						startActivity(intent_three);
					   break;
					case 4:
						Intent intent_four=new Intent(FirstActivity.this,Inspection_Records.class);
						intent_four.putExtra("record", "all");
						startActivity(intent_four);
						break;
					case 5:
						Intent intent_five=new Intent(FirstActivity.this,Inspection_Records.class);
						intent_five.putExtra("record", "execued");
						startActivity(intent_five);
						break;
					case 6:
						 Intent intent_six=new Intent(FirstActivity.this,Department_Manage.class);
						 startActivity(intent_six);
						break;
					case 7:
						Intent intent_seven=new Intent(FirstActivity.this,ThirdActivity.class);
						startActivity(intent_seven);
						break;
					case 8:
						Intent intent_eight=new Intent(FirstActivity.this,Attendance.class);
						startActivity(intent_eight);
						break;
					case 9:
						Intent intent_nine=new Intent(FirstActivity.this,Data_Analysis.class);
						startActivity(intent_nine);
						break;
					case 10:
						 Intent intent_ten=new Intent(FirstActivity.this,Company_Manage.class);
						 startActivity(intent_ten);
						break;
					default:
						break;
					}
				}	        
			}
		});
	}	
}
