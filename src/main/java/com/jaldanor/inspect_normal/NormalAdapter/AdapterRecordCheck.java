/*
 * Lists inspection records from a JSON array. Each row shows the point name and execution note
 * from its entry, and two tappable areas open GridToShowPhoto with the entry's fixed-photo or
 * on-site photo list. Setrecorddata replaces the array and posts a refresh to the UI thread, and
 * getCount follows the array's length.
 */
package com.jaldanor.inspect_normal.NormalAdapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaldanor.inspect.R;
import com.jaldanor.inspect_normal.NormalUtils.GridToShowPhoto;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdapterRecordCheck extends BaseAdapter{
    private Context context;
    private JSONArray records;
    private JSONArray secondaryList,tertiaryList;
    private JSONObject departItem;
    private int clickTemp=-1;
    public AdapterRecordCheck(Context context) {
        this.context = context;
    }
    /**
     * Null or empty input keeps the previous records but still refreshes; context must be an
     * Activity for the cast in updateUI.
     */
    public void Setrecorddata(JSONArray jnew) {
        if (jnew != null && jnew.length() != 0) {
            records=jnew;
        }
updateUI();
    }
    private void updateUI() {
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdapterRecordCheck.this.notifyDataSetChanged();
            }
        });
    }

    public void setSeclection(int position) {
        clickTemp=position;
    }
    @Override
    public int getCount() {

        return  records==null?0:records.length();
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
        View view= LayoutInflater.from(context).inflate(R.layout.item_recorddata, null);
        TextView recordname =(TextView)view.findViewById(R.id.editrecordname);
        TextView recorddesc =(TextView)view.findViewById(R.id.editrecorddesc);
        RelativeLayout relayfix =(RelativeLayout)view.findViewById(R.id.relay8);
        RelativeLayout relayscene =(RelativeLayout)view.findViewById(R.id.relay9);
// Reads run in order, so a missing key ends the try early. The row is then left partly filled, and
// if the failure comes before the listeners are set, it has no click handling.
try{
    String name = records.getJSONObject(position).getString("pnt_name");
recordname.setText(name);
    String desc = records.getJSONObject(position).getString("exec_desc");
    // org.json's getString turns a JSON null into the text "null", so that text is treated as a
    // missing note and a fixed placeholder is shown instead.
    if (!desc.equals("null")){
        recorddesc.setText(desc);
    }else {
        recorddesc.setText("巡检备注为空");
    }
    JSONArray array=new JSONArray();
       // Both photo lists are read in their string form and passed on unparsed; they are
       // effectively final, so the click listeners below can capture them.
       String arrayphoto = records.getJSONObject(position).getString("photoList");
    String fixphoto = records.getJSONObject(position).getString("staticphotoList");

  // The "tag" extra tells GridToShowPhoto which kind of list "show" holds: "fix" for the static
  // photos here, "scene" for the on-site ones below.
  relayfix.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
          Intent intent=new Intent(context,GridToShowPhoto.class);
          intent.putExtra("tag","fix");
          intent.putExtra("show",fixphoto);
          context.startActivity(intent);
      }
  });
    relayscene.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent=new Intent(context,GridToShowPhoto.class);
            intent.putExtra("tag","scene");
            intent.putExtra("show",arrayphoto);
            context.startActivity(intent);
        }
    });
}catch (Exception e){}


        return view;
    }
}
