/*
 * Shows a grid of labelled icons, taking the labels from a JSON array passed as text and the icons
 * from a fixed drawable list chosen by that text's length. setWorkText parses the text, picks the
 * icon list and always posts a redraw on the UI thread. getView pairs label n with icon n.
 */
package com.jaldanor.inspect.Adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldanor.inspect.R;
import com.jaldanor.inspect.Util.Diary;

import org.json.JSONArray;

public class GridView_Adapter extends BaseAdapter {
    private Context context;
    private int clickTemp = -1;
    private JSONArray workText;
    private int msgLength;
    private int[] image;

    public GridView_Adapter(Context context) {
        this.context = context;

    }

    /**
     * Null or empty text changes nothing but still redraws. The icon list depends on the raw text
     * length, not on the element count: 81 characters select an eleven-icon list and 51 characters
     * an eight-icon list, while any other length keeps the previous list, or none.
     */
    public void setWorkText(String msg) {
        if (msg == null || msg.length() == 0) {

        } else {
            // Text that fails to parse is caught here, leaving workText and image as they were.
            try {
                workText = new JSONArray(msg);
                msgLength = msg.length();
                Diary.Out("msgLength="+msgLength);
                if (msgLength == 81){
                    image = new int[]{R.drawable.icon_1_03, R.drawable.icon_6_03, R.drawable.icon_5_03, R.drawable.icon_4_03, R.drawable.icon_122,
                            R.drawable.icon_8_03, R.drawable.icon_9_03, R.drawable.icon_11_03,
                            R.drawable.icon_121,R.drawable.icon_10_03,R.drawable.company};
                }else if (msgLength == 51){
                    image = new int[]{R.drawable.icon_12_03,R.drawable.icon_122,R.drawable.icon_8_03,
                            R.drawable.icon_13_03, R.drawable.icon_14_03,R.drawable.icon_14_03,
                            R.drawable.icon_4_03,R.drawable.icon_5_03};
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        update();
    }

    public void setSeclection(int position) {
        clickTemp = position;
    }


    @Override
    public int getCount() {
        return workText == null ? 0 : workText.length();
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
        View view = LayoutInflater.from(context).inflate(R.layout.item_gridview, null);
        TextView item_text = (TextView) view.findViewById(R.id.item_text);
        ImageView item_img = (ImageView) view.findViewById(R.id.item_img);

        // Any exception from the label or icon lookup is caught, so a cell may show its label
        // without an icon.
        try {
            item_text.setText(workText.getString(position));
            item_img.setImageResource(image[position]);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    /**
     * Casts context to Activity and runs notifyDataSetChanged on the UI thread, so setWorkText may
     * be called from any thread.
     */
    public void update() {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });

    }

}
