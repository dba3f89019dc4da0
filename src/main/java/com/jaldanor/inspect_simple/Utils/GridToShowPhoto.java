/*
 * Displays a grid of photos passed in as JSON array text through the "show" extra. The "tag" extra
 * chooses the adapter and which key holds each photo's relative path: "fix" uses AdapterGridFix
 * with "record_photo", "scene" uses AdapterSceneFix with "photo_link". The nonet image is hidden
 * once the array has any entries. Tapping a cell prefixes that path with the Ainspect folder on
 * external storage and opens ShowPhoto with it.
 */
package com.jaldanor.inspect_simple.Utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.jaldanor.inspect.R;
import com.jaldanor.inspect_simple.Adapter.AdapterGridFix;
import com.jaldanor.inspect_simple.Adapter.AdapterSceneFix;
import com.jaldanor.inspect_simple.Scan.ShowPhoto;

import org.json.JSONArray;
import org.json.JSONException;

public class GridToShowPhoto extends Activity {

    GridView grid;
    ImageView back;
    ImageView nonet;
    /**
     * Parsed "show" array, shared by the adapter and the click listeners; it stays null when
     * parsing fails.
     */
    JSONArray ja;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 不显示程序的标题栏
        setContentView(R.layout.gridtoshowphoto);

        initView();

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The "tag" extra must be present, since tag.equals below throws NullPointerException on
        // null.
        String tag = getIntent().getStringExtra("tag");
        try {
            // Invalid JSON array text throws JSONException, which is printed and leaves ja null.
            ja = new JSONArray(getIntent().getStringExtra("show"));
            // An empty array keeps nonet visible as the empty-state image.
            if (ja.length() != 0) {
                nonet.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Any tag other than "fix" or "scene" leaves the grid without an adapter or click
        // listener.
        if (tag.equals("fix")) {
            AdapterGridFix adf = new AdapterGridFix(this);
            adf.Setscenedata(ja);
            grid.setAdapter(adf);

            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String filename = Environment.getExternalStorageDirectory()
                            .getAbsolutePath() + "/Ainspect/";
                    try {
                        // position indexes ja directly, e.g. position 2 with record_photo
                        // "p/3.jpg" opens "<external storage>/Ainspect/p/3.jpg".
                        String bigPic = filename + ja.getJSONObject(position).getString("record_photo");
                        Intent intent = new Intent(GridToShowPhoto.this, ShowPhoto.class);
                        intent.putExtra("photopath", bigPic);
                        startActivity(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

        }

        // Same flow as the "fix" branch, but the path comes from each entry's "photo_link" key.
        if (tag.equals("scene")) {
            AdapterSceneFix adf = new AdapterSceneFix(this);
            adf.Setscenedata(ja);
            grid.setAdapter(adf);

            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String filename = Environment.getExternalStorageDirectory()
                            .getAbsolutePath() + "/Ainspect/";
                    try {
                        String bigPic = filename + ja.getJSONObject(position).getString("photo_link");
                        Intent intent = new Intent(GridToShowPhoto.this, ShowPhoto.class);
                        intent.putExtra("photopath", bigPic);
                        startActivity(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });

        }
    }

    private void initView() {
        grid = (GridView) findViewById(R.id.gridview);
        back = (ImageView) findViewById(R.id.back);
        nonet = (ImageView) findViewById(R.id.nonet);


    }
}
