/*
 * Lets the user photograph an item with the system camera, keep a timestamped copy in external
 * storage, preview it, and upload it with a description. Tapping relay launches the capture
 * intent, which writes into the fixed photo file. onActivityResult then decodes that file, writes
 * a JPEG copy whose path goes into fileDir, and shows it. Save requires fileDir to be set, posts
 * the file with ids from the launching intent and stored credentials on a background thread, then
 * returns result 1 to the caller and closes without waiting for the upload.
 */
package com.jaldanor.inspect_simple.Scan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldanor.inspect.R;
import com.jaldanor.inspect_simple.Utils.Diary;
import com.jaldanor.inspect.Util.OkManager;
import com.jaldanor.inspect.Util.SharedPreferencesHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class Take_photo extends Activity {
	TextView save;
	RelativeLayout relay;
	ImageView imageview1, imageview2,back;
	EditText edit_photo_desc;
	private String urledit = "https://api.inspection.example/Ctlapi/editstaticphoto";
	private SharedPreferencesHelper sharedPreferencesHelper;
	
	/**
	 * Path of the last saved copy. It stays null until a capture succeeds in this instance, and
	 * the save handler checks that.
	 */
	String fileDir;
	/**
	 * Every capture overwrites this same file, so only the timestamped copy made in
	 * onActivityResult is kept for each shot.
	 */
	File photo = new File(Environment.getExternalStorageDirectory(), "camera.jpg");// where the camera saves the picture it takes
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.take_photo);
		// Opens the same "dzh" store as the other screens here, so the uid and sign they read are
		// the same values.
		sharedPreferencesHelper = new SharedPreferencesHelper(this, "dzh");
		initview();
		relay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
			        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			        // EXTRA_OUTPUT makes the camera write the full image to photo instead of
			        // returning a thumbnail, so onActivityResult reads the file and ignores data.
			        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
			        // Request code 1 is passed, but onActivityResult checks only resultCode.
			        startActivityForResult(intent, 1);
			}

		});
		
		back.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		save.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				if (fileDir == null) {
					Toast.makeText(getApplicationContext(), "请先拍照后再保存提交", Toast.LENGTH_SHORT).show();
				}else {
					
					// postData runs on a separate thread so the network call stays off the UI
					// thread. The thread reads the extras and description when it runs, which may
					// be after finish() below.
					new Thread() {
						@Override
						public void run() {
							
							File file = new File(fileDir);
							Diary.Out("fileDir" + fileDir);

							String[] key = new String[1000];
							// Only key[0] is set before the array is passed to postData with the
							// file.
							key[0] = "recordphoto";
							// 附加数据
							HashMap<String, String> params = new HashMap<String, String>();
							params.put("uid", sharedPreferencesHelper.getSharedPreference("uid", "").toString());
							params.put("sign", sharedPreferencesHelper.getSharedPreference("sign", "").toString());
							// These ids come from the extras of the intent that opened this
							// screen; a missing extra puts null into the map.
							params.put("recordid", getIntent().getStringExtra("recordid"));
							params.put("pntid", getIntent().getStringExtra("pnt_id"));
							params.put("stpntid",getIntent().getStringExtra("stpntid"));
							params.put("recorddesc", edit_photo_desc.getText().toString().trim());
							OkManager.getInstance().postData(
									urledit, params, key, file);

						};
					}.start();
					
					
					
					
					// Result 1 with a "refresh" intent is returned at once, before the upload
					// ends, so the caller gets it whatever the upload outcome.
					Intent intent = new Intent("refresh");
					setResult(1, intent);        			        					
					finish();
				}
				
			}
		});
		
	}

	private void initview() {
		relay = (RelativeLayout) findViewById(R.id.relay);
		save = (TextView) findViewById(R.id.save);
		imageview1 = (ImageView) findViewById(R.id.imageView1);
		imageview2 = (ImageView) findViewById(R.id.imageView2);
		edit_photo_desc = (EditText) findViewById(R.id.edit_photo_desc);
		back = (ImageView) findViewById(R.id.back);
	}
		@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled capture leaves fileDir and the preview unchanged.
		if (resultCode == RESULT_OK) {
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				Toast.makeText(getApplicationContext(), "没有可识别的SD卡",
						Toast.LENGTH_SHORT).show();
			} else {
				
				
				
				// The pattern gives 14 digits, to which "photo.jpg" is appended. Two captures in
				// the same second get the same name and the second replaces the first.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
				Date date = new Date(System.currentTimeMillis());
				String filename = sdf.format(date);
				String picname = filename.replace(" ", "");
				picname += "photo.jpg";

				// The camera has saved the whole picture at photo.
				Bitmap bmp = BitmapFactory.decodeFile(photo.getPath());

				File file = new File(
						Environment.getExternalStorageDirectory()
								.getAbsolutePath() + "/");
				file.mkdirs();// 创建文件夹

				// fileDir is set before the write, so it holds the path even if opening the stream
				// fails below.
				fileDir = Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/" + picname;

				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(fileDir);
					// Quality 100 re-encodes the decoded bitmap at the highest JPEG setting.
					bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} finally {
					if (fos != null) {
						try {
							fos.flush();
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

				
				imageview1.setImageBitmap(bmp);
				// The second image is hidden once a photo is shown in the first.
				imageview2.setVisibility(View.GONE);
			}
		}
	
	}
 }
