/*
 * Shows the photos attached to records, one row per record whose record_photo is not the string
 * "null". Each getView walks recordArray and collects the server URL, file name and description of
 * every such record into three parallel lists, so position k refers to the k-th photo record. A
 * background thread then makes sure the file is in the local Ainspect folder on external storage,
 * downloading it with ImageLoad when it is absent. It then posts message 1 to a Handler created on
 * the calling thread, which loads the file into the row through Glide and sets the description.
 */
package com.jaldanor.inspect_normal.NormalAdapter;

import android.annotation.SuppressLint;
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

    private Context context;
    private JSONArray recordArray;
    private JSONObject recordphotoItem;
    private int clickTemp = -1;
    /**
     * Scratch values, overwritten for each record in the getView loop.
     */
    String photouri = null;
    String photodesc = null;
    Bitmap bitmap = null;

    /**
     * Parallel lists filled in record order; index i of each list describes the same photo.
     */
    List<String> paths = new ArrayList<String>();
    List<String> imagenames = new ArrayList<String>();
    List<String> imagedescs = new ArrayList<String>();
    JSONArray photo_list;

    public Adapter_RecordPhoto(Context context) {
        this.context = context;
    }
    /**
     * The lists are emptied first; null or empty input keeps the previous recordArray but still
     * refreshes the list.
     */
    public void setRecordPhoto(JSONArray jb) {
        paths.clear();
        imagenames.clear();
        imagedescs.clear();
        if (jb == null || jb.length() == 0) {
        } else
            recordArray = jb;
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
        // Counts only records whose record_photo is not "null", matching the entries getView
        // collects; for example, three records with one "null" photo give 2. A record missing the
        // key is skipped with a printed trace.
        if (recordArray == null) {
            return 0;
        } else {
            int i = 0;
            int all = 0;
            for (i = 0; i < recordArray.length(); i++) {
                try {
                    if (!recordArray.getJSONObject(i).getString("record_photo").equals("null"))
                        all++;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return all;
        }
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }



    @SuppressLint("NewApi")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        convertView = LayoutInflater.from(context).inflate(
                R.layout.item_recordphoto, null);
        final CheckBox box = (CheckBox) convertView.findViewById(R.id.check);
        final ImageView photo = (ImageView) convertView.findViewById(R.id.photo);
        final TextView desc = (TextView) convertView.findViewById(R.id.desc);
        // Photos are cached under this folder, and mkdirs creates it with its parents on first
        // use.
        final String fileDir=Environment.getExternalStorageDirectory().getAbsolutePath()+"/Ainspect/";
        File folder=new File(fileDir);
        if(!folder.exists()){
            folder.mkdirs();
        }




        // A no-argument Handler binds to the current thread's looper; getView runs on the UI
        // thread, so handleMessage can touch the row views.
        final Handler handler = new Handler() {
            private int process = 0;

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        process++;

                        break;
                    case 1:

                        // position indexes the lists filled below, which hold only photo records,
                        // in the same order getCount counts them.
                        String imagename = imagenames.get(position);
                        String path = fileDir + imagename;
                        // DiskCacheStrategy.ALL lets Glide keep both the original and the resized
                        // image on disk, and centerCrop fills the ImageView and trims the
                        // overflow.
                        Glide.with(context)
                                .load(new File(path))
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .centerCrop()
                                .into(photo);
                        desc.setText(imagedescs.get(position));
                        break;

                }
            }

        };


        try {
            for (int i = 0; i < recordArray.length(); i++) {
                photouri = recordArray.getJSONObject(i).getString("record_photo");
                photodesc = recordArray.getJSONObject(i).getString("record_info");
                if(!photouri.equals("null")) {
                    // The photo URL is the server base plus record_photo, and record_photo also
                    // serves as the local file name.
                    String url = "https://api.patrol.example:8093/" + photouri;

                    paths.add(url);
                    imagenames.add(photouri);
                    imagedescs.add(photodesc);
                }
            }

            // Download this row's photo if it is not cached yet, then show it.
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    File file=new File(fileDir+imagenames.get(position));
                    // record_photo can contain path segments, so the resolved file is checked
                    // first. If it lies outside the folder, the thread returns without sending
                    // message 1, and the row stays without photo or description.
                    if(!isInsideFolder(fileDir, file)) {
                        return;
                    }
                    // An existing file is reused without a new download; otherwise setPic gets the
                    // folder, the URL and the name before message 1 is sent.
                    if(!file.exists()) {
                        ImageLoad imageload = new ImageLoad();
                        imageload.setPic(fileDir, paths.get(position), imagenames.get(position));
                    }
                    handler.sendEmptyMessage(1);
                }
            }.start();



        } catch (JSONException e) {
            e.printStackTrace();
        }


        return convertView;
    }

    /**
     * Canonical paths resolve "." and ".." segments and symbolic links, and appending the
     * separator keeps a sibling such as "Ainspect2" from matching "Ainspect". An IOException
     * counts as outside. For example, a record_photo of "../a.jpg" resolves next to the folder and
     * returns false.
     */
    private static boolean isInsideFolder(String dir, File file) {
        try {
            String base = new File(dir).getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }


}
