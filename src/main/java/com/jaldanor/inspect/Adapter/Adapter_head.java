/*
 * Shows a grid of local image files, one cell per path string, each loaded by Glide with center
 * cropping and full disk caching. setHeadPhoto swaps in a non-empty path list and posts a redraw
 * on the UI thread. Null or empty input keeps the current list but still redraws.
 */
package com.jaldanor.inspect.Adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.jaldanor.inspect.R;
import com.jaldanor.inspect.Util.Diary;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Adapter_head extends BaseAdapter {
    private Context context;
    private int clickTemp = -1;
    private JSONObject recordphotoItem;
    List<String> path = new ArrayList<>();

    public Adapter_head(Context context){
        this.context = context;
    }


    /**
     * The caller's list is kept by reference, not copied, so later changes to it appear the next
     * time the grid redraws.
     */
    public void setHeadPhoto(List<String> paths){
        if (paths == null || paths.size() == 0) {

        } else {
            path = paths;
        }
        updateUI();
    }

    /**
     * The cast requires the context to be an Activity; notifyDataSetChanged is run on the UI
     * thread whatever thread called setHeadPhoto.
     */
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
        // path starts empty, so the grid has no cells until setHeadPhoto is given a non-empty list.
        Diary.Out("path.size()="+path.size());
        return path.size();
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
        View view = LayoutInflater.from(context).inflate(R.layout.item_photo, null);
        ImageView photo = (ImageView) view.findViewById(R.id.photo);
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.check);
        // position stays below path.size() because getCount returns that size.
        String  dir = path.get(position);
        // Each path is wrapped in a File, so the strings must be filesystem paths rather than
        // URLs.
        Glide.with(context).load(new File(dir)).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().into(photo);
        return view;
    }
}
