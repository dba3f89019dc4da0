/*
 * Shows a record's photos, each with its address text beside it. Each row's picture is downloaded
 * once into an Ainspect folder on external storage and then loaded from that file with Glide.
 * setRecordPhoto clears the three parallel lists of URL, file name and description and posts a
 * refresh. getView refills the lists from the array, skipping elements whose photo_link is "null",
 * then starts a thread that downloads the file if it is absent and sends message 1 to a Handler
 * that fills the row. getCount counts the same non-null links, so a row position indexes the
 * filtered lists, not the raw array.
 */
package com.jaldanor.inspect_normal.NormalAdapter;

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

public class Adapter_scene extends BaseAdapter {

    private Context context;
    private int clickTemp = -1;
    private JSONObject recordphotoItem;
    String photouri = null;
    String photodesc = null;
    Bitmap bitmap = null;
    /**
     * paths, imagenames and imagedescs run in parallel: index i of each belongs to the same photo,
     * in array order with null links skipped.
     */
    List<String> paths = new ArrayList<String>();
    List<String> imagenames = new ArrayList<String>();
    List<String> imagedescs = new ArrayList<String>();
    private JSONArray ja;
    JSONArray photo_list;

    public Adapter_scene(Context context) {
        this.context = context;
    }

    /**
     * A null or empty array keeps the previous one but still clears the lists; getView refills
     * them before reading them.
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
        // Counts only elements whose photo_link is not the text "null"; for example, links
        // "a.jpg", null and "b.jpg" give 2 rows. An element without the key is skipped after its
        // stack trace is printed.
        int le = 0;
        if (ja == null) {
            le = 0;
        } else {
            for (int i = 0; i < ja.length(); i++) {
                try {
                    if(!ja.getJSONObject(i).getString("photo_link").equals("null")){
                        le++;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return le;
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
        View view = LayoutInflater.from(context).inflate(R.layout.item_recordphoto, null);
        CheckBox check_d = (CheckBox) view.findViewById(R.id.check);
        final ImageView photo = (ImageView) view.findViewById(R.id.photo);

        final TextView desc = (TextView) view.findViewById(R.id.desc);

        // The folder is created before any download so the loader can write files into it.
        final String fileDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Ainspect/";
        File file = new File(fileDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        // Built inside getView on the UI thread, so handleMessage runs there and may update this
        // row's views while the worker thread only posts messages to it.
        final Handler handler = new Handler() {
            private int process = 0;

            public void handleMessage(Message msg) {

                switch (msg.what) {
                    case 0:
                        process++;
                        break;

                    case 1:
                        // Loads the local file rather than the URL, because the worker thread has
                        // already tried to put it on disk; DiskCacheStrategy.ALL lets Glide keep
                        // its own cached copies as well.
                        String path = fileDir + imagenames.get(position);
                        Glide.with(context).load(new File(path)).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().into(photo);
                        desc.setText(imagedescs.get(position));
                        break;
                }
            }
        };


        // The lists are appended to on every getView call, so they grow with repeated calls. The
        // shown row still matches because entries for one position are always added in the same
        // order, and setRecordPhoto clears them for new data.
        try {
            // Uses the same skip rule as getCount, so index p here is the p-th photo that has a
            // link, matching row position p.
            for (int i = 0; i < ja.length(); i++) {
                photouri = ja.getJSONObject(i).getString("photo_link");
                photodesc = ja.getJSONObject(i).getString("photo_addr");
                if(!photouri.equals("null")){
                    // photo_link is a path relative to the image server and is joined to that
                    // server's base URL; the same relative path also serves as the local file name
                    // under fileDir.
                    String url = "https://api.sitecheck.example:8093/" + photouri;
                    paths.add(url);
                    imagenames.add(photouri);
                    imagedescs.add(photodesc);
                }

            }

            // download the picture for this row unless it is already cached
            new Thread() {
                public void run() {
                    super.run();
                    File file = new File(fileDir + imagenames.get(position));
                    // Stops before any download when the link resolves to a path outside the cache
                    // folder, for example through ../ segments.
                    if (!isInsideDir(fileDir, file)) {
                        return;
                    }
                    // A file already on disk is not fetched again.
                    if (!file.exists()) {
                        ImageLoad imageload = new ImageLoad();
                        imageload.setPic(fileDir, paths.get(position), imagenames.get(position));
                    }

                    // Sent whether or not the download succeeded; the Handler then loads whatever
                    // file is there.
                    handler.sendEmptyMessage(1);
                }

                ;
            }.start();
        } catch (JSONException e1) {
            e1.printStackTrace();
        }


        return view;
    }

    /**
     * Compares canonical paths so that ../ segments and symbolic links are resolved first; the
     * trailing separator stops a sibling folder such as Ainspect2 from matching. An IOException
     * counts as outside.
     */
    private static boolean isInsideDir(String dir, File file) {
        try {
            String base = new File(dir).getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

}
