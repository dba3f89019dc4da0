/*
 * Builds the app's bottom tab bar according to the "Tag" extra, and keeps the icon and label of
 * the selected tab highlighted. The invitee tag adds tabs act1, act2 and act4; the inviter tag
 * also adds act3; any other tag leaves the host without tabs. Each tab's indicator comes from
 * getMenuItem, which appends its icon and label to imageList and textList, so list indices follow
 * the order in which tabs were added. The act1 tab receives its menu labels as a JSON array string
 * in the "text" extra.
 */
package com.jaldanor.inspect.Activity;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.jaldanor.inspect.R;
import com.jaldanor.inspect.Util.Diary;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class TabChange extends TabActivity {
	private Context mContex=TabChange.this;  
	private TextView textView;
	private ImageView imgView;
	private JSONArray ja;
	
	private TabHost _tabHost;
	private List<LinearLayout> menuItemList;
	
	private String TAB1="首页";
	private String TAB2="我的工作";
	private String TAB3="人员管理";
	private String TAB4="我的";
	
	/**
	 * Filled by getMenuItem in tab-add order. Index 2 is act4 in the invitee layout but act3 in
	 * the inviter layout, which is why the two change listeners differ.
	 */
	public List<ImageView> imageList = new ArrayList<ImageView>();
	public List<TextView> textList = new ArrayList<TextView>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.home);
		_tabHost = getTabHost();
		menuItemList = new ArrayList<LinearLayout>();
		_tabHost.setup();
		
		String info=getIntent().getStringExtra("Tag");
		if(info.equals(Main.InviteeTag)){
			// Seven labels, serialized and passed to FirstActivity through AddTabPage1.
			ja=new JSONArray();
			ja.put("正常巡检");
			ja.put("巡检记录");
			ja.put("记录提交");
			ja.put("巡检列表");
			ja.put("我的统计");
			ja.put("待处理事项");
			ja.put("通知管理");
			try {
				AddTabPage1(ja.toString());
				Diary.Out("gongsi="+ja.toString().length());
			} catch (Exception e) {
				e.printStackTrace();
			}
			AddTabPage2();
			AddTabPage4();
			_tabHost.setCurrentTab(0); 
			//底部标题
			imageList.get(0).setImageDrawable(getResources().getDrawable(R.drawable.index_blue));
			textList.get(0).setTextColor(getResources().getColor(R.color.blue1));
			_tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener(){
				@Override
				public void onTabChanged(String tabId) {  
					
					// Every icon and label is reset to gray first, then the one matching tabId
					// turns blue, so at most one tab is highlighted at a time.
					imageList.get(0).setImageDrawable(getResources().getDrawable(R.drawable.index_gray));
			    	textList.get(0).setTextColor(getResources().getColor(R.color.littlegray));
			    	imageList.get(1).setImageDrawable(getResources().getDrawable(R.drawable.work_gray));
			    	textList.get(1).setTextColor(getResources().getColor(R.color.littlegray));
			    	imageList.get(2).setImageDrawable(getResources().getDrawable(R.drawable.my_gray));
			    	textList.get(2).setTextColor(getResources().getColor(R.color.littlegray));
			    	
			        if(tabId.equalsIgnoreCase("act1"))  
			        {  
			        	imageList.get(0).setImageDrawable(getResources().getDrawable(R.drawable.index_blue));
				    	textList.get(0).setTextColor(getResources().getColor(R.color.blue1));
			        }  
			        else if(tabId.equalsIgnoreCase("act2"))  
			        {  
			        	imageList.get(1).setImageDrawable(getResources().getDrawable(R.drawable.work_blue));
				    	textList.get(1).setTextColor(getResources().getColor(R.color.blue1));
			        } 
			        else if(tabId.equalsIgnoreCase("act4"))  
			        {  
			        	imageList.get(2).setImageDrawable(getResources().getDrawable(R.drawable.my_blue));
				    	textList.get(2).setTextColor(getResources().getColor(R.color.blue1));
			        } 
			    } 		    	
			    });
		}else if(info.equals(LoginActivity.InviterTag)){
			// Eleven labels, serialized and passed to FirstActivity through AddTabPage1.
			ja=new JSONArray();
			ja.put("项目管理");
			ja.put("巡检计划管理");
			ja.put("通知管理");
			ja.put("待处理事项");
			ja.put("巡检记录");
			ja.put("记录提交");
			ja.put("部门管理");
			ja.put("组员管理");
			ja.put("考勤管理");
			ja.put("数据分析");
			ja.put("公司管理");
			try {
				AddTabPage1(ja.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			AddTabPage2();
			// The added act3 tab shifts act4 to index 3 in imageList and textList.
			AddTabPage3();
			AddTabPage4();
			_tabHost.setCurrentTab(0); 
			//底部标题
			imageList.get(0).setImageDrawable(getResources().getDrawable(R.drawable.index_blue));
			textList.get(0).setTextColor(getResources().getColor(R.color.blue1));
			_tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener(){
				@Override
				public void onTabChanged(String tabId) {  
					 
					imageList.get(0).setImageDrawable(getResources().getDrawable(R.drawable.index_gray));
				    textList.get(0).setTextColor(getResources().getColor(R.color.littlegray));
				    imageList.get(1).setImageDrawable(getResources().getDrawable(R.drawable.work_gray));
				    textList.get(1).setTextColor(getResources().getColor(R.color.littlegray));
				    imageList.get(2).setImageDrawable(getResources().getDrawable(R.drawable.people_msg_gray));
				    textList.get(2).setTextColor(getResources().getColor(R.color.littlegray));
				    imageList.get(3).setImageDrawable(getResources().getDrawable(R.drawable.my_gray));
				    textList.get(3).setTextColor(getResources().getColor(R.color.littlegray));
				    	
				    if(tabId.equalsIgnoreCase("act1"))  
				    { 
				        imageList.get(0).setImageDrawable(getResources().getDrawable(R.drawable.index_blue));
				    	textList.get(0).setTextColor(getResources().getColor(R.color.blue1));
				    }  
				    else if(tabId.equalsIgnoreCase("act2"))  
				    {  
				        imageList.get(1).setImageDrawable(getResources().getDrawable(R.drawable.work_blue));
				    	textList.get(1).setTextColor(getResources().getColor(R.color.blue1));
				    } 
				    else if(tabId.equalsIgnoreCase("act3"))  
				    {  
				        imageList.get(2).setImageDrawable(getResources().getDrawable(R.drawable.people_msg_blue));
				    	textList.get(2).setTextColor(getResources().getColor(R.color.blue1));
				    } 
				    else if(tabId.equalsIgnoreCase("act4"))  
				    {  
				        imageList.get(3).setImageDrawable(getResources().getDrawable(R.drawable.my_blue));
				    	textList.get(3).setTextColor(getResources().getColor(R.color.blue1));
				    } 
				 }
			  });
		}
	}

	/**
	 * 添加一个标签页
	 */
	private void AddTabPage1(String msg) {
		Intent intent = new Intent();
		intent.putExtra("text",msg);
		intent.setClass(this, FirstActivity.class);
		// The ids act1 to act4 are what the change listeners compare with equalsIgnoreCase.
		TabHost.TabSpec tabSpec = _tabHost.newTabSpec("act1");
		tabSpec.setIndicator(getMenuItem(R.drawable.index_gray,TAB1));
		tabSpec.setContent(intent);
		_tabHost.addTab(tabSpec);
	}

	private void AddTabPage2() {
		Intent intent = new Intent();
		intent.setClass(this, SecondActivity.class);
		TabHost.TabSpec tabSpec = _tabHost.newTabSpec("act2");
		tabSpec.setIndicator(getMenuItem(R.drawable.work_gray,TAB2));
		tabSpec.setContent(intent);
		_tabHost.addTab(tabSpec);
	}
	
	private void AddTabPage3() {
		Intent intent = new Intent();
		intent.setClass(this, ThirdActivity.class);
		TabHost.TabSpec tabSpec = _tabHost.newTabSpec("act3");
		tabSpec.setIndicator(getMenuItem(R.drawable.people_msg_gray,TAB3));
		tabSpec.setContent(intent);
		_tabHost.addTab(tabSpec);
	}
	
	private void AddTabPage4() {
		Intent intent = new Intent();
		intent.setClass(this, ForthActivity.class);
		TabHost.TabSpec tabSpec = _tabHost.newTabSpec("act4");
		tabSpec.setIndicator(getMenuItem(R.drawable.my_gray,TAB4));
		tabSpec.setContent(intent);
		_tabHost.addTab(tabSpec);
	}
	
	/**
	 * 由图标和文字生成一个底部菜单项
	 */
	public View getMenuItem(int imgID ,String textID) {
		// Inflates item_table with no parent. The gray icon is set as the view's background, while
		// the change listeners later set the image drawable on top of it. Every call appends to
		// imageList, textList and menuItemList, so a call outside tab setup would shift the
		// indices the listeners rely on.
		LinearLayout ll = (LinearLayout)LayoutInflater.from(mContex).inflate(R.layout.item_table,null);
		ImageView imgView = (ImageView)ll.findViewById(R.id.icon);
		imageList.add(imgView);
		imgView.setBackgroundResource(imgID);

		TextView textView = (TextView)ll.findViewById(R.id.name);
		textList.add(textView);
		textView.setText(textID);
		
		menuItemList.add(ll);
		return ll;
	}
}
