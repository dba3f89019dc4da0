/*
 * Turns a total item count into rows of five and alternates two custom row views. setCount
 * computes the row count and the remainder for the last row, then asks the list to redraw on the
 * UI thread. getView picks TypeoneView for even positions and TypetwoView for odd ones. It passes
 * the remainder only to the final row.
 */
package com.jaldanor.inspect.Adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jaldanor.inspect.Util.Diary;
import com.jaldanor.inspect.Util.TypeoneView;
import com.jaldanor.inspect.Util.TypetwoView;

public class Adapter_Line extends BaseAdapter{
    private Context context;
    private int count;
    private int lastcount;

    public Adapter_Line(Context context){
        this.context = context;
    }

    public void setCount(int temp){
        if (temp > 0){
            // The remainder is what the last row receives; it is 0 when temp is a multiple of
            // five. For example, temp = 12 gives lastcount 2.
            lastcount = temp%5;
            Diary.Out("lastcount="+lastcount);
            // Ceiling division: 12 → 12/5 + 1 = 3 rows, while 10 → 2 rows.
            if (temp%5 == 0) {
                count = temp / 5;
            }else {
                count = temp / 5+1;
            }
        }else {
            // Zero or negative input empties the list, but lastcount keeps its previous value.
            count = 0;
        }
        // The context must be an Activity or this cast throws ClassCastException.
        updateUI();
    }
    @Override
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

    @Override
    public int getItemViewType(int position) {
        // Even positions use type 0 and odd positions use type 1.
        int type = (position %2)==0?0:1;
        return type;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TypeoneView typeoneView = null;
        TypetwoView typetwoView = null;
        int type = getItemViewType(position);
        Diary.Out("lastcount="+lastcount);
        Diary.Out("type="+type);
        if (type == 0){
            if (convertView == null){
                typeoneView = new TypeoneView(context);
                convertView = typeoneView;
            }else {
                // The ListView recycles views per type, so a type-0 convertView is a TypeoneView
                // here.
                typeoneView = (TypeoneView) convertView;
            }
            // With temp = 12, row 2 is last and gets update(2, 2); every other row gets -1.
            if (position==count-1){
                typeoneView.update(lastcount,position);
            }else {
                typeoneView.update(-1,position);
            }
        }else if (type == 1){
            if (convertView == null){
                typetwoView = new TypetwoView(context);
                convertView = typetwoView;
            }else {
                typetwoView = (TypetwoView) convertView;
            }
            if (position==count-1){
                typetwoView.update(lastcount,position);
            }else {
                typetwoView.update(-1,position);
            }
        }
        return convertView;
    }

    private void updateUI() {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Adapter_Line.this.notifyDataSetChanged();

            }
        });
    }

}
