/*
 * Lays out a number of items in rows of five and alternates two row views: TypeoneView for even
 * rows and TypetwoView for odd ones. setCount turns the item count into a row count and the size
 * of the last row, then refreshes the list on the UI thread. getView hands each row its position,
 * plus lastcount for the last row only and -1 for all others. For example, setCount(12) gives 3
 * rows and lastcount 2, so row 2, a TypeoneView, gets update(2, 2).
 */
package com.jaldanor.inspect_normal.NormalAdapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jaldanor.inspect_normal.NormalUtils.TypeoneView;
import com.jaldanor.inspect.Util.TypetwoView;

public class Adapter_Line extends BaseAdapter {
	private Context context;
	private int count;
	private int lastcount;
	public Adapter_Line(Context context) {
		this.context = context;
	}

	// One row per five items; lastcount is the size of a partial last row.
	public void setCount(int count) {
		// A zero or negative count gives no rows and leaves lastcount as it was.
		if(count>0) {
			lastcount = count % 5;
			if (count % 5 == 0) {
				this.count = count / 5;
			} else
				this.count = count / 5 + 1;
		}else{
			this.count=0;
		}
		updateUI();
	}

	@Override
	public int getCount() {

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

	@Override
	public int getItemViewType(int position) {
		if(position%2==0)
			return 0;
		else
			return 1;
	}

	/**
	 * getItemViewType only returns 0 or 1, and this value must stay above the largest type it
	 * returns.
	 */
	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type=getItemViewType(position);
		if(type==0){
			TypeoneView view;
            if(convertView==null){
                view=new TypeoneView(context);
				convertView=view;
			}else {
                // The cast holds because the list only hands back a recycled view of the same type
                // as this position.
                view = (TypeoneView) convertView;
            }

			// When the count is a multiple of five, lastcount is 0; for example, setCount(10)
			// gives row 1 update(0, 1).
			if(position==count-1)
				view.update(lastcount,position);
			else
                view.update(-1,position);
		}else if(type==1){
			TypetwoView view;
            if(convertView==null){
                view=new TypetwoView(context);
				convertView=view;
			}else {
                view = (TypetwoView) convertView;
            }
			if(position==count-1)
				view.update(lastcount,position);
			else
                view.update(-1,position);
		}
		return convertView;
	}

	/**
	 * context must be an Activity, or this cast throws.
	 */
	private void updateUI(){
		((Activity)context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				notifyDataSetChanged();
			}
		});
	}

}
