/*
 * Shows the photos listed in a JSON array whose entries carry photo_link and photo_addr, skipping
 * entries whose photo_link is the text null. For each row, getView rebuilds the lists of linked
 * photos and starts a background thread. That thread calls ImageLoad.setPic with the Ainspect
 * folder on external storage, the full address and the link, unless a file of that name is already
 * there. The thread then messages a Handler made in getView, which loads the local file into the
 * row with Glide and sets the caption. getCount and getView count only linked entries, so position
 * means the nth linked photo.
 */
package com.jaldanor.inspect.Adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldanor.inspect.R;
import com.jaldanor.inspect.Util.Diary;
import com.jaldanor.inspect.Util.ImageLoad;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Adapter_scene extends BaseAdapter{
    private Context context;
    private int clickTemp = -1;
    JSONArray photo_list;
    private JSONArray ja;
    private JSONObject recordphotoItem;
    String photouri = null;
    String photodesc = null;
    Bitmap bitmap =null;
    List<String> paths = new ArrayList<>();
    List<String> imagenames = new ArrayList<>();
    List<String> imagedescs = new ArrayList<>();
    public Adapter_scene(Context context){
        this.context = context;
    }

    /**
     * The three lists are cleared on every call, even when null or empty input leaves ja
     * unchanged, and a redraw is always posted.
     */
    public void setRecordPhoto(JSONArray jb){
        paths.clear();
        imagenames.clear();
        imagedescs.clear();
        if (jb == null || jb.length() == 0) {

        } else {
            ja = jb;
        }
        updateUI();
    }

    private void updateUI() {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }


    @Override
    public int getCount() {
        // Counts entries whose photo_link is not the text null; an entry lacking the key is logged
        // and not counted. Example: links a.jpg, null, b.jpg give a count of 2.
        int count;
        if (ja == null){
            count = 0;
        }else{
            count =0;
            for (int i = 0; i<ja.length();i++){
                try {
                    if (!ja.getJSONObject(i).getString("photo_link").equals("null")){
                        count = count+1;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return count;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so every call builds a new row, checks the folder, and creates a
        // new Handler and thread.
        View view = LayoutInflater.from(context).inflate(R.layout.item_recordphoto, null);
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.check);
        final ImageView photo = (ImageView) view.findViewById(R.id.photo);
        final TextView desc = (TextView) view.findViewById(R.id.desc);
        // The thread and the handler both look for the file at this folder followed by photo_link,
        // so a link must be usable as a relative file name here.
        final String fileDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Ainspect/";// 保存的确切位置
        File file = new File(fileDir);
        if (!file.exists()) {
            file.mkdirs();
        }


        // Created without a Looper argument, the Handler binds to the thread running getView,
        // normally the UI thread, so handling message 1 may touch the row's views.
        final Handler handler = new Handler() {
            private int process = 0;

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        process++;
                        break;
                    case 1:
                        // position indexes the linked-photo lists, matching getCount: with links
                        // a.jpg, null, b.jpg, position 1 shows Ainspect/b.jpg captioned with the
                        // third entry's photo_addr.
                        String fileName = fileDir+imagenames.get(position);
                        Glide.with(context).load(new File(fileName)).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().into(photo);
                        desc.setText(imagedescs.get(position));
                        break;
                    default:
                        break;
                }
            }
        };
        try {
            // Every getView call appends all linked photos to paths, imagenames and imagedescs
            // again, so these lists keep growing; position indexes the first pass since
            // setRecordPhoto cleared them.
            for(int i=0;i<ja.length();i++){
                photouri = ja.getJSONObject(i).getString("photo_link");
                photodesc = ja.getJSONObject(i).getString("photo_addr");
                if(photouri.equals("null")){

                }else{
                    // paths gets the address built from the fixed host and port, while imagenames
                    // keeps the relative link, which also serves as the local file name.
                    String fullUri = "https://api.sitecheck.example:8093/" + photouri;
                    paths.add(fullUri);
                    imagenames.add(photouri);
                    imagedescs.add(photodesc);
                }
            }
            // The file check and ImageLoad run off the UI thread; message 1 is sent whether or not
            // the file already existed, so a photo already on disk is shown without calling
            // ImageLoad.
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    File file = new File(fileDir+imagenames.get(position));
                    if (file.exists()) {
                        Diary.Out("existed");
                    } else {

                        ImageLoad loadimage = new ImageLoad();
                        loadimage.setPic(fileDir,paths.get(position),imagenames.get(position));
                    }
                    handler.sendEmptyMessage(1);
                }
            }.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return view;
    }
}
