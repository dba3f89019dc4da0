/*
 * Builds a form for adding or editing an inspection plan, and sends it to the server as a single
 * GET request whose query string holds every field. onCreate binds the views and reads the "tag"
 * extra to pick add or edit mode; in edit mode it fills the fields from intent extras and async
 * lookups. It then starts background threads that download the project, route, department and
 * people lists into popup lists. Picks from these lists write ids into shared fields (prj_id,
 * selectedid, depart_id, man_id), and the save handler reads those fields. A stored user_role of
 * "2" turns the form read-only, and every touch, focus and click listener checks that role again.
 */
package com.jaldanor.inspect.ForthLevel;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.jaldanor.inspect.Activity.SecondActivity;
import com.jaldanor.inspect.R;
import com.jaldanor.inspect.Util.Diary;
import com.jaldanor.inspect.Util.HttpFunction;
import com.jaldanor.inspect.Util.OkManager;
import com.jaldanor.inspect.Util.OkManager.Fun4;
import com.jaldanor.inspect.Util.SharedPreferencesHelper;
import com.jaldanor.inspect.Util.WheelViewA;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One screen, started with a "tag" extra that matches either SecondActivity.AddTag or
 * SecondActivity.EditTag. It finishes with result code 0 after an add, or 1 after an edit, and in
 * both cases with an Intent whose action is "refresh".
 */
public class Edit_Plan extends Activity{
	//基本信息
		private ImageView back;//返回
		private TextView save;//保存
		TextView seeplan;//查看计划Title
		TextView pchoose;//计划类型
		/**
		 * The same endpoint serves both add and edit; only the edit request carries a planid
		 * parameter.
		 */
		private String url = "https://api.plans.example/Ctlapi/editplan";
		private String urlprj = "https://api.plans.example/Ctlapi/getprojectbyid";
		/**
		 * Plan type code sent as plantype. Codes "1" to "5" match the five labels set on pchoose
		 * in onCreate and in showDialog, and the two mappings must stay in the same order. In add
		 * mode it stays "1" until the wheel dialog is confirmed.
		 */
		private String plantype = "1";//计划类型
		//输入框
		private EditText planname;//计划名称
		private EditText edit_prj_choose;//所属项目
		private EditText edit_route_choose;//所属路线
		private EditText startdate;//开始日期
		private EditText enddate;//结束日期
		private EditText daterate;//日频率
		private EditText timerate;//小时频率
		private EditText starttime;//开始时间
		private EditText endtime;//结束时间
		private EditText issuemin;//下发时间间隔
		private EditText edit_department;//所属部门
		private EditText edit_people;//指定巡检人
		/**
		 * Plan status: the view's tag holds "0" or "1", kept in step with its checked state, and
		 * the tag is sent as the status parameter on save.
		 */
		private CheckedTextView wiperSwitch;//计划状态
		//列表框
		private ListPopupWindow listPopupWindow;//所属路线
		private ListPopupWindow listPopupWindowDepart;//所属部门
		private ListPopupWindow listPopupWindowMan;//指定巡检人
		private ListPopupWindow listPopupWindowPrj;//所属项目
		//隐藏
		RelativeLayout relayprj;//查看计划时不显示所属项目
		RelativeLayout relay6;//按小时执行时不显示按天频率
		//计划类型选择
		TextView btn_sure;
		TextView btn_deny;
		WheelViewA wheelview;
		/**
		 * Indices into the four-element array returned by getCompoundDrawables(), ordered left,
		 * top, right, bottom; only DRAWABLE_RIGHT is read, to hit-test the drop-down icon.
		 */
		final int DRAWABLE_LEFT = 0;
        final int DRAWABLE_TOP = 1;
        final int DRAWABLE_RIGHT = 2;
        final int DRAWABLE_BOTTOM = 3;
        private SharedPreferencesHelper sharedPreferencesHelper;
		
        private String urlline = "https://api.plans.example/Ctlapi/getlinebyid";
        private String urldepart = "https://api.plans.example/Userapi/getdepartlist";
        private String urlman = "https://api.plans.example/Userapi/getuserlistbydpid";
        /**
         * Each row is [id, name], and the row index equals the item's position in the matching
         * popup list, so onItemClick can map a position straight to an id. A response with more
         * than 1000 items would throw ArrayIndexOutOfBoundsException. Rows left over from a longer
         * earlier response are not cleared.
         */
        String[][] route_listData = new String[1000][2];
        String[][] depart_listData = new String[1000][2];
        String[][] man_listData = new String[1000][2];
        String[][] prj_listData = new String[1000][2];
        /**
         * Static, so it holds the most recent route-list response across all instances of this
         * activity.
         */
        private static JSONObject m_jo;
        List<String> list_name;
        /**
         * -1 means nothing selected yet. If the user never picks a route, department or person, -1
         * is sent as the id on save.
         */
        private int selectedid = -1;
        private int depart_id = -1;
        private int man_id = -1;
        private int prj_id = -1;
        JSONArray ja;
        /**
         * Wheel position reduced to 0–4 by the wheel listener. The confirm button adds 1 to get
         * the plan type code and then resets it to 0.
         */
        int state = 0;
        /**
         * Call order matters. bindView must run before anything touches a view. prj_id is set from
         * the extras in edit mode before getRouteData is called, because getRouteData does nothing
         * while prj_id is -1.
         */
        protected void onCreate(Bundle savedInstanceState) {  
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.edit_plan);  
            bindView();//综合绑定控件
            // The preferences file named "dzh" supplies uid and sign for every request, and
            // user_role for the read-only checks.
            sharedPreferencesHelper = new SharedPreferencesHelper(Edit_Plan.this, "dzh");
            // Must be present. A missing extra makes the later equals calls throw a
            // NullPointerException.
            String getTag = getIntent().getStringExtra("tag");//添加＜＝＞编辑
            final String plan_id = getIntent().getStringExtra("plan_id");
            // 修改计划时，获取当前计划的id
            getprjid();//获取项目列表
            //如果是班长级别的，文本不可以输入
          if(sharedPreferencesHelper.getSharedPreference("user_role", "").equals("2")){
            	// Read-only mode for role "2". Removing the right-hand drawables hides the
            	// drop-down icons; the touch handlers return before they would read those now-null
            	// drawables, because they check the same role first.
            	seeplan.setText("查看计划");//标题
            	if(getTag.equals(SecondActivity.EditTag)){
            		// The project row is hidden only when a role "2" user opens an existing plan;
            		// in add mode it stays visible.
            		relayprj.setVisibility(View.GONE);//项目不显示
            	}
            	save.setVisibility(View.GONE);//保存不可见
            	planname.setFocusable(false);//名字不可编辑
            	edit_route_choose.setCompoundDrawables(null, null, null, null);//路线不可编辑    	
            	startdate.setCompoundDrawables(null, null, null, null);//开始日期不可编辑
            	enddate.setCompoundDrawables(null, null, null, null);//结束日期不可编辑
            	starttime.setCompoundDrawables(null, null, null, null);//开始时间不可编辑
            	endtime.setCompoundDrawables(null, null, null, null);//结束时间不可编辑
            	daterate.setFocusable(false);//按天频率不可编辑
            	timerate.setFocusable(false);//小时频率不可编辑
            	issuemin.setFocusable(false);//下发时间间隔不可编辑
            	edit_department.setCompoundDrawables(null, null, null, null);//部门不可编辑
            	edit_people.setCompoundDrawables(null, null, null, null);//巡检人不可编辑   
            }

   		   // Edit mode fills the form from intent extras. Route, department and person names come
   		   // back from three async requests, so those fields may fill in after the screen is
   		   // already showing.
   		   if(getTag.equals(SecondActivity.EditTag)){//是编辑计划
    		  edit_prj_choose.setText(getIntent().getStringExtra("prj_name"));//编辑显示项目名称
    		  // Throws NumberFormatException if prj_id is missing or not an integer. The value is
    		  // needed so that the later getRouteData call can load this project's routes.
    		  prj_id = Integer.parseInt(getIntent().getStringExtra("prj_id"));
    		//根据lineid编辑路线id  	   
    		String plan_line_id = getIntent().getStringExtra("plan_line_id");
    		 	   // Looks the route up by the plan's line id. The first element of data supplies
    		 	   // both the displayed name and selectedid.
    		 	   String URL = urlline + "?uid=" + sharedPreferencesHelper.getSharedPreference("uid", "")+ "&sign=" +sharedPreferencesHelper.getSharedPreference("sign", "").toString() + "&lineid=" + plan_line_id;
                      OkManager.getInstance().asyncJsonObjectByUrl(URL, new Fun4() {
						public void onResponse(JSONObject jsonObject) {//JSONObject是一个无序的名称/值对集合
							try {
                     		   JSONArray ja = jsonObject.getJSONArray("data");
                     		   // An empty data array throws a JSONException here, which is caught,
                     		   // so the route field and selectedid stay unchanged.
                     		   String linename=ja.getJSONObject(0).getString("line_name");
                     		   String lineid=ja.getJSONObject(0).getString("id");
                     		   		edit_route_choose.setText(linename);
                     		   		selectedid = Integer.parseInt(lineid);
                     		   //set selectedid
                     	   }catch (JSONException e){
                     		   e.printStackTrace();
                     	   }
                            }				
					});    		    	

    		    	  //编辑显示部门、人员、日频率
    		    	  String getdepart_id = getIntent().getStringExtra("man_partid");//获取部门id
    		      	   // Downloads the full department list only to find the plan's own
    		      	   // department. It also writes rows into depart_listData, the same array the
    		      	   // getDepartData thread fills.
    		      	   String URLdepart = urldepart + "?uid=" + sharedPreferencesHelper.getSharedPreference("uid", "")+ "&sign=" + sharedPreferencesHelper.getSharedPreference("sign", "").toString();
    		      	   //显示当前部门名称
    		      	 OkManager.getInstance().asyncJsonObjectByUrl(URLdepart, new Fun4() {
    					@Override
    					public void onResponse(JSONObject jsonObject) {
    						try {
          		  			  JSONArray getdepartdata = jsonObject.getJSONArray("data");
                           	for (int i = 0; i < getdepartdata.length(); i++) {
                      		   JSONObject json_obj = (JSONObject) getdepartdata.get(i);
                      		  String depart_name = json_obj.getString("depart_name");
                      		  depart_listData[i][0] = json_obj.getString("id");
                      		  depart_listData[i][1] = json_obj.getString("depart_name");
                      		  // Ids are compared as strings, so "7" matches "7" but not "07". With
                      		  // no match, edit_department stays empty and depart_id stays -1.
                      		  if(depart_listData[i][0].toString().equals(getdepart_id)){
                      			  edit_department.setText(depart_listData[i][1]);
                      			  depart_id = Integer.parseInt(depart_listData[i][0]);
                      		  }
                           }
                     	   }catch (JSONException e){
                     		   e.printStackTrace();
                     	   }
						
					} });


		    	   //getmanid//修改计划、获取当前人员的id
                  	final String getman_id = getIntent().getStringExtra("manid");//人员的id
       	       	   // People are requested for the department id from the intent, not for
       	       	   // depart_id, which the department request above may not have set yet.
       	       	   String URLman = urlman + "?uid=" + sharedPreferencesHelper.getSharedPreference("uid", "") + "&sign=" + sharedPreferencesHelper.getSharedPreference("sign", "").toString() + "&departid=" + getdepart_id;

        	      	 OkManager.getInstance().asyncJsonObjectByUrl(URLman, new Fun4() {
    					@Override
    					public void onResponse(JSONObject jsonObject) {
    						try {
          		  			  JSONArray getmandata = jsonObject.getJSONArray("data");
                           	 	for (int i = 0; i < getmandata.length(); i++) {
                        		   JSONObject json_obj = (JSONObject) getmandata.get(i);
                        		  String nick_name = json_obj.getString("nick_name");
                        		  //man_listData归巡检人列表框所有，这里只回显当前人员
                        		  if(json_obj.getString("id").equals(getman_id)){
                        			  edit_people.setText(nick_name);
                        			  man_id = Integer.parseInt(getman_id);
                        		  }               	   
                           }
                     	   }catch (JSONException e){
                     		   e.printStackTrace();
                     	   }
						
					} });
        	       	//判断若相应的字段为空时则让其为空。
        	       	if(getIntent().getStringExtra("executeByDay").equals("null")){
        	       		daterate.setText("");
        	       	}else{
        	       		daterate.setText(getIntent().getStringExtra("executeByDay"));
        	       	}
        	       	if(getIntent().getStringExtra("executeByHour").equals("null")){
        	       		timerate.setText("");
        	       	}else{
        	       		timerate.setText(getIntent().getStringExtra("executeByHour"));
        	       	}
        	       	if(getIntent().getStringExtra("plan_name").equals("null")){
        	       		planname.setText("");
        	       	}else{
        	       		planname.setText(getIntent().getStringExtra("plan_name"));//获取编辑传送的计划名称
        	       	}
        	       	if(getIntent().getStringExtra("start_date").equals("null")){
        	       		startdate.setText("");
        	       	}else{
        	       		startdate.setText(getIntent().getStringExtra("start_date"));//开始日期
        	       	}
        	       	if(getIntent().getStringExtra("end_date").equals("null")){
        	       		enddate.setText("");
        	       	}else{
        	       		enddate.setText(getIntent().getStringExtra("end_date"));//结束日期
        	       	}
        	    
        	       	// A code outside "1" to "5" leaves pchoose with its layout text, but that code
        	       	// is still sent on save.
        	       	plantype = getIntent().getStringExtra("plan_type");//计划类型
        	       	if(plantype.equals("1")){
        	       		 pchoose.setText("按天");
        	       	}
        	       	if(plantype.equals("2")){
        	       		pchoose.setText("按周");
        	       	}
        	       	if(plantype.equals("3")){
        	       		pchoose.setText("按月");
        	       	}
        	       	if(plantype.equals("4")){
        	       		pchoose.setText("每天按指定频率的小时执行");
        	       	}
        	       	if(plantype.equals("5")){
        	       		pchoose.setText("按指定天数的指定频率小时执行");
        	       	}
       	       	if(getIntent().getStringExtra("start_time").equals("null")){
       	       		starttime.setText("");
       	       	}else{
       	       		starttime.setText(getIntent().getStringExtra("start_time"));//起始时间
       	       	}
       	       	if(getIntent().getStringExtra("end_time").equals("null")){
       	       		endtime.setText("");
       	       	}else{
       	       		endtime.setText(getIntent().getStringExtra("end_time"));//结束时间
       	       	}
       	       	if(getIntent().getStringExtra("issue_minute").equals("null")){
       	       		issuemin.setText("");
       	       	}else{
       	       		issuemin.setText(getIntent().getStringExtra("issue_minute"));//下发时间
       	       	}      	       	
       	       	// Only "0" and "1" set the switch. Any other value leaves the tag unset, so
       	       	// getTag() returns null and the saved status becomes the text "null".
       	       	final String wipstate = getIntent().getStringExtra("plan_stat");//计划状态
        	       Diary.Out("wipstate=" + wipstate);
        	       if(wipstate.equals("0")){
   		    	     wiperSwitch.setChecked(false);
   		    	     wiperSwitch.setTag("0");
       	       	}
        	       if(wipstate.equals("1")){
      		    	     wiperSwitch.setChecked(true);
      		    	     wiperSwitch.setTag("1");
   	       	}
       	   }
    		//pchoose click spinner
   			pchoose.setOnClickListener(new OnClickListener() {
   				
   				@Override
   				public void onClick(View v) {
   				    Diary.Out("chenggong");
   					List<String> depart_list2 = new ArrayList<String>();
   					// Adds the five labels 20 times, giving 100 entries. The wheel listener uses
   					// position % 5 to get back the type index; for example, position 12 gives
   					// index 2, which is "按月".
   					for(int i = 0; i < 20; i++){
   						depart_list2.add( "按天");
   						depart_list2.add( "按周");
   						depart_list2.add( "按月");
   						depart_list2.add( "每天按指定频率的小时执行");
   						depart_list2.add( "按指定天数的指定频率小时执行");
   					}
					showDialog(depart_list2);
				}
			});    	  
            //save button

          save.setOnClickListener(new OnClickListener() {
			  public void onClick(View arg0) {
        	       // Only the plan name is checked. Other fields are sent as they are, empty ones
        	       // included.
        	       if(planname.getText().toString().length()==0){
        	       	Toast.makeText(getApplicationContext(), "请先编辑巡检计划名称后再保存", Toast.LENGTH_SHORT).show();
        	       }else{
        	    	   
        	    	   // Only planname is URL-encoded. The other values are appended as typed, so
        	    	   // characters such as & or spaces in them change the query.
        	    	   if(getTag.equals(SecondActivity.AddTag)){//add plan
                    	   String URL = url + "?uid=" + sharedPreferencesHelper.getSharedPreference("uid", "")+ "&sign=" + sharedPreferencesHelper.getSharedPreference("sign", "").toString() + "&planname=" + Uri.encode(planname.getText().toString().trim()) + "&lineid=" + selectedid
                    			   + "&startdate=" + startdate.getText().toString().trim() + "&enddate=" + enddate.getText().toString().trim() + "&plantype=" + plantype
                    			   + "&daterate=" + daterate.getText().toString().trim() + "&timerate=" + timerate.getText().toString().trim() + "&starttime=" + starttime.getText().toString()
                    			   + "&endtime=" + endtime.getText().toString() + "&issuemin=" + issuemin.getText().toString().trim() + "&departid=" + depart_id 
                    			   + "&manid=" + man_id + "&status=" + wiperSwitch.getTag() + "&isdel=" + "0";
                          OkManager.getInstance().asyncJsonObjectByUrl(URL, new Fun4() {
    						public void onResponse(JSONObject jsonObject) {
    							  Diary.Out("添加巡查计划信息=" + jsonObject);
    							  // Success is judged only by ret equal to this string. Any other
    							  // value, including a missing ret (optString returns ""), shows
    							  // the failure toast and keeps the screen open.
    							  if(jsonObject.optString("ret").equals("000000")){
    								  Intent intent1 = new Intent("refresh");  //传送值 
    								  setResult(0,intent1);       //int result,Intent data
    								  finish();
    							  }else{
    								  Toast.makeText(getApplicationContext(), "保存失败", Toast.LENGTH_SHORT).show();
    							  }
    						}});
        	       	}
        	       	else if(getTag.equals(SecondActivity.EditTag)){//edit plan
                	   // Same parameters as the add request plus planid from the intent, so the
                	   // server updates that plan instead of creating one.
                	   String URL = url + "?uid=" + sharedPreferencesHelper.getSharedPreference("uid", "") + "&sign=" + sharedPreferencesHelper.getSharedPreference("sign", "").toString() + "&planid=" + plan_id + "&planname=" + Uri.encode(planname.getText().toString().trim()) + "&lineid=" + selectedid
                			   + "&startdate=" + startdate.getText().toString().trim() + "&enddate=" + enddate.getText().toString().trim() + "&plantype=" + plantype
                			   + "&daterate=" + daterate.getText().toString().trim() + "&timerate=" + timerate.getText().toString().trim() + "&starttime=" + starttime.getText().toString()
                			   + "&endtime=" + endtime.getText().toString() + "&issuemin=" + issuemin.getText().toString().trim() + "&departid=" + depart_id 
                			   + "&manid=" + man_id + "&status=" + wiperSwitch.getTag() + "&isdel=" + "0";
                      OkManager.getInstance().asyncJsonObjectByUrl(URL, new Fun4() {
						public void onResponse(JSONObject jsonObject) {
							  Diary.Out("编辑巡查计划信息=" + jsonObject);
							  if(jsonObject.optString("ret").equals("000000")){
								  Intent intent = new Intent("refresh");
								  // Result code 1, unlike 0 after an add, lets the caller tell an
								  // edit from an add.
								  setResult(1, intent);
								  finish();
							  }else{
								  Toast.makeText(getApplicationContext(), "保存失败", Toast.LENGTH_SHORT).show();
							  }
						}});
        	       	}    
        	       	}
        	       }
           });
         //back button
        	back.setOnClickListener(new OnClickListener() {
        		public void onClick(View arg0) {
                  finish();
               }
        	});   	
			//startdate
			  startdate.setOnTouchListener(new OnTouchListener() {

					@Override
					public boolean onTouch(View arg0, MotionEvent arg1) {
					   // Opens the date picker on ACTION_DOWN and returns true to consume that
					   // event; other actions return false. In read-only mode the field is made
					   // non-focusable and the event is not consumed.
					   boolean flag = false;
						 if(sharedPreferencesHelper.getSharedPreference("user_role", "").equals("2")){
							 startdate.setFocusable(false);
						   }else {							 
				                final int action = arg1.getAction();
				                switch (action) {
				                case MotionEvent.ACTION_DOWN:
				                        showDatePickDlg(startdate);  
				                	flag = true;
				                	break;
				                default:
				                	flag = false;
				                	break;
				                }
						 	}
		                return flag;
					}
				});
			  // Opens the picker when the field gains focus other than by touch. In read-only mode
			  // it only clears focusability.
			  startdate.setOnFocusChangeListener(new OnFocusChangeListener() {

					@Override
					public void onFocusChange(View arg0, boolean hasFocus) {
						 if(sharedPreferencesHelper.getSharedPreference("user_role", "").equals("2")){
							 startdate.setFocusable(false);
						   }
							 else {
									 if (hasFocus) {
								      		showDatePickDlg(startdate);
								      }
							 }
						
					}
				});
			  // Same touch handling as the start date, applied to the end date. Nothing checks
			  // that the end date falls after the start date.
			  enddate.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View arg0, MotionEvent arg1) {
					   boolean flag = false;
						 if(sharedPreferencesHelper.getSharedPreference("user_role", "").equals("2")){
							 enddate.setFocusable(false);
						   }else {	
				                final int action = arg1.getAction();
				                switch (action) {
				                case MotionEvent.ACTION_DOWN:
				                        showDatePickDlg(enddate);  
				                	flag = true;
				                	break;
				                default:
				                	flag = false;
				                	break;
				                }
						 }
		                return flag;
					}
				});
				// Focus-based opening for the end date, mirroring the start date listener.
				enddate.setOnFocusChangeListener(new OnFocusChangeListener() {

					@Override
					public void onFocusChange(View arg0, boolean hasFocus) {
						 if(sharedPreferencesHelper.getSharedPreference("user_role", "").equals("2")){
							 enddate.setFocusable(false);
						   }
							 else {
									 if (hasFocus) {
								      		showDatePickDlg(enddate);
								      }
							 }
						
					}
				});    
				
			//starttime
				starttime.setOnTouchListener(new OnTouchListener() {

					@Override
					public boolean onTouch(View arg0, MotionEvent arg1) {
					   // Opens the time picker on ACTION_DOWN, using the same consume-on-down rule
					   // as the date fields.
					   boolean flag = false;
						 if(sharedPreferencesHelper.getSharedPreference("user_role", "").equals("2")){
							 starttime.setFocusable(false);
						   }else {							 
				                final int action = arg1.getAction();
				                switch (action) {
				                 case MotionEvent.ACTION_DOWN:
				                       showTimePickDlg(starttime);
				                	flag = true;
				                	break;
				                default:
				                	flag = false;
				                	break;
				                }
						 }
		                return flag;
					}
				});
				// Focus-based opening for the start time.
				starttime.setOnFocusChangeListener(new OnFocusChangeListener() {

					@Override
					public void onFocusChange(View arg0, boolean hasFocus) {
						 if(sharedPreferencesHelper.getSharedPreference("user_role", "").equals("2")){
							 starttime.setFocusable(false);
						   }
							 else {
									 if (hasFocus) {
								      	  showTimePickDlg(starttime);
								      }
						 }
						
					}
				});
				endtime.setOnTouchListener(new OnTouchListener() {

					@Override
					public boolean onTouch(View arg0, MotionEvent arg1) {
					   // Same touch handling for the end time. Nothing checks it against the start
					   // time.
					   boolean flag = false;
						 if(sharedPreferencesHelper.getSharedPreference("user_role", "").equals("2")){
							 endtime.setFocusable(false);
						   }else {							 
				                final int action = arg1.getAction();
				                switch (action) {
				                 case MotionEvent.ACTION_DOWN:
				                       showTimePickDlg(endtime);
				                	flag = true;
				                	break;
				                default:
				                	flag = false;
				                	break;
				                }
						 }
		                return flag;
					}
				});
				// Focus-based opening for the end time.
				endtime.setOnFocusChangeListener(new OnFocusChangeListener() {

					@Override
					public void onFocusChange(View arg0, boolean hasFocus) {
						 if(sharedPreferencesHelper.getSharedPreference("user_role", "").equals("2")){
							 endtime.setFocusable(false);
						   }
							 else {
									 if (hasFocus) {
								      	  showTimePickDlg(endtime);
								      }
						 }
						
					}
				});
				//choose/cancel state
		    if(getTag.equals(SecondActivity.AddTag)){
		    	// New plans start inactive with tag "0", so status is never null on an add.
		    	wiperSwitch.setChecked(false);
	    	     wiperSwitch.setTag("0");
		    }
				// The handler flips the checked state itself and sets the tag to match, because
				// the save request reads the tag rather than isChecked().
				wiperSwitch.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if(sharedPreferencesHelper.getSharedPreference("user_role", "").equals("2")){
						wiperSwitch.setFocusable(false);
					}
					else{
						if(wiperSwitch.isChecked()){
			        	   wiperSwitch.setChecked(false);
			        	   wiperSwitch.setTag("0");
			           }else{
			        	   wiperSwitch.setTag("1");
			        	   wiperSwitch.setChecked(true);
			           }
					}	           	
				}
			});
		
				// In add mode prj_id is still -1 here, so this call does nothing; routes load only
				// after a project is picked.
				getRouteData();
        // Opens the route list only on ACTION_UP inside the right-hand icon's width.
        edit_route_choose.setOnTouchListener(new OnTouchListener() {         
            public boolean onTouch(View v, MotionEvent event) {
           	 try{
           		 if(sharedPreferencesHelper.getSharedPreference("user_role", "").equals("2")){
           			 edit_route_choose.setFocusable(false);
           		   }else {	
               		if (event.getAction() == MotionEvent.ACTION_UP) {
               			// Hit test: with a field 600 px wide and an icon 48 px wide, only touches
               			// at x >= 552 open the popup. A touch elsewhere returns false, so normal
               			// text editing continues.
               			if (event.getX() >= edit_route_choose.getWidth()- edit_route_choose.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width()) { 
                   			// Swaps in selector_border1 while the list is open; the dismiss
                   			// listener restores selector_border.
                   			edit_route_choose.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.selector_border1), null);
                   			 listPopupWindow.show();
                   			 listPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
       							@Override
       							public void onDismiss() {
       								edit_route_choose.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.selector_border), null);
                      			}
       						});
                   			 return true;
                   		}	
                   	}
           		 }
           	}catch(Exception e){
           		// Any exception, such as the popup still being null before the route list has
           		// loaded, is swallowed and the touch goes to the field as usual.
           		return false;
           	} 
      
           	 return false;
            }
        });
		//点击项目到路线
        edit_prj_choose.setOnTouchListener(new OnTouchListener() {         
            public boolean onTouch(View v, MotionEvent event) {
        		 if(sharedPreferencesHelper.getSharedPreference("user_role", "").equals("2")){
        			 edit_prj_choose.setFocusable(false);
        		   }else {	
             		// Touches that arrive before getprjid has built its popup are ignored.
             		if (event.getAction() == MotionEvent.ACTION_UP && listPopupWindowPrj != null) {
             			if (event.getX() >= edit_prj_choose.getWidth()- edit_prj_choose.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width()) { 
             				edit_prj_choose.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.selector_border1), null);
                   			 listPopupWindowPrj.show();
                   			 listPopupWindowPrj.setOnDismissListener(new PopupWindow.OnDismissListener() {
       							@Override
       							public void onDismiss() {
       								edit_prj_choose.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.selector_border), null);
                      			}
       						});
                   			 return true;
                   		}	
                   	}
           		 }  		             	 
           	 return false;
            }
        });
        
        //部门获取部门id
        getDepartData();
        //choose department
        edit_department.setOnTouchListener(new OnTouchListener() {         
            public boolean onTouch(View v, MotionEvent event) {
           		 if(sharedPreferencesHelper.getSharedPreference("user_role", "").equals("2")){
           			 edit_department.setFocusable(false);
           		   }else {		   
               		// Touches that arrive before getDepartData has built its popup are ignored.
               		if (event.getAction() == MotionEvent.ACTION_UP && listPopupWindowDepart != null) {
               			if (event.getX() >= edit_department.getWidth()- edit_department.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width()) { 
               				edit_department.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.selector_border1), null);
                   			 listPopupWindowDepart.show();
                   			 listPopupWindowDepart.setOnDismissListener(new PopupWindow.OnDismissListener() {
       							@Override
       							public void onDismiss() {
       								edit_department.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.selector_border), null);
                      			}
       						});
                   			 return true;
                   		}	
                   	}
           		 }
           	 return false;
            }
        });
        // Builds the people list for whatever depart_id holds when its thread runs, often still -1
        // at this point; it is built again each time a department is picked.
        getManid();
        //choose people
         edit_people.setOnTouchListener(new OnTouchListener() {         
            public boolean onTouch(View v, MotionEvent event) {
         	 try{
         		 if(sharedPreferencesHelper.getSharedPreference("user_role", "").equals("2")){
         			 edit_people.setFocusable(false);
         		   }else {	         	 
			            	// The people list opens only once the department field has text;
			            	// otherwise the touch is just logged and not consumed.
			            	String depart = edit_department.getText().toString();
			            	if(depart.equals("")){
			            		Diary.Out("depart=" + depart);
			            	}else{	
			               		if (event.getAction() == MotionEvent.ACTION_UP) {
			               			if (event.getX() >= edit_people.getWidth()-edit_people.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width()) { 
			               			 edit_people.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.selector_border1), null);
			           					// Throws if the people popup is not built yet; the catch
			           					// below turns that into an unconsumed touch.
			           					listPopupWindowMan.show();
			           					listPopupWindowMan.setOnDismissListener(new PopupWindow.OnDismissListener() {
			               				@Override
			               				public void onDismiss() {
			               					edit_people.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.selector_border), null);
			                      			}
			           						});
			           					 return true;
			               			}	
			               		}
			            	
			            	} 
         		 }
         		}catch(Exception e){
                		return false;
                	}    
            	 return false;
            }
         });       
    }
	/**
	 * Fetches people for the current depart_id on a worker thread, fills man_listData, and
	 * replaces listPopupWindowMan with a new popup. Each call creates a new thread and a new
	 * popup.
	 */
	private void getManid() {
		final List<String> man_list = new ArrayList<String>();
		new Thread(){ 
			public void run() { 				
		       	    // depart_id is read inside run(), so the URL uses the value current when the
		       	    // thread starts, not when getManid was called.
		       	    String URL = urlman + "?uid=" + sharedPreferencesHelper.getSharedPreference("uid", "") + "&sign=" + sharedPreferencesHelper.getSharedPreference("sign", "").toString() + "&departid=" + depart_id;
		       	    HttpFunction function = new HttpFunction();
                    // Blocking request, so it runs off the UI thread. The response must be JSON
                    // with a data array; otherwise a JSONException skips building the popup, and
                    // the field keeps whatever popup it had before.
                    final String ret = function.HttpGet(URL);
                    try {
                         JSONObject  jo = new JSONObject(ret);
                         JSONArray jaman = jo.getJSONArray("data");
                         for (int j = 0; j < jaman.length(); j++) {
                   		   JSONObject js_obj = (JSONObject) jaman.get(j);
                   		  String man_name = js_obj.getString("nick_name");
                   		  man_list.add(man_name);
                   		  // Row j lines up with entry j in man_list, so a popup position maps
                   		  // directly to an id.
                   		  man_listData[j][0] = js_obj.getString("id");
                   		  man_listData[j][1] = js_obj.getString("nick_name");
                      }
                         final List<String> list_man = man_list;
					// Gives this worker thread its own Looper before the popup and its listener
					// are created.
					Looper.prepare();	
                      listPopupWindowMan = new ListPopupWindow(Edit_Plan.this);
                      listPopupWindowMan.setAdapter(new ArrayAdapter(Edit_Plan.this,R.layout.item_list_belongprj, list_man));
                      listPopupWindowMan.setAnchorView(edit_people);
                      listPopupWindowMan.setModal(true);

                   listPopupWindowMan.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                            	// Name and id both come from man_listData at the clicked position,
                            	// so the array must not be overwritten between building and
                            	// clicking.
                            	edit_people.setText(man_listData[position][1]);
                                  //记录选中id
                              	man_id = Integer.parseInt(man_listData[position][0]);
                           	 listPopupWindowMan.dismiss();
                            }
                        });
                    // Quitting before loop() makes loop() return at once, so the thread ends as
                    // soon as the popup is configured.
                    Looper.myLooper().quit();//列表框已建好，线程随即结束
                    Looper.loop();	 

         	   }catch (JSONException e){
         		   e.printStackTrace();
         	   }          
			};
		}.start();
	}

	/**
	 * Fetches all departments once on a worker thread and builds listPopupWindowDepart the same
	 * way getManid builds the people list.
	 */
	private void getDepartData() {
		final List<String> depart_list = new ArrayList<String>();
		new Thread(){ 
			public void run() { 
		       	    String URL = urldepart + "?uid=" + sharedPreferencesHelper.getSharedPreference("uid", "")+ "&sign=" + sharedPreferencesHelper.getSharedPreference("sign", "").toString();
		       	    HttpFunction function = new HttpFunction();
                    final String ret = function.HttpGet(URL);
                    try {
                         JSONObject jo = new JSONObject(ret);
                         JSONArray ja = jo.getJSONArray("data");
                         for (int j = 0; j < ja.length(); j++) {
                   		   JSONObject json_obj = (JSONObject) ja.get(j);
                   		  String depart_name = json_obj.getString("depart_name");
                   		  depart_list.add(depart_name);
                   		  depart_listData[j][0] = json_obj.getString("id");
                   		  depart_listData[j][1]= json_obj.getString("depart_name");
                      }
					final List<String> list_depart = depart_list;
					Looper.prepare();	
                      listPopupWindowDepart = new ListPopupWindow(Edit_Plan.this);
                      listPopupWindowDepart.setAdapter(new ArrayAdapter(Edit_Plan.this,R.layout.item_list_belongprj, list_depart));
                      listPopupWindowDepart.setAnchorView(edit_department);
                      listPopupWindowDepart.setModal(true);
                      listPopupWindowDepart.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                            	// Picking a department stores its id in depart_id, which the save
                            	// request sends.
                            	edit_department.setText(depart_listData[position][1]);
                                  //记录选中id
                              	depart_id = Integer.parseInt(depart_listData[position][0]);
                           	 listPopupWindowDepart.dismiss();
                           	// Rebuilds the people list for the new depart_id. edit_people keeps
                           	// its old text and man_id until a new person is picked.
                           	getManid();
                            }
                        });
                    // Same immediate quit: loop() returns and the thread exits.
                    Looper.myLooper().quit();//列表框已建好，线程随即结束
                    Looper.loop();	 

         	   }catch (JSONException e){
         		   e.printStackTrace();
         	   }          
			};
		}.start();
	}
	
/**
 * Fetches the project list on a worker thread into prj_listData and builds listPopupWindowPrj.
 */
private void getprjid() {
		final List<String> prj_list = new ArrayList<String>();
		new Thread(){ 
			public void run() { 
		       	    String URL = urlprj + "?uid=" + sharedPreferencesHelper.getSharedPreference("uid", "")+ "&sign=" + sharedPreferencesHelper.getSharedPreference("sign", "").toString();
		       	    HttpFunction function = new HttpFunction();
                    final String ret = function.HttpGet(URL);
                    try {
                         JSONObject jo = new JSONObject(ret);
                         JSONArray ja = jo.getJSONArray("data");
                         Diary.Out("japrj==" + ja);
                         for (int j = 0; j < ja.length(); j++) {
                   		   JSONObject json_obj = (JSONObject) ja.get(j);
                   		  String prj_name = json_obj.getString("prj_name");
                   		  prj_list.add(prj_name);
                   		  prj_listData[j][0] = json_obj.getString("id");
                   		  prj_listData[j][1] = json_obj.getString("prj_name");
                      }
					final List<String> list_prj = prj_list;
					Looper.prepare();	
                      listPopupWindowPrj = new ListPopupWindow(Edit_Plan.this);
                      listPopupWindowPrj.setAdapter(new ArrayAdapter(Edit_Plan.this,R.layout.item_list_belongprj, list_prj));
                      listPopupWindowPrj.setAnchorView(edit_prj_choose);
                      listPopupWindowPrj.setModal(true);
                      listPopupWindowPrj.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                            	// Sets prj_id before calling getRouteData, which reads it and
                            	// would do nothing while it is -1.
                            	edit_prj_choose.setText(prj_listData[position][1]);
                                  //记录选中id
                              	prj_id = Integer.parseInt(prj_listData[position][0]);
                           	 listPopupWindowPrj.dismiss();
                           	// Reloads routes for the chosen project. edit_route_choose and
                           	// selectedid keep their previous values until a new route is picked.
                           	getRouteData();
                            }
                        });
                    Looper.myLooper().quit();//列表框已建好，线程随即结束
                    Looper.loop();	 

         	   }catch (JSONException e){
         		   e.printStackTrace();
         	   }          
			};
		}.start();
	}
/**
 * Builds the route popup for prj_id. It does nothing when no project is set, so the route field
 * cannot open until a project has been chosen or came from the edit extras.
 */
private void getRouteData() {
	final  List<String> list = new ArrayList<String>();
	if(prj_id != -1){
	   new Thread(){		
		public void run() {       
           	   // Requests lines by prjid, the same endpoint that onCreate queries by lineid to
           	   // show a single route.
           	   String URL = urlline + "?uid=" + sharedPreferencesHelper.getSharedPreference("uid", "")+ "&sign=" + sharedPreferencesHelper.getSharedPreference("sign", "").toString() + "&prjid=" + prj_id;
           	   HttpFunction http = new HttpFunction();
           		final String ret = http.HttpGet(URL);
           		 try {
           			 m_jo = new JSONObject(ret);
           			final JSONArray jsona = m_jo.getJSONArray("data");
                    for (int i = 0; i < jsona.length(); i++) {
              		   JSONObject json_obj = (JSONObject) jsona.get(i);
              		  String name = json_obj.getString("line_name");
              		  route_listData[i][0] = json_obj.getString("id");
              		  route_listData[i][1] = json_obj.getString("line_name");
              			//add item into list
              		  list.add(name);
                 }
				   // list_name keeps the route names shown by the adapter; rows in route_listData
				   // follow the same order.
				   list_name = list;
				   Looper.prepare();
				//初始化路线列表数据listPopupWindow
				listPopupWindow = new ListPopupWindow(Edit_Plan.this);
				listPopupWindow.setAdapter(new ArrayAdapter(Edit_Plan.this,R.layout.item_list_belongprj, list_name));
				listPopupWindow.setAnchorView(edit_route_choose);
				listPopupWindow.setModal(true);
				listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			       @Override
			       public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			       	   // Position indexes both the adapter and route_listData, so the displayed
			       	   // name and selectedid always come from the same row.
			       	   edit_route_choose.setText(route_listData[position][1]);
			           //记录选中id
			       	 selectedid = Integer.parseInt(route_listData[position][0]);
			       	   listPopupWindow.dismiss();
			            }
			        });
				// The Looper is quit before loop() starts, so the thread ends right after the
				// popup is set up.
				Looper.myLooper().quit();//列表框已建好，线程随即结束
				Looper.loop();	
			} catch (JSONException e) {
				e.printStackTrace();
			}
           }// public void run() {
		   }.start();
		} //if
	}
		/**
		 * Shows a date picker that opens on today and writes the chosen date into the given field
		 * as year-month-day with a two-digit month and day.
		 */
		protected void showDatePickDlg(final EditText realdate) {
			   			 
		     Calendar calendar = Calendar.getInstance();
		       DatePickerDialog datePickerDialog = new DatePickerDialog(Edit_Plan.this, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear,
							int dayOfMonth) {
							String year1 = null;
						    String monthOfYear1 = null;
						    String dayOfMonth1 = null;
						   // Pads single-digit values to two characters; for example, a day of 5
						   // becomes "05", while 12 stays "12".
						   if(year < 10){
							   year1 = "0" + year;
						   }else{
							   year1 = "" + year;
						   }
						   // DatePicker months run from 0, so 1 is added first: month index 0
						   // becomes "01" and index 10 becomes "11".
						   if(monthOfYear+1 < 10){
							   monthOfYear1 = "0" + (monthOfYear+1);
						   }else{
							   monthOfYear1 = "" + (monthOfYear+1);
						   }
						   if(dayOfMonth < 10){
							   dayOfMonth1 = "0" + dayOfMonth;
						   }else{
							   dayOfMonth1 = "" + dayOfMonth;
						   }
			                realdate.setText(year1 + "-" + monthOfYear1+ "-" +dayOfMonth1);
					}
		       }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		       datePickerDialog.show();
		}
		   /**
		    * Shows a time picker set to the current time and writes "HH:mm" into the given field;
		    * for example, 9 and 5 become "09:05".
		    */
		   protected void showTimePickDlg(final EditText realTime) {
		       Calendar calendar = Calendar.getInstance();
		       // The false argument asks for a 12-hour display, but onTimeSet still gets hourOfDay
		       // from 0 to 23, so the stored text is in 24-hour form.
		       TimePickerDialog timePickerDialog = new TimePickerDialog(Edit_Plan.this, new TimePickerDialog.OnTimeSetListener() {
		           @Override
		           public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		           	String hourOfDay1 = null;
		               String minute1 = null;
		           	if(hourOfDay < 10){
		           		hourOfDay1 = "0" + hourOfDay;
		           	}else{
		           		hourOfDay1 = "" + hourOfDay;
		           	}
		           	if(minute < 10){
		           		minute1 = "0" + minute;
		           	}else{
		           		minute1 = "" + minute;
		           	}
		               realTime.setText(hourOfDay1 + ":" + minute1);
		           }
		       }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);
		      timePickerDialog.show();
		   }
		   /**
		    * Must run before any listener is attached or any field is filled in onCreate. The ids
		    * come from the edit_plan layout, and several differ from the field names, such as
		    * edit_every for daterate.
		    */
		   private void bindView() {
			    wiperSwitch = (CheckedTextView) findViewById(R.id.wiperSwitch1);
			   	edit_route_choose = (EditText) findViewById(R.id.edit_route_choose);
			   	edit_department = (EditText) findViewById(R.id.edit_department);
			   	edit_people = (EditText) findViewById(R.id.edit_people);
		   		back = (ImageView)findViewById(R.id.back);
		   		save = (TextView)findViewById(R.id.save);
		   		planname = (EditText)findViewById(R.id.edit_inspectionpointname);
		   		startdate = (EditText)findViewById(R.id.edit_start_date);
		   		enddate = (EditText)findViewById(R.id.edit_end_date);
		   		daterate = (EditText)findViewById(R.id.edit_every);
		   		timerate = (EditText)findViewById(R.id.edit_every1);
		   		starttime = (EditText)findViewById(R.id.edit_start_time);
		   		endtime = (EditText)findViewById(R.id.edit_end_time);
		   		issuemin = (EditText)findViewById(R.id.edit_allow);
		   		edit_prj_choose = (EditText)findViewById(R.id.edit_prj_choose);
		   		relayprj = (RelativeLayout)findViewById(R.id.relay22);
		   		seeplan = (TextView)findViewById(R.id.title);
		   		relay6 = (RelativeLayout)findViewById(R.id.relay6);
		   		pchoose = (TextView)findViewById(R.id.pchoose);
			}
		   /**
		    * Shows the plan-type wheel in a bottom dialog. Confirming turns the selected position
		    * into plantype and updates pchoose and the visibility of relay6.
		    */
		   private void showDialog(final List<String> list) {//计划类型
				final Dialog dialog = new Dialog(Edit_Plan.this,R.style.theme_dialog);
				// 填充对话框的布局  
				LayoutInflater inflater = LayoutInflater.from(this);  
				View view = inflater.inflate(R.layout.wheelviewdialog, null);
				wheelview =(WheelViewA) view.findViewById(R.id.WheelView_dialog);
				btn_sure = (TextView) view.findViewById(R.id.tv_wheel_dialog_right);
				btn_deny = (TextView) view.findViewById(R.id.tv_wheel_dialog_left);
				dialog.getWindow().setGravity(Gravity.BOTTOM);//底部显示  
				dialog.getWindow().setBackgroundDrawable(null);//消除边框 
				// The dialog is shown before its layout attributes and content view are set; the
				// attributes are applied afterwards through setAttributes.
				dialog.show();
				 // This is the activity's window, not the dialog's, so it removes padding from the
				 // activity's decor view.
				 Window w = getWindow();
		          w.getDecorView().setPadding(0, 0, 0, 0);
				WindowManager.LayoutParams lp = dialog.getWindow()  
						.getAttributes();  
				// Dims what is behind the dialog to 30%, and the width is set to fill the screen.
				lp.dimAmount=0.3f;
				dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				lp.width = WindowManager.LayoutParams.FILL_PARENT;     
				dialog.getWindow().setAttributes(lp);  
				dialog.setContentView(view);    
			      // The wheel starts at item 0. If its listener never fires, state stays 0 and
			      // confirming gives plan type "1".
			      wheelview.lists(list).fontSize(50).showCount(3).select(0).listener(new WheelViewA.OnWheelViewItemSelectListener() {

			    	     @Override
			    	     public void onItemSelect(int position) {
			    	    	 
			    	    	 String test = list.get(position);
			    	    	 Diary.Out("depart_list2=" + test);
			    	    	 // 列表由5种类型重复组成，取其在5种类型中的序号
			    	    	 state = position % 5;
			    	    	 
                          
			    	     }
			    	 });
			      btn_sure.setOnClickListener(new OnClickListener() {
              	   @Override
              	   public void onClick(View arg0) {
              		   // state is 0–4, so adding 1 gives codes 1–5; for example, wheel position 7
              		   // gives state 2, then plantype "3" and the label "按月".
              		   state = state + 1;
              		   Diary.Out("type=" + state);
                      plantype = state + "";
              		  Diary.Out("plantype" + plantype);
                         if(plantype.equals("1")){
        			 pchoose.setText("按天");
        			 // relay6 is hidden only for type "4" and shown for every other type. This is
        			 // the only place it changes, so opening an existing type-4 plan still shows
        			 // it.
        			 relay6.setVisibility(View.VISIBLE);
        		}
        		if(plantype.equals("2")){
        			pchoose.setText("按周");
        			relay6.setVisibility(View.VISIBLE);
        		}
        		if(plantype.equals("3")){
        			pchoose.setText("按月");
        			relay6.setVisibility(View.VISIBLE);
        		}
        		if(plantype.equals("4")){
        			pchoose.setText("每天按指定频率的小时执行");
        			relay6.setVisibility(View.GONE);
        		}
        		if(plantype.equals("5")){
        			pchoose.setText("按指定天数的指定频率小时执行");
        			relay6.setVisibility(View.VISIBLE);
        		}
              		   dialog.dismiss();
                         // state is reset after a confirm so that the next dialog starts from type
                         // "1" unless the wheel reports a selection.
                         state = 0;
                  	
                        }
                        });
                     btn_deny.setOnClickListener(new OnClickListener() {

                  		@Override
                  		public void onClick(View arg0) {
                  			 // Cancel only closes the dialog. plantype and pchoose stay as they
                  			 // were, and state keeps the last wheel position.
                  			 dialog.dismiss();
                  		}
                  	});
                     
		}
}
