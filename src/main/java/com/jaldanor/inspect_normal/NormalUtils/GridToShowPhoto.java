/*
 * Shows a grid of photo records passed in as a JSON string and opens the tapped photo full size.
 * onCreate inflates the layout, binds the views through initView, parses the "show" extra into ja,
 * and then picks an adapter by the "tag" extra. Records tagged "fix" are read through the
 * record_photo field, and records tagged "scene" through photo_link. Both click handlers build the
 * path as the external storage root, then /Ainspect/, then that field, and pass it to ShowPhoto as
 * "photopath".
 */
package com.jaldanor.inspect_normal.NormalUtils;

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
import com.jaldanor.inspect_normal.NormalAdapter.AdapterGridFix;
import com.jaldanor.inspect_normal.NormalAdapter.AdapterSceneFix;
import com.jaldanor.inspect_simple.Scan.ShowPhoto;

import org.json.JSONArray;
import org.json.JSONException;

public class GridToShowPhoto extends Activity {
	ImageView back;
	JSONArray ja;
	GridView grid;
	ImageView nonet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.gridtoshowphoto);
	initView();
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	// The tag extra is compared with equals below, so the launching intent must supply it. A value
	// other than fix or scene leaves the grid without an adapter or click handler.
	final String tag = getIntent().getStringExtra("tag");
		try {
			// A parse failure is only logged and leaves ja null. Both a failure and an empty array
			// keep the no-data image visible.
			ja = new JSONArray(getIntent().getStringExtra("show"));
			if (ja.length() != 0) {
				nonet.setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (tag.equals("fix")) {
			AdapterGridFix agf = new AdapterGridFix(this);
			agf.Setscenedata(ja);
			grid.setAdapter(agf);
			grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					String filename = new StringBuilder(String
							.valueOf(Environment
									.getExternalStorageDirectory()
									.getAbsolutePath())).append(
							"/Ainspect/"
							).toString();
					try {
						// The grid position is used directly as the index into ja. For example,
						// position 2 whose record_photo is a.jpg yields <storage
						// root>/Ainspect/a.jpg.
						String bigPic = new StringBuilder(String
								.valueOf(filename))
								.append(ja.getJSONObject(position).getString(
										"record_photo")).toString();
						Intent intent = new Intent(GridToShowPhoto.this,
								ShowPhoto.class);
						intent.putExtra("photopath", bigPic);
						startActivity(intent);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
		if (tag.equals("scene")) {
			AdapterSceneFix agf = new AdapterSceneFix(this);
			agf.Setscenedata(ja);
			grid.setAdapter(agf);
			grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					String filename = new StringBuilder(String
							.valueOf(Environment
									.getExternalStorageDirectory()
									.getAbsolutePath())).append(
							"/Ainspect/"
							).toString();
					try {
						// Follows the same path rule as the fix branch, but reads photo_link
						// instead of record_photo.
						String bigPic = new StringBuilder(String
								.valueOf(filename))
								.append(ja.getJSONObject(position).getString(
										"photo_link")).toString();
						Intent intent = new Intent(GridToShowPhoto.this,
								ShowPhoto.class);
						intent.putExtra("photopath", bigPic);
						startActivity(intent);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * Must run after setContentView, because the lookups search the inflated layout.
	 */
	private void initView() {
		grid = (GridView) findViewById(R.id.gridview);
		back = (ImageView) findViewById(R.id.back);
		nonet = (ImageView) findViewById(R.id.nonet);
	}
}
