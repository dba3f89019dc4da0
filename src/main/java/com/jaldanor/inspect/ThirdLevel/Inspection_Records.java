/*
 * Shows the user's inspection execution records as a list. They come from the getexecrecordbyid
 * endpoint with the stored uid and sign, and the "record" intent extra narrows them to all,
 * executed (isexeced 1) or unexecuted (isexeced 0) rows. getData loads and filters the response
 * into the shared array ja, and the item click handler reads ja by position, so ja has to match
 * what the adapter shows. Typing in the search box fetches the list again and filters it by
 * line_name or op_date. Coming back from an opened record makes onActivityResult schedule a
 * delayed reload.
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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.jaldanor.inspect.Adapter.Adapter_Records;
import com.jaldanor.inspect.ForthLevel.Inspection_Check_In;
import com.jaldanor.inspect.ForthLevel.LineRecords;
import com.jaldanor.inspect.R;
import com.jaldanor.inspect.Util.Diary;
import com.jaldanor.inspect.Util.NetWorkUtils;
import com.jaldanor.inspect.Util.OkManager;
import com.jaldanor.inspect.Util.SharedPreferencesHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Inspection_Records extends Activity {
	/**
	 * Base endpoint; the query string with uid and sign is appended in onCreate and again in the
	 * search listener.
	 */
	private String url = "https://xcapi.patrol.example/Ctlapi/getexecrecordbyid";
	private String url0= "https://xcapi.patrol.example/Ctlapi/getlinebyid";
	private ListView list_records;
	private ImageView back,test;
	private SharedPreferencesHelper sharedPreferencesHelper;
	Adapter_Records mAdapter;
	String URL;
	public static String AddTag = "AddTag";
	public static String EditTag = "EditTag";
	ImageView nonet;
	EditText search;
	/**
	 * Rows currently behind the list; getData and the search listener replace it, and the click
	 * handler reads id, line_id, line_name and op_date from it by list position.
	 */
	JSONArray ja;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.inspection_records);
		bindView();
		/*检查网络是否连接*/
		if(NetWorkUtils.isNetworkConnected(this)){
			list_records.setVisibility(View.VISIBLE);
		}else{
			list_records.setVisibility(View.GONE);
			nonet.setVisibility(View.VISIBLE);
			nonet.setBackgroundResource(R.drawable.nonet);
		}
		// The preferences file "dzh" supplies uid and sign, and both default to the empty string
		// when absent.
		sharedPreferencesHelper = new SharedPreferencesHelper(this, "dzh");
		// The built URL is kept in a field because onActivityResult reuses it for every reload, in
		// the form url?uid=<uid>&sign=<sign>.
		URL = new StringBuilder(url).append("?uid=").append(sharedPreferencesHelper.getSharedPreference("uid","")).append("&sign=").append( sharedPreferencesHelper.getSharedPreference("sign","").toString()).toString();	
		getData(URL);
		// The request above is asynchronous, and its callback calls SetRecordsItem on this adapter
		// and sets it on the list.
		mAdapter = new Adapter_Records(this);
		listViewCLick();
		back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		search.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}
			// Runs after every edit, so each keystroke sends a fresh request and filters the full
			// response rather than the rows already shown.
			public void afterTextChanged(Editable arg0) {
				String URL = new StringBuilder(url).append("?uid=").append(sharedPreferencesHelper.getSharedPreference("uid","")).append("&sign=").append( sharedPreferencesHelper.getSharedPreference("sign","").toString()).toString();
				OkManager.getInstance().asyncJsonObjectByUrl(URL,new OkManager.Fun4() {
					public void onResponse(JSONObject jsonObject) {					
						JSONArray jb = new JSONArray();
						try {
							jb=jsonObject.getJSONArray("data");
							Diary.Out("jb="+jb);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						/* 把符合搜索条件的存进新的JSONArray里面 */
						JSONArray jnew = new JSONArray();
						for(int i=0;i<jb.length();i++){
							try {
								JSONObject jc = jb.getJSONObject(i);
								String record = getIntent().getStringExtra("record");
								// Drops rows that don't fit the screen's mode: execued lets only
								// isexeced "1" through, and unexecued only "0". In all mode
								// nothing is skipped here.
								if(record.equals("execued")&&!jc.getString("isexeced").equals("1")
										||record.equals("unexecued")&&!jc.getString("isexeced").equals("0")){
									continue;
								}
								// Matches by substring on line_name or op_date. Empty search text
								// matches every row because contains("") is true. For example,
								// "North" keeps a row whose line_name is "North Line".
								if(jb.getJSONObject(i).getString("line_name").contains(search.getText().toString())||jb.getJSONObject(i).getString("op_date").contains(search.getText().toString())){
									jnew.put(jc);
								}	
							} catch (JSONException e) {
								e.printStackTrace();
							}	
						}
						// ja is replaced only when at least one row matches; with no matches it
						// keeps its previous rows while the adapter receives the empty array.
						if(jnew.length()!=0){
							ja = jnew;
						}
						mAdapter.SetRecordsItem1(jnew);
						mAdapter.notifyDataSetChanged();
						listViewCLick();
					}
				});	
			}
		});
	}
	/*list的点击事件*/
    private void listViewCLick(){
    	list_records.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Unexecued records open Inspection_Check_In, while all and execued records open
				// LineRecords. Request code 0 makes onActivityResult reload the list on return.
				Intent intent = new Intent(Inspection_Records.this,getIntent().getStringExtra("record").equals("unexecued") ? Inspection_Check_In.class : LineRecords.class);
				String recordid = null;
				String line_id = null,recor_desc = null,op_date = null,line_name = null;
				/*获取这些执行记录的ID值*/
				try {
					// position indexes ja, so ja must hold the same rows in the same order as the
					// adapter; a missing key stops the reads and leaves the remaining fields null.
					recordid = ja.getJSONObject(position).getString("id");
					line_id = ja.getJSONObject(position).getString("line_id");
					line_name = ja.getJSONObject(position).getString("line_name");
					op_date = ja.getJSONObject(position).getString("op_date");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				intent.putExtra("line_id", line_id);
				intent.putExtra("line_name", line_name);
				// recor_desc is never assigned in this method, so this extra is always null.
				intent.putExtra("recor_desc", recor_desc);
				intent.putExtra("id", recordid);
				intent.putExtra("Tag", EditTag);
				intent.putExtra("op_date", op_date);
				startActivityForResult(intent, 0);
			}
		});
    }
    
	/*绑定控件*/
	private void bindView(){
		list_records = (ListView)findViewById(R.id.list_hidden_danger);
		back = (ImageView)findViewById(R.id.back);
		search = (EditText)findViewById(R.id.search);
		nonet = (ImageView)findViewById(R.id.nonet);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data) ;
		// Request codes 0 and 1 both run getData with the stored URL 200 ms later through a
		// Handler on the current thread; any other code does nothing.
		switch(requestCode)
		{
			case 0:
				new Handler().postDelayed(new Runnable(){
		     		@Override
		     		public void run() {		     			     			
		     			getData(URL);
		     		}
		     	}, 200);
				break;
			case 1:
				new Handler().postDelayed(new Runnable(){
		     		@Override
		     		public void run() {		     			     			
		     			getData(URL);
		     		}
		     	}, 200);
				break;
		}
	}
	

	
	/*获取巡检数据方法*/
	private void getData(String URL){
		Diary.Out("URL="+url);
		OkManager.getInstance().asyncJsonObjectByUrl(URL,new OkManager.Fun4() {
			public void onResponse(JSONObject jsonObject) {
				try {
					// Any ret other than 000002 hides the no-network image, even if the list then
					// stays empty.
					if(!jsonObject.getString("ret").equals("000002")){
						nonet.setVisibility(View.GONE);
					}
					// A response without data yields an empty list rather than an exception.
					ja = jsonObject.has("data") ? jsonObject.getJSONArray("data") : new JSONArray();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				/*根据所传值显示不同界面*/
				if(getIntent().getStringExtra("record").equals("all")){
					mAdapter.SetRecordsItem(ja);
					list_records.setAdapter(mAdapter);
				}
				if(getIntent().getStringExtra("record").equals("unexecued")){
					JSONArray unarray = new JSONArray();
					for(int i = 0; i < ja.length(); i++){
						String isexeced;
						try {
							// Reads data from the response by index; i follows ja, which at this
							// point is that same array. parseInt turns "0" into 0, so only
							// unexecuted rows are kept.
							isexeced = jsonObject.getJSONArray("data").getJSONObject(i).getString("isexeced");
							if(Integer.parseInt(isexeced) == 0){
								unarray.put(jsonObject.getJSONArray("data").getJSONObject(i));
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}
					Diary.Out("unarray="+unarray);
					// ja is swapped for the filtered rows so that click positions line up with the
					// rows the adapter shows.
					ja = unarray;
					mAdapter.SetRecordsItem(unarray);
					list_records.setAdapter(mAdapter);
				}
				if(getIntent().getStringExtra("record").equals("execued")){
					 JSONArray array = new JSONArray();
					for(int i = 0; i < ja.length(); i++){
						String isexeced;
						try {
							isexeced = jsonObject.getJSONArray("data").getJSONObject(i).getString("isexeced");
							if(Integer.parseInt(isexeced) == 1){
								array.put(jsonObject.getJSONArray("data").getJSONObject(i));
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}
					Diary.Out("unarray="+array);
					ja = array;
					mAdapter.SetRecordsItem(array);
					list_records.setAdapter(mAdapter);
				}
			}
		});
	}
}
