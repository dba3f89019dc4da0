/*
 * Shows a grid of photo records passed in as a JSON array string in the "show" extra, and opens a
 * full view of the photo that is tapped. The "tag" extra picks both the adapter (AdapterGridFix
 * for "fix", AdapterSceneFix for "scene") and the JSON field that names the photo file. A tap
 * builds a path under the Ainspect folder on external storage from that field and passes it to
 * ShowPhoto as "photopath".
 */
package com.jaldanor.inspect.Util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.jaldanor.inspect.Adapter.AdapterGridFix;
import com.jaldanor.inspect.Adapter.AdapterSceneFix;
import com.jaldanor.inspect_simple.Scan.ShowPhoto;
import com.jaldanor.inspect.R;

import org.json.JSONArray;
import org.json.JSONException;

public class GridToShowPhoto extends Activity {

    GridView grid;
    ImageView back;
    ImageView nonet;

    /**
     * Parsed once in onCreate, and grid position pos reads array entry pos, so the adapter has to
     * list entries in array order. It stays null if the extra cannot be parsed.
     */
    JSONArray ja;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.gridtoshowphoto);
        // Must come after setContentView, because findViewById searches the inflated layout and
        // would return null before it.
        initView();

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Only "fix" and "scene" install an adapter and a click handler; any other value leaves
        // the grid with no content.
        String tag = getIntent().getStringExtra("tag");

        try {
            ja = new JSONArray(getIntent().getStringExtra("show"));
            // nonet is hidden only when the array has entries; an empty array or a parse failure
            // leaves it shown.
            if (ja.length() != 0) {
                nonet.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (tag.equals("fix")) {
            final AdapterGridFix adaptergridfix = new AdapterGridFix(this);
            adaptergridfix.Setscenedata(ja);
            grid.setAdapter(adaptergridfix);
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int pos, long id) {
                    // For example, record_photo "a.jpg" yields <external root>/Ainspect/a.jpg.
                    String pws = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Ainspect/";
                    try {
                        String photopa = pws + ja.getJSONObject(pos).getString("record_photo");
                        Intent intent = new Intent(GridToShowPhoto.this, ShowPhoto.class);
                        intent.putExtra("photopath", photopa);
                        startActivity(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            });


        }

        if (tag.equals("scene")) {
            final AdapterSceneFix adaptergridfix = new AdapterSceneFix(this);
            adaptergridfix.Setscenedata(ja);
            grid.setAdapter(adaptergridfix);
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int pos, long id) {

                    String pws = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Ainspect/";
                    try {
                        // Works as in the "fix" branch, but the file name comes from photo_link.
                        String photopa = pws + ja.getJSONObject(pos).getString("photo_link");
                        Intent intent = new Intent(GridToShowPhoto.this, ShowPhoto.class);
                        intent.putExtra("photopath", photopa);
                        startActivity(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();

                    }

                }

            });

        }

    }

    /**
     * Binds the grid, the back button and the empty-state image from the gridtoshowphoto layout.
     */
    private void initView() {
        grid = (GridView) findViewById(R.id.gridview);
        back = (ImageView) findViewById(R.id.back);
        nonet = (ImageView) findViewById(R.id.nonet);
    }
}
