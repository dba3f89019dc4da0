/*
 * Shows a grid of photos keyed by each entry's "photo_link". Each cell's relative path is resolved
 * under an Ainspect folder on external storage. When the local file is missing, ImageLoad is
 * called with the service address, and Glide then shows the local file. Setscenedata swaps the
 * backing array and posts a refresh on the UI thread.
 */
package com.jaldanor.inspect_normal.NormalAdapter;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jaldanor.inspect.R;
import com.jaldanor.inspect.Util.ImageLoad;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdapterSceneFix extends BaseAdapter {
    private Context context;
    private JSONArray jalist;
    private JSONObject departItem;
    private int clickTemp=-1;
    public AdapterSceneFix(Context context) {
        this.context = context;
    }
    /**
     * Null or empty input keeps the earlier array while still posting a refresh; context must be
     * an Activity because updateUI casts it.
     */
    public void Setscenedata(JSONArray photolist) {
        if (photolist != null && photolist.length() != 0) {
            jalist=photolist;
        }
updateUI();
    }
    private void updateUI() {
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdapterSceneFix.this.notifyDataSetChanged();
            }
        });
    }

    public void setSeclection(int position) {
        clickTemp=position;
    }
    @Override
    public int getCount() {

        return  jalist==null?0:jalist.length();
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
        View view= LayoutInflater.from(context).inflate(R.layout.item_scenefix, null);
        ImageView imageView=(ImageView)view.findViewById(R.id.photo);
// Stays null when "photo_link" is missing, which makes both paths below end in the text "null".
String path = null;
         try{
             path = jalist.getJSONObject(position).getString("photo_link");
         }catch (JSONException e) {
             e.printStackTrace();
         }
String linkpath="https://service.example:8093/"+path;
        String fileDir= Environment.getExternalStorageDirectory().getAbsolutePath()+"/Ainspect/";
        String filepath= fileDir+path;
        // A path such as "../../x.jpg" that resolves outside the folder returns the cell with no
        // image and no ImageLoad call.
        if(!isInsideDir(fileDir, filepath)){
            return view;
        }
 File file=new File(filepath);
if(!file.exists()){
    ImageLoad imageload =new ImageLoad();
    imageload.setPic(fileDir, linkpath, path);
}
        // Runs whether or not the file existed before this call.
        Glide.with(context).load(new File(filepath)). diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().into(imageView);
return view;

    }

    /**
     * Canonical paths resolve ".." and links before the prefix test. Appending the separator,
     * which getCanonicalPath strips, stops a sibling folder whose name merely begins with Ainspect
     * from matching. Any IOException counts as outside.
     */
    private static boolean isInsideDir(String baseDir, String filePath) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(filePath).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
}
