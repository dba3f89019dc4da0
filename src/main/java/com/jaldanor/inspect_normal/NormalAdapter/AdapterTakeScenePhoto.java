/*
 * Shows photos taken on site from a list of local file paths, decoding each file into its cell's
 * image; setPhotopaths swaps the list and posts a refresh on the UI thread.
 */
package com.jaldanor.inspect_normal.NormalAdapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;

import com.jaldanor.inspect.R;

import java.util.ArrayList;
import java.util.List;

public class AdapterTakeScenePhoto extends BaseAdapter {
    private Context context;
    private int clickTemp=-1;
    /**
     * Starts empty rather than null, so getCount and getView work before any paths are set.
     */
    List<String> imgpaths =new ArrayList<>();
    int Max=0;
    public AdapterTakeScenePhoto(Context context) {
        this.context = context;
    }
    /**
     * Keeps a reference to the caller's list, not a copy, so the caller's later edits appear after
     * the next refresh; null or empty input keeps the current list.
     */
    public void setPhotopaths(List<String> imagepaths) {
        if (imagepaths != null && imagepaths.size() != 0) {
            imgpaths = imagepaths;
        }
        updateUI();
    }
    /**
     * Casts context to Activity, so the adapter must be created with one.
     */
    private void updateUI() {
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdapterTakeScenePhoto.this.notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getCount() {

        return  imgpaths.size()==0?0:imgpaths.size();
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
        View view= LayoutInflater.from(context).inflate(R.layout.item_take_photo_scene, null);
        ImageView img=(ImageView) view.findViewById(R.id.photo);
        EditText text=(EditText)view.findViewById(R.id.desc);
        String filePath=imgpaths.get(position);
            // Decodes the whole file at full size on every call. decodeFile returns null for an
            // unreadable file, which leaves the image empty.
            Bitmap bitmap= BitmapFactory.decodeFile(filePath);
            img.setImageBitmap(bitmap);
        return view;
    }
}
