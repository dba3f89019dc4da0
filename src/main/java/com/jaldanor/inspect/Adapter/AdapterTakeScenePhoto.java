/*
 * Lists photos taken at a scene, each with a text box for a description, and collects those texts
 * by row. setPhotopaths supplies local image file paths and setMaxphoto caps how many rows are
 * shown. For each row, getView decodes the file into a recycled view and attaches a watcher that
 * records the typed text in a static map keyed by position. getParams reads that map back as a
 * list ordered by position, so no adapter instance is needed; the constructor clears the map so
 * each new adapter starts empty.
 */
package com.jaldanor.inspect.Adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;

import com.jaldanor.inspect.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdapterTakeScenePhoto extends BaseAdapter {

    private Context Mcontext;
    private LayoutInflater mInflater;
    private int clickTemp = -1;
    /**
     * Static, so typed values are shared by every instance and outlive the adapter until the next
     * constructor clears them. Keys are row positions; each value is a map holding the text under
     * the key value.
     */
    private static Map<Integer, Map<String, String>> paramsList = new HashMap<>();
    private Map<String, String> paramMap;
    List<String> imgpaths = new ArrayList<String>();
    /**
     * Row cap; at its default of 0, getCount returns 0 until setMaxphoto is called.
     */
    int Max = 0;

    public AdapterTakeScenePhoto(Context context) {
        this.Mcontext = context;
        mInflater = LayoutInflater.from(Mcontext);
        paramsList.clear();
    }

    // 传入值
    public void setPhotopaths(List<String> imagepaths) {

        // A null or empty list keeps the previous paths; the refresh is still posted.
        if (imagepaths != null && imagepaths.size() != 0) {
            imgpaths = imagepaths;
        }
        updateUI();
    }

    public void setMaxphoto(int maxp) {
        // Does not refresh by itself; the new cap is used the next time the list asks for its
        // count.
        Max = maxp;
    }

    // UI显示
    private void updateUI() {

        ((Activity) Mcontext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdapterTakeScenePhoto.this.notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getCount() {
        // Shows the smaller of the path count and Max: 5 paths with Max 3 give 3 rows, and 2 paths
        // with Max 3 give 2.
        return imgpaths.size() == 0 ? 0 : imgpaths.size() > Max ? Max : imgpaths.size();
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

        final ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_take_photo_scene, null);
            holder.img = (ImageView) convertView.findViewById(R.id.photo);
            holder.etParam = (EditText) convertView.findViewById(R.id.desc);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A recycled EditText still carries the watcher of the row it last showed; removing it
        // first keeps typing here from also being stored under that old position.
        if (holder.etParam.getTag() instanceof TextWatcher) {
            holder.etParam.removeTextChangedListener((TextWatcher) holder.etParam.getTag());
        }

        final TextWatcher paramsWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A fresh map on each change, so each position holds only the latest full text.
                paramMap = new HashMap<>();
                paramMap.put("value", s.toString());
                paramsList.put(position, paramMap);
            }
        };

        holder.etParam.addTextChangedListener(paramsWatcher);
        // The watcher is kept in the view's tag so the next reuse of this view can find and remove
        // it.
        holder.etParam.setTag(paramsWatcher);

        String filePath = imgpaths.get(position);
        // Decoded at full size on the calling thread for every call; a file that cannot be decoded
        // yields null and an empty image.
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);

        holder.img.setImageBitmap(bitmap);

        return convertView;
    }

    static class ViewHolder {
        public ImageView img;
        public EditText etParam;
    }

    public static List<String> getParams() {
        List<String> lsit = new ArrayList<String>();
        // The list runs up to the highest recorded position and fills gaps with empty strings:
        // entries at 0 and 2 give three items, with the middle one empty.
        int count = paramsList.isEmpty() ? 0 : Collections.max(paramsList.keySet()) + 1;
        for (int i = 0; i < count; i++) {
            lsit.add(paramsList.containsKey(i) ? paramsList.get(i).get("value") : "");
        }
        return lsit;
    }
}
