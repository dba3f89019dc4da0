/*
 * Shows record photos with their descriptions, one row per entry whose record_photo is not the
 * text "null". setRecordPhoto stores the array and clears three shared lists. getView then refills
 * those lists from ja and starts a background thread that downloads the row's image into the
 * Ainspect folder on external storage if it is not already there. A Handler then shows the file in
 * the ImageView through Glide. The lists paths, imagenames and imagedescs stay index-aligned, and
 * position indexes all three.
 */
package com.jaldanor.inspect_simple.Adapter;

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
import com.jaldanor.inspect_simple.Utils.Diary;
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

public class Adapter_RecordPhoto extends BaseAdapter {

    private JSONObject recordphotoItem;
    private JSONArray ja;
    private Context context;
    private int clickTemp = -1;
    JSONArray photo_list;
    String photouri = null;
    String photodesc = null;
    Bitmap bitmap = null;
    List<String> paths = new ArrayList<String>();
    List<String> imagenames = new ArrayList<String>();
    List<String> imagedescs = new ArrayList<String>();
    public Adapter_RecordPhoto(Context context) {
        this.context = context;
    }

    /**
     * The lists are cleared before ja may be replaced. A null or empty array keeps the old ja, and
     * a refresh is always posted.
     */
    public void setRecordPhoto(JSONArray jb) {
        paths.clear();
        imagenames.clear();
        imagedescs.clear();
        if (jb != null && jb.length() != 0) {
            this.ja = jb;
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
        // Counts only entries whose record_photo is not "null", the same filter getView uses, so
        // position n is the n-th photo. For example, photo a, "null", photo b gives 2, and
        // position 1 is b.
        if(ja == null){
            return 0;
        }
        int len = 0;
        for(int i=0;i<ja.length();i++){
            try {
                if(!ja.getJSONObject(i).getString("record_photo").equals("null")){
                    len++;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return len;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the photo entry.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_recordphoto, null);
        CheckBox check = (CheckBox)view.findViewById(R.id.check);
        final ImageView photo = (ImageView)view.findViewById(R.id.photo);
        final TextView desc = (TextView)view.findViewById(R.id.desc);
        // The folder is created here if it is missing, before the download thread writes to it.
        final String fileDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Ainspect/";
        File file = new File(fileDir);
        if (!file.exists()) {
            file.mkdirs();
        }

        // Built on the thread that runs getView, so handleMessage runs there too and can touch the
        // views. Message 1 shows the downloaded file and its description, and message 0 only
        // counts.
        final Handler handler = new Handler() {
            private int process = 0;

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0: {
                        process++;
                    }
                    break;
                    case 1: {

                        String path = fileDir + imagenames.get(position);
                        Glide.with(context)
                                .load(new File(path))
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .centerCrop()
                                .into(photo);
                        desc.setText(imagedescs.get(position));
                    }
                    break;
                }
            }
        };

        try {
            // Appends to the shared lists on every getView call, so they grow with each redraw.
            // Index position still matches the n-th photo because setRecordPhoto empties them and
            // every pass adds them in the same order.
            for (int i = 0; i < ja.length(); i++) {

                photouri = ja.getJSONObject(i).getString("record_photo");
                photodesc = ja.getJSONObject(i).getString("record_info");
                if (!photouri.equals("null")) {
                    // The photo URL is this host plus the stored relative path, and the same path
                    // is used as the local file name.
                    String url = "https://api.inspection.example:8093/" + photouri;
                    paths.add(url);
                    imagenames.add(photouri);
                    imagedescs.add(photodesc);
                }
            }

            new Thread() {
                @Override
                public void run() {
                    super.run();
                    // download only if this row's image is not cached yet
                    File file = new File(fileDir + imagenames.get(position));
                    // The canonical path must lie under the folder, so a name with .. segments
                    // cannot point elsewhere. Otherwise the thread ends without sending message 1
                    // and the row shows no photo.
                    if (!isInsideFolder(fileDir, file)) {
                        return;
                    }
                    if (file.exists()) {
                        Diary.Out("existed");
                    } else {
                        ImageLoad imageload = new ImageLoad();
                        // Fetches the image from paths into the folder under its stored name.
                        imageload.setPic(fileDir, paths.get(position), imagenames.get(position));
                    }
                    // Sent after the download call returns, or at once when the file already
                    // exists.
                    handler.sendEmptyMessage(1);
                }
            }.start();


        } catch (JSONException e) {
            e.printStackTrace();
        }

        return view;
    }

    private static boolean isInsideFolder(String baseDir, File file) {
        try {
            // The trailing separator stops a sibling folder whose name merely starts with Ainspect
            // from matching. A path that cannot be resolved counts as outside.
            String base = new File(baseDir).getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }
}
