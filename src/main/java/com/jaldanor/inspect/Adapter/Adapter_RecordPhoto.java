/*
 * Shows record photos with their descriptions, counting only entries whose "record_photo" is not
 * "null". getView rescans the array into parallel lists of download URLs, file names and
 * descriptions, so a row position indexes the filtered entries. A background thread downloads the
 * file into an "Ainspect" folder on external storage unless it is already there. It then signals a
 * Handler on the main thread, which loads the file with Glide and sets the description.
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
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Adapter_RecordPhoto extends BaseAdapter{
    private Context context;
    private JSONObject recordphotoItem;
    private JSONArray ja;
    private int clickTemp = -1;
    JSONArray photo_list;
    String photouri = null;
    String photodesc = null;
    Bitmap bitmap = null;
    /**
     * paths, imagenames and imagedescs are parallel lists; index i in each belongs to the i-th
     * entry that has a photo.
     */
    List<String> paths = new ArrayList<String>();
    List<String> imagenames = new ArrayList<String>();
    List<String> imagedescs = new ArrayList<String>();
    public Adapter_RecordPhoto(Context context){
        this.context = context;
    }
    public void setRecordPhoto(JSONArray jb){
        // The lists are cleared before new data. getView appends the same sequence on each call,
        // so index position still lands on the first copy.
        paths.clear();
        imagenames.clear();
        imagedescs.clear();
        // A null or empty array keeps the old ja even though the lists were just cleared.
        if(jb != null && jb.length() != 0){
            ja = jb;
        }
        updateUI();
    }
    private void updateUI() {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Adapter_RecordPhoto.this.notifyDataSetChanged();

            }
        });

    }
    @Override
    public int getCount() {
        int len = 0;
        if (ja == null){
            len = 0;
        }else {
            for (int i=0;i<ja.length();i++){
                try {
                    // Android's getString turns a JSON null into the text "null", so both forms
                    // are excluded. An entry with no "record_photo" throws and is not counted.
                    if (!ja.getJSONObject(i).getString("record_photo").equals("null")){
                               len++;

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return len;
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_recordphoto,null);
        CheckBox isload =view.findViewById(R.id.check);
        ImageView photo = view.findViewById(R.id.photo);
        TextView desc = view.findViewById(R.id.desc);
        // Downloaded images are cached under Ainspect in the external storage root.
        String fileDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Ainspect" + "/";
        File file = new File(fileDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        // The no-argument Handler binds to the looper of the thread calling getView, which lets
        // the worker thread update the views.
        final Handler handler = new Handler() {
            private int process = 0;
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:{
                        process++;
                        break;
                    }
                    case 1:
                    {
                        // position, photo and desc are captured from this getView call, so the
                        // image goes into the row that started the download.
                        String path = fileDir + imagenames.get(position);
                        Glide.with(context)
                                .load(new File(path)).diskCacheStrategy(DiskCacheStrategy.ALL)
                                .centerCrop()
                                .into(photo);
                        desc.setText(imagedescs.get(position));
                        break;
                    }

                }
            }
        };
        try {
            // Must finish before the thread starts, because the thread indexes these lists by
            // position.
            for (int i=0;i<ja.length();i++){
                photouri = ja.getJSONObject(i).getString("record_photo");
                photodesc = ja.getJSONObject(i).getString("record_info");
                if (!photouri.equals("null")){
                    // Remote location of the photo; the bare record_photo value becomes the local
                    // file name.
                    String url = "https://api.service.example:8093/" + photouri;
                    paths.add(url);
                    imagenames.add(photouri);
                    imagedescs.add(photodesc);
                }

            }

            // Download the image for this row unless it is already cached, then show it
            new Thread(){
                @Override
                public void run() {
                    super.run();
                    // If the name would resolve outside the cache folder, the thread stops without
                    // sending a message and the row stays without an image.
                    if (!isInsideDir(fileDir, imagenames.get(position))) {
                        return;
                    }
                    File f = new File(fileDir + imagenames.get(position));
                    // An existing file is reused and the download is skipped.
                    if(f.exists()){
                        Diary.Out("existed");
                    }else {
                        ImageLoad imageload = new ImageLoad();
                        imageload.setPic(fileDir, paths.get(position), imagenames.get(position));
                    }
                    // Message 1 is sent after setPic returns or the cached file is found, and it
                    // is handled on the main thread.
                    handler.sendEmptyMessage(1);
                }
            }.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return view;
    }

    /**
     * Compares canonical paths so that ".." parts or links cannot escape dir.
     */
    private static boolean isInsideDir(String dir, String name) {
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(dir, name).getCanonicalPath();
            // With dir /sdcard/Ainspect, "a.jpg" passes, while "../a.jpg" becomes /sdcard/a.jpg
            // and fails. The added separator also rejects a sibling such as /sdcard/Ainspect2.
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            // Any failure to resolve a path counts as outside.
            return false;
        }
    }
}
