/*
 * Shows the photos of an inspection record, one row per array element whose "photo_link" is not
 * the text "null". Each getView rebuilds the path, name and description lists from the array. It
 * then starts a background thread that checks for the image in an "Ainspect" folder on external
 * storage, asks ImageLoad to fetch it when it is absent, and signals a Handler created on the
 * calling UI thread. That Handler loads the local file into the row with Glide and sets the
 * description.
 */
package com.jaldanor.inspect_simple.Adapter;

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
import com.jaldanor.inspect_simple.Utils.Diary;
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
	private int clickTemp = -1;
	private Context context;
	private JSONObject recordphotoItem;
	private JSONArray ja;
	JSONArray photo_list;
	String photouri = null;
	String photodesc = null;
	Bitmap bitmap = null;
	List<String> paths = new ArrayList<String>();
	List<String> imagenames = new ArrayList<String>();
	List<String> imagedescs = new ArrayList<String>();

	public Adapter_scene(Context context) {
		this.context = context;
	}

	/**
	 * Null or empty input keeps the previous array but still clears the lists and refreshes. The
	 * lists are rebuilt in getView.
	 */
	public void setRecordPhoto(JSONArray jb) {
		paths.clear();
		imagenames.clear();
		imagedescs.clear();
		if (jb == null || jb.length() == 0) {

		} else {

			ja = jb;
		}

		updateUI();

	}

	private void updateUI() {
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Adapter_scene.this.notifyDataSetChanged();
			}
		});
	}

	@Override
	public int getCount() {
		// org.json's getString turns a JSON null into the text "null", so counting only entries
		// that differ from it skips records without a photo. For example, links [a, null, b] give
		// 2 rows.
		int le = 0;
		if (ja == null) {
			le = 0;
		} else {
			le = 0;
			for (int i = 0; i < ja.length(); i++) {
				try {
					if (!ja.getJSONObject(i).getString("photo_link").equals("null")) {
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
		CheckBox approve = (CheckBox) view.findViewById(R.id.check);
		final ImageView photo = (ImageView) view.findViewById(R.id.photo);
		final TextView desc = (TextView) view.findViewById(R.id.desc);
		final String fileDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Ainspect/";
		File file = new File(fileDir);
		if (!file.exists()) {
			file.mkdirs();// 创建文件夹
		}
		
		// Created in getView, which runs on the UI thread, so handleMessage runs there too and may
		// touch the row's views.
		final Handler handler = new Handler() {
			private int process = 0;

			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 0:
					process++;
					break;
				// Message 1 arrives after the worker has found or fetched the file. photo and desc
				// are the final views captured from this getView call.
				case 1:
					String path = fileDir + imagenames.get(position).toString();
					Glide.with(context)
				    .load(new File(path))
				    .diskCacheStrategy(DiskCacheStrategy.ALL)
				    .centerCrop()
				    .into(photo);
					desc.setText(imagedescs.get(position).toString());
					break;
				default:
					break;
				}
			}
		};
		try {
			
			// The lists are filled on every getView call and cleared only by setRecordPhoto, so they
			// grow; position still indexes the first matching entries because each pass appends them
			// in the same order.
			for (int i = 0; i < ja.length(); i++) {
				photouri = ja.getJSONObject(i).getString("photo_link");
				photodesc = ja.getJSONObject(i).getString("photo_addr");
				if ( !photouri.equals("null")) {
					String url = "https://api.sitecheck.example:8093/" + photouri;
					paths.add(url);// 存放要下载图片的地址
					imagenames.add(photouri);// 图片名称
					imagedescs.add(photodesc);//描述
				}

			}
			// The worker runs off the UI thread so the file checks and ImageLoad's fetch don't
			// block scrolling. position selects this row's entry in the lists built above.
			final Thread thread = new Thread() {
				public void run() {
					super.run();
					
						File file = new File(fileDir + imagenames.get(position));

						// A name whose canonical path leaves the folder, such as one starting with
						// "../", ends the thread before any download. No message is sent, so that
						// row stays empty.
						if (!isInsideDir(fileDir, file)) {
							return;
						}

						if (file.exists()) {
							Diary.Out("existed");
						} else {

							ImageLoad imageload = new ImageLoad();
							imageload.setPic(fileDir, paths.get(position), imagenames.get(position));

						}
						handler.sendEmptyMessage(1);
					
				};
			};
			thread.start();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return view;
	}

	/**
	 * Resolves both paths with getCanonicalPath, which removes ".." parts, and appends a separator
	 * so a sibling folder such as "Ainspect2" does not match the prefix. Any IOException counts as
	 * outside.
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
