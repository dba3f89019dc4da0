/*
 * Lists the user's temporary tasks in two collapsible lists, filled by two async requests in
 * getdata. The first request is filtered by senderid and feeds publishedTasks and mAdapter. The
 * second has no sender filter and feeds receivedTasks and nAdapter. Typing in the search box
 * refetches tasks by senderid and recverid, filters them locally and shows the matches in the
 * first list. Adding a task or tapping a row opens Edit_Deal_Task for a result, and any return
 * reloads both lists after a short delay. Row taps index into the two JSON arrays, so these must
 * line up with what each adapter shows.
 */
package com.jaldanor.inspect.ThirdLevel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldanor.inspect.Adapter.Adapter_dealTask;
import com.jaldanor.inspect.ForthLevel.Edit_Deal_Task;
import com.jaldanor.inspect.R;
import com.jaldanor.inspect.Util.Diary;
import com.jaldanor.inspect.Util.ListAdapterUtil;
import com.jaldanor.inspect.Util.OkManager;
import com.jaldanor.inspect.Util.SharedPreferencesHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Deal_Task extends Activity {
	private ListView list_deal_task1;
	
	private ListView list_deal_task2;
	
	private ListView list_deal_task3;
	private ImageView back;
	private ImageView add;
	private ImageView showorhide;
	private ImageView showorhide1;
	private ImageView showorhide2;
	private TextView task1_num;
	private TextView task2_num;
	/**
	 * Backs item clicks on list 1; a click position is used directly as an index into this array.
	 */
	JSONArray publishedTasks;
	/**
	 * Backs item clicks on list 2, in the same way as publishedTasks does for list 1.
	 */
	JSONArray receivedTasks;
	EditText search;
    /**
     * The user id, read once in onCreate and sent as uid, senderid and recverid.
     */
    String id ;
	
	private Adapter_dealTask mAdapter;
	private Adapter_dealTask nAdapter;
	
	private SharedPreferencesHelper sharedPreferencesHelper;
	private String url = "https://api.example/Cusapi/gettmptaskbyid";
	 /**
	  * The value of the "tag" extra tells Edit_Deal_Task whether to create a new task or edit an
	  * existing one.
	  */
	 public static String AddTag="AddTag";
	 public static String EditTag="EditTag";
	 
	 /**
	  * Each flag drives one list's toggle: 0 means the list is shown with the down icon, 1 means
	  * it is hidden with the up icon.
	  */
	 int statue = 0;
	 int statue1 = 0;
	 int statue2 = 0;
	 ListAdapterUtil adapterUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.deal_task);
		bindView();
		sharedPreferencesHelper = new SharedPreferencesHelper(this, "dzh");
		 id = (String) sharedPreferencesHelper.getSharedPreference(
                "uid", "");
		// The response callbacks use mAdapter, nAdapter and adapterUtil, which are assigned just
		// below.
		getdata();

		mAdapter = new Adapter_dealTask(Deal_Task.this);
		 list_deal_task1.setAdapter(mAdapter);
			adapterUtil = new ListAdapterUtil();
			adapterUtil.setListViewHeightBasedOnChildren(list_deal_task1);
		nAdapter = new Adapter_dealTask(Deal_Task.this);
		 list_deal_task2.setAdapter(nAdapter);
			// This replaces the first ListAdapterUtil; later height updates in getdata use this
			// instance for both lists.
			adapterUtil = new ListAdapterUtil();
			adapterUtil.setListViewHeightBasedOnChildren(list_deal_task2);

		// The listeners read publishedTasks and receivedTasks at click time, so they see data from
		// later refreshes.
		listViewclick();

		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}

		});
		add.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Deal_Task.this, Edit_Deal_Task.class);
				intent.putExtra("tag", AddTag);
				intent.putExtra("puborget", "0");
				// Request code 1 makes onActivityResult reload both lists when the editor closes.
				startActivityForResult(intent, 1);
			}

		});
		showorhide.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap flips the flag, the icon and the list's visibility together.
				if (statue == 0) {
					showorhide.setBackgroundResource(R.drawable.deal_taskup);
					 statue = 1;
					 list_deal_task1.setVisibility(View.GONE);
				} else if (statue == 1) {
					showorhide.setBackgroundResource(R.drawable.deal_taskdown);
					statue = 0;
					list_deal_task1.setVisibility(View.VISIBLE);
					
				}
			
				
			}
			
		});	
		showorhide1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (statue1 == 0) {
					showorhide1.setBackgroundResource(R.drawable.deal_taskup);
					 statue1 = 1;
					 list_deal_task2.setVisibility(View.GONE);
				} else if (statue1 == 1) {
					showorhide1.setBackgroundResource(R.drawable.deal_taskdown);
					statue1 = 0;
					list_deal_task2.setVisibility(View.VISIBLE);
				}
				
			}
			
		});	
		showorhide2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (statue2 == 0) {
					showorhide2.setBackgroundResource(R.drawable.deal_taskup);
					 statue2 = 1;
					 list_deal_task3.setVisibility(View.GONE);
				} else if (statue2 == 1) {
					showorhide2.setBackgroundResource(R.drawable.deal_taskdown);
					statue2 = 0;
					list_deal_task3.setVisibility(View.VISIBLE);
				}
				
			}
			
		});	
		search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
		

			@Override
			public void afterTextChanged(Editable s) {
				// Both senderid and recverid are set to the user id; the text match itself is done
				// locally on the response.
				String URL = url + "?uid=" + id + "&sign="
						+ sharedPreferencesHelper.getSharedPreference("sign", "").toString() + "&senderid="
						+ id + "&recverid=" + id;
				OkManager.getInstance().asyncJsonObjectByUrl(URL, new OkManager.Fun4(){
					@Override
					public void onResponse(JSONObject jsonObject) {
						// jb starts empty, so a missing "data" key leaves the loop with no
						// iterations and jnew empty.
						JSONArray jb = new JSONArray(),jnew = new JSONArray();
						try {
							jb = jsonObject.getJSONArray("data");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// keep only tasks whose title, time, description or executor contains the search text
						for (int i = 0; i < jb.length(); i++) {
							JSONObject jc;
							try {
								jc = jb.getJSONObject(i);
								// The match uses case-sensitive contains on four fields. For
								// example, "Pump check" matches "Pump" but not "pump". A task
								// missing any of these keys throws and is skipped.
								if (((jb.getJSONObject(i).getString("task_title").contains(search.getText().toString()))
										||(jb.getJSONObject(i).getString("task_time").contains(search.getText().toString()))
										||(jb.getJSONObject(i).getString("task_desc").contains(search.getText().toString()))
										||(jb.getJSONObject(i).getString("exec_nickname").contains(search.getText().toString()))))
								{
									jnew.put(jc);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
						Diary.Out("getok" + jnew);
						// With no matches, the list shows empty but publishedTasks keeps its
						// earlier contents for clicks.
						if (jnew.length() != 0) {
							publishedTasks = jnew;
						}
						mAdapter.SetTaskItem1(jnew);
						mAdapter.notifyDataSetChanged();
						// setOnItemClickListener replaces the existing listeners, so calling this
						// again does not stack handlers.
						listViewclick();

					}

				});
			}

		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both request codes reload both lists the same way, whatever the resultCode or data.
		switch (requestCode) {
			case 1:
				// The Handler is created on the main thread, so getdata runs there 200 ms later.
				new Handler().postDelayed(new Runnable() {
	 
					@Override
					public void run() {
						getdata();
					}
				}, 200);
				break;
			case 2:
				new Handler().postDelayed(new Runnable() {
	 
					@Override
					public void run() {
						getdata();
					}
				}, 200);
			
				break;
		}

	}

	private void listViewclick() {
		list_deal_task1
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
					     // Extras are read from the row's task. If a key is missing, the rest are
					     // skipped but the editor is still started.
					     Intent intent = new Intent(Deal_Task.this,
					     Edit_Deal_Task.class);
					     intent.putExtra("tag",EditTag);
						 try {
						 // Spaces are stripped from the photo value, so "a b.jpg" becomes
						 // "ab.jpg".
						 intent.putExtra("photo",publishedTasks.getJSONObject(position).getString("task_photo").replace(" ", ""));
						 intent.putExtra("task_id",publishedTasks.getJSONObject(position).getString("id"));
						 intent.putExtra("exec_uid",publishedTasks.getJSONObject(position).getString("exec_uid"));
						 intent.putExtra("task_title",publishedTasks.getJSONObject(position).getString("task_title"));
						 intent.putExtra("exec_time",publishedTasks.getJSONObject(position).getString("exec_time"));
						 intent.putExtra("task_value",publishedTasks.getJSONObject(position).getString("task_value"));
						 intent.putExtra("task_desc",publishedTasks.getJSONObject(position).getString("task_desc"));
						 intent.putExtra("isdone",publishedTasks.getJSONObject(position).getString("isdone"));
						 // "0" marks a task from list 1; list 2 sends "1".
						 intent.putExtra("puborget", "0");
						 } catch (JSONException e) {
						 e.printStackTrace();
						 }
						startActivityForResult(intent, 2);
						mAdapter.setSeclection(position);
					}
				});
		list_deal_task2
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
					     Intent intent = new Intent(Deal_Task.this,
					     Edit_Deal_Task.class);
					     intent.putExtra("tag",EditTag);
						 try {
						 // Same as list 1 but also passes pub_uid, and it reads from
						 // receivedTasks.
						 intent.putExtra("photo",receivedTasks.getJSONObject(position).getString("task_photo").replace(" ", ""));
						 intent.putExtra("task_id",receivedTasks.getJSONObject(position).getString("id"));
						 intent.putExtra("pub_uid",receivedTasks.getJSONObject(position).getString("pub_uid"));
						 intent.putExtra("exec_uid",receivedTasks.getJSONObject(position).getString("exec_uid"));
						 intent.putExtra("task_title",receivedTasks.getJSONObject(position).getString("task_title"));
						 intent.putExtra("exec_time",receivedTasks.getJSONObject(position).getString("exec_time"));
						 intent.putExtra("task_value",receivedTasks.getJSONObject(position).getString("task_value"));
						 intent.putExtra("task_desc",receivedTasks.getJSONObject(position).getString("task_desc"));
						 intent.putExtra("isdone",receivedTasks.getJSONObject(position).getString("isdone"));
						 intent.putExtra("puborget", "1");
						 } catch (JSONException e) {
						 e.printStackTrace();
						 }
						startActivityForResult(intent, 2);
						nAdapter.setSeclection(position);
					}
				});
		

	}

	private void bindView() {
		list_deal_task1 = (ListView) findViewById(R.id.list_deal_task1);
		list_deal_task2 = (ListView) findViewById(R.id.list_deal_task2);
		list_deal_task3 = (ListView) findViewById(R.id.list_deal_task3);
		back = (ImageView) findViewById(R.id.back);
		add = (ImageView) findViewById(R.id.add);
		search=(EditText) findViewById(R.id.search);
		showorhide = (ImageView) findViewById(R.id.showorhide);
		showorhide1 = (ImageView) findViewById(R.id.showorhide1);
		showorhide2 = (ImageView) findViewById(R.id.showorhide2);
		task1_num = (TextView) findViewById(R.id.task1_num);
		task2_num = (TextView) findViewById(R.id.task2_num);
	}

	private void getdata() {

		// First request: tasks whose senderid is this user, shown in list 1.
		String URL = url + "?uid=" + id + "&sign="
				+ sharedPreferencesHelper.getSharedPreference("sign", "").toString() + "&senderid="
				+ id ;
		OkManager.getInstance().asyncJsonObjectByUrl(URL, new OkManager.Fun4(){
			@Override
			public void onResponse(JSONObject jsonObject) {
				Diary.Out("我发布的临时任务安排URL="+url);
				Diary.Out("我发布的临时任务安排="+jsonObject);
				try {
					publishedTasks = jsonObject.getJSONArray("data");
					// The count label shows the array length; for example, three tasks give "3".
					task1_num.setText(""+publishedTasks.length());
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The adapter receives the whole response even if "data" failed to parse. The list
				// height is recalculated before the adapter notifies its views.
				mAdapter.SetTaskItem(jsonObject);
				  adapterUtil.setListViewHeight(list_deal_task1);
				mAdapter.notifyDataSetChanged();
			}
		});
		// Second request has no senderid, and its result fills list 2.
		String URL1 = url + "?uid=" + id + "&sign="
				+ sharedPreferencesHelper.getSharedPreference("sign", "").toString();
				OkManager.getInstance().asyncJsonObjectByUrl(URL1,new OkManager.Fun4(){
					@Override
					public void onResponse(JSONObject jsonObject1) {
						Diary.Out("我接受临时任务安排URL="+url);
						Diary.Out("我接受临时任务安排="+jsonObject1);
						// Only this callback checks for a null response before reading "data"; the
						// adapter is still given the response either way.
						if(jsonObject1!=null){
							try {
								receivedTasks = jsonObject1.getJSONArray("data");
								Diary.Out("jb="+receivedTasks);
								
								task2_num.setText(""+receivedTasks.length());
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						nAdapter.SetTaskItem(jsonObject1);
						  adapterUtil.setListViewHeight(list_deal_task2);
						nAdapter.notifyDataSetChanged();
					}
				});

	}

}
