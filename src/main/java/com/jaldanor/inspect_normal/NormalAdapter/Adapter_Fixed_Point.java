/*
 * Lists the fixed points returned by a server response. SetFixedItem takes the whole response
 * object, keeps its "data" array unless "ret" marks no data, and posts a refresh. getView fills
 * each row with the point's name, its description, and two yes/no flags for required input and
 * required photo.
 */
package com.jaldanor.inspect_normal.NormalAdapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jaldanor.inspect.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Adapter_Fixed_Point extends BaseAdapter {
    private Context context;
    private JSONArray items;
    private JSONObject fixedItem;
    private int clickTemp=-1;

    public Adapter_Fixed_Point(Context context) {
        this.context = context;
    }

    /**
     * A "ret" of "000002" clears the list, so no rows are shown. If "ret" or "data" is missing,
     * the exception is caught before items is assigned, and the previous rows remain. Null or
     * empty input skips parsing but still refreshes.
     */
    public void SetFixedItem(JSONObject msg){
        if (msg !=null&&msg.length()!=0){
            fixedItem = msg;
            try{
                if (fixedItem.getString("ret").equals("000002")) {
                    items=null;
                } else {
                    items=fixedItem.getJSONArray("data");
                    }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        updateUI();

    }

    @Override
    public int getCount() {
        return items==null?0:items.length();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view= LayoutInflater.from(context).inflate(R.layout.item_fixed_point, null);
        TextView fixed_name =(TextView)view.findViewById(R.id.fixed_name);
        TextView remarks =(TextView)view.findViewById(R.id.remarks);
        TextView must_input  =(TextView)view.findViewById(R.id.tf);
        TextView must_photo =(TextView)view.findViewById(R.id.tf1);
        // Reads run in order, so a missing key stops the rest of the row from being filled.
        try{
            fixed_name.setText(items.getJSONObject(position).getString("s_pnt_name"));
            remarks.setText(items.getJSONObject(position).getString("s_pnt_desc"));

            // "1" and "0" map to fixed yes and no labels; any other value leaves the text from the
            // layout. The photo flag below follows the same rule.
            String input = items.getJSONObject(position).getString("mstbe_input");
            if (input.equals("1"))
            {
                must_input.setText("是");
            }else if(input.equals("0")){
                must_input.setText("否");
            }
            String photo = items.getJSONObject(position).getString("mstbe_photo");
            if (photo.equals("1"))
            {
        must_photo.setText("是");
            }else if(photo.equals("0")){
                must_photo.setText("否");
            }

        }catch (JSONException e) {
            e.printStackTrace();
        }

        return view;
    }

    /**
     * Casts context to Activity, so the adapter must be created with one; posting lets
     * SetFixedItem be called off the UI thread.
     */
    private void updateUI() {
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Adapter_Fixed_Point.this.notifyDataSetChanged();
            }
        });
    }
}
