/*
 * Lays out a count of items in rows of five, alternating two custom row views: Typeone on even
 * rows and Typetwo on odd ones. setCount derives the row count and the size of the last row, then
 * refreshes on the UI thread. getView passes the last row its size and every other row -1.
 */
package com.jaldanor.inspect_simple.Adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jaldanor.inspect_simple.Utils.Diary;
import com.jaldanor.inspect_simple.Utils.Typeone;
import com.jaldanor.inspect.Util.Typetwo;

/*
 * 重写 getViewTypeCount  和 getItemViewType 根据ListView中item布局的不同，选择不同的布局方式
 * */

public class Adapterlinerecord extends BaseAdapter{

	//记录listview中所有需要显示的item条目数 
	private int count;
	//记录最后一个item中需要显示的数量
	private int lastcount;
	private Context context;
	public Adapterlinerecord(Context context) {
		this.context=context;
	}
	/**
	 * 更新数据方法，需要刷新页面
	 * @param mycount
	 *            需要显示的总数量，每个item显示5个
	 */
	public void setCount(int mycount) {
		// For 12 items, lastcount = 2 and count = 3. For 10 items, lastcount = 0 and count = 2, so
		// the last row is passed 0. Zero or negative input gives no rows.
		if (mycount > 0) {
			lastcount=mycount%5;
			Diary.Out( "lastcount="+lastcount);
			if(mycount%5==0){
				count=mycount/5;
			}else{
				count=mycount/5+1;
			}
		} else {
			count = 0;
		}
		updateUI();
	}

	@Override
	//条目数为总数量/5，有余数时加1
	public int getCount() {
		
		Diary.Out("count="+count);
		return count;
	
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	/**
	 * 需要先重写getViewTypeCount
	 * @return
	 * 偶数行返回0，奇数行返回1
	 */
	@Override
	public int getItemViewType(int position) {

		return position%2==0?0:1;
		
	}
	
	@Override
		public int getViewTypeCount() {

			return 3;
		}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	
		// The type uses the same parity that chose convertView's class, so the cast matches the
		// recycled view.
		int type = getItemViewType(position);
		Diary.Out("lastcount="+lastcount);
		Diary.Out("type="+type);
		if (type == 0) {
			if (convertView == null) {
				convertView = new Typeone(context);
			}
			Typeone oneView = (Typeone) convertView;
			// Only the final row receives lastcount. Every row also passes its index to update.
			if(position==(count-1)){	
				oneView.update(lastcount,position);
			}else{
				oneView.update(-1,position);
			}		
		} else if (type == 1) {
			if (convertView == null) {
				convertView = new Typetwo(context);
			}
			Typetwo twoView = (Typetwo) convertView;
			if(position==count-1){		
				twoView.update(lastcount,position);
			}else{
				twoView.update(-1,position);
			}				
		} 

		return convertView;
	}

	private void updateUI() {
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Adapterlinerecord.this.notifyDataSetChanged();
			}
		});
	}

}
