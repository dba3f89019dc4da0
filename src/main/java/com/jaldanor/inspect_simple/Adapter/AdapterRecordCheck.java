/*
 * Lists inspection results. Setrecorddata keeps a JSON array of records and refreshes on the UI
 * thread. getView fills each row with the point name and the inspection note. Two areas in each
 * row open GridToShowPhoto: one passes the record's staticphotoList string tagged "fix", and the
 * other passes its photoList string tagged "scene".
 */
package com.jaldanor.inspect_simple.Adapter;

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
import com.jaldanor.inspect_simple.Utils.Diary;
import com.jaldanor.inspect_simple.Utils.GridToShowPhoto;

import org.json.JSONArray;
import org.json.JSONObject;

/*
*巡检结果的适配器
*/
public class AdapterRecordCheck extends BaseAdapter {
    private int clickTemp = -1;
    private Context context;
    private JSONArray jc;
    private JSONArray jb;
    private JSONArray ja;
    private JSONObject departItem;

    public AdapterRecordCheck(Context context){
        this.context = context;

    }

    /**
     * A null or empty array leaves the previous records in place, but the list is still redrawn.
     */
    public void Setrecorddata(JSONArray jnew) {
        if((jnew != null) && (jnew.length() != 0)){
            ja = jnew;
        }
        updateUI();
    }
    private void updateUI() {
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }


    public void setSeclection(int position) {
        clickTemp = position;
    }

    @Override
    public int getCount() {
        // This is zero until a non-empty array has been set.
        return ja == null ? 0: ja.length();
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
    public View getView(final int position, final View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_recorddata,null);
        final TextView recordname = (TextView)view.findViewById(R.id.editrecordname);
        final TextView recorddesc = (TextView) view.findViewById(R.id.editrecorddesc);
        RelativeLayout relayfix = (RelativeLayout) view.findViewById(R.id.relay8);
        RelativeLayout relayscene = (RelativeLayout) view.findViewById(R.id.relay9);
        try {
             String name = ja.getJSONObject(position).getString("pnt_name");
            recordname.setText(name);
            String desc = ja.getJSONObject(position).getString("exec_desc");
            // org.json's getString returns a JSON null as the text "null", so that value is
            // treated as no note and shows the placeholder.
            if(!desc.equals("null")) {
                recorddesc.setText(desc);
            }else{
                recorddesc.setText("巡检备注为空");
            }
            final JSONArray arrayphoto = new JSONArray();
            // Both photo lists are read as raw strings and passed on unparsed under the "show"
            // extra, so GridToShowPhoto must parse them itself. The "tag" extra tells it which
            // kind it received.
            final String scenephoto = ja.getJSONObject(position).getString("photoList");
            final String fixphoto = ja.getJSONObject(position).getString("staticphotoList");
            // Each listener captures its own row's final strings, so a click opens the photos of
            // the row that was tapped, not of the last row drawn.
            relayfix.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Diary.Out("ok");
                    Intent intent = new Intent(context,GridToShowPhoto.class);
                    intent.putExtra("tag","fix");
                    intent.putExtra("show",fixphoto);
                    context.startActivity(intent);
                }
            });
            relayscene.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Diary.Out("ok");
                    Intent intent = new Intent(context,GridToShowPhoto.class);
                    intent.putExtra("tag","scene");
                    intent.putExtra("show",scenephoto);
                    context.startActivity(intent);
                }
            });
        }catch (Exception e){

        }
        // If a key is missing, the catch skips the remaining fields and the click handlers, and
        // the partly filled row is still returned.
        return view;
    }

}
