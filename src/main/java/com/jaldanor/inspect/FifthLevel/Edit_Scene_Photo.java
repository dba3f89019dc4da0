/*
 * Captures a scene photo with the camera app and uploads it with an address for the record named
 * by the recordid extra. onCreate starts a location client whose updates overwrite the static
 * mlocation. The camera writes camera.jpg, and onActivityResult re-saves it as a timestamped JPEG,
 * records its path in fileDir and shows it. Save requires that path, then posts the file with uid,
 * sign, recordid and photoaddr from a background thread. photoaddr is the typed description or,
 * when that is empty, the latest located address.
 */
package com.jaldanor.inspect.FifthLevel;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.jaldanor.inspect.R;
import com.jaldanor.inspect.Util.Diary;
import com.jaldanor.inspect.Util.OkManager;
import com.jaldanor.inspect.Util.SharedPreferencesHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class Edit_Scene_Photo extends Activity implements AMapLocationListener {
	private SharedPreferencesHelper sharedPreferencesHelper;
	private ImageView back;
	private TextView save;
	ImageView imageview1;
	ImageView imageview2;
	ImageView scene_photo;
	EditText edit_photo_desc;
	/**
	 * Path of the re-saved JPEG. It stays null until a capture returns, and save checks for null.
	 */
	String fileDir;
	/**
	 * Static and replaced on every location update, so it keeps the last fix across instances.
	 * Before the first fix it is the placeholder built here.
	 */
	public static AMapLocation mlocation=new AMapLocation("");
	public AMapLocationClient mlocationClient;

	private String url = "https://api.inspect.example/Ctlapi/editxjphoto";
	/**
	 * Fixed path in the external storage root; each capture overwrites the same file.
	 */
	File photo = new File(Environment.getExternalStorageDirectory(), "camera.jpg");// where the camera saves the picture it takes

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.edit_scene_photo);
		bindView();
		initLoc();
		sharedPreferencesHelper = new SharedPreferencesHelper(this, "dzh");
		imageview1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
				// Request code 1. onActivityResult does not check it and handles any RESULT_OK
				// reply.
				startActivityForResult(intent, 1);
			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(fileDir==null){
					Toast.makeText(getApplicationContext(), "请先拍照后再保存提交", Toast.LENGTH_SHORT).show();
				}else{
					// Reading the views and uploading happen on a new thread. The result is set
					// and the activity finished right after start(), without waiting for the
					// upload.
					new Thread() {
					public void run() {
						String location = null;
						// Description and address are alternatives: empty text sends the located
						// address, otherwise the trimmed text is sent. getAddress runs on the
						// placeholder if no fix has arrived yet.
						if(edit_photo_desc.getText().toString().length()==0){
							Diary.Out("ok");
							location = mlocation.getAddress().toString();//地址信息
							Diary.Out("location="+location);
						}
						if(edit_photo_desc.getText().toString().length()!=0){
							Diary.Out("no");
							location = edit_photo_desc.getText().toString().trim();
							Diary.Out("location="+location);
						}
						String url=Edit_Scene_Photo.this.url;
			            File file = new File(fileDir);
			            // Only key[0] is filled; postData receives the whole array together with
			            // the single file.
			            String[] key = new String[1000];
			            key[0] = "recordphoto";
			            HashMap<String, String> params = new HashMap<String, String>();
			            params.put("uid", sharedPreferencesHelper.getSharedPreference("uid", "").toString());
						params.put("sign", sharedPreferencesHelper.getSharedPreference("sign", "").toString());
						params.put("recordid", getIntent().getStringExtra("recordid"));
						params.put("photoaddr", location);
			            OkManager.getInstance().postData(url, params, key, file);
					}
				}.start();
					Intent intent = new Intent("refresh");
					setResult(1, intent);
					finish();
			}}
		});
	}

	private void bindView() {
		back=(ImageView)findViewById(R.id.back);
		save=(TextView)findViewById(R.id.save);
		imageview1=(ImageView)findViewById(R.id.imageView1);
		imageview2=(ImageView)findViewById(R.id.imageView2);
		edit_photo_desc=(EditText)findViewById(R.id.edit_photo_desc);
	}
	
	//地址定位
		public void initLoc() {
			mlocationClient = new AMapLocationClient(this);
	        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
	        // High-accuracy mode with a 2000 ms interval gives repeated fixes, each delivered to
	        // onLocationChanged, until onDestroy stops the client.
	        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
	        mLocationOption.setInterval(2000);
	        mlocationClient.setLocationOption(mLocationOption);
	        mlocationClient.setLocationListener(this);
	        mlocationClient.startLocation();
		}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		super.onActivityResult(requestCode, resultCode, data); 
		if (resultCode == RESULT_OK) { 
		     // Without mounted external storage nothing is saved, and fileDir keeps its previous
		     // value, which is null on a first attempt.
		     if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
		    	 System.out.println(" ------------- sd card is not avaiable ---------------");
		         return ;
		     }
		   		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
				Date curDate = new Date(System.currentTimeMillis());
				// yyyyMMddHHmmss gives a 14-digit stamp with no spaces, so the name is those
				// digits followed by scenephoto.jpg. Two captures in the same second get the same
				// name.
				String filename = formatter.format(curDate).replace(" ", "")+"scenephoto.jpg";
				Bitmap bitmap = BitmapFactory.decodeFile(photo.getPath());// the whole picture the camera saved
				File mediaStorageDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/");
				mediaStorageDir.mkdirs();
				fileDir= Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+filename;
				FileOutputStream fileOutputStream = null;
		    	try { 
					fileOutputStream = new FileOutputStream(fileDir);
					// Re-encodes the camera's picture at JPEG quality 100 into the timestamped
					// copy; camera.jpg itself is left in place.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);	
				} catch (FileNotFoundException e) { 
					e.printStackTrace();
				}
				finally{
					if (fileOutputStream != null) {
						try {
							fileOutputStream.flush();
							fileOutputStream.close();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}
				}
		       // The decoded full-size bitmap is shown in the view that starts the camera, and the
		       // second image view is hidden.
		       imageview1.setImageBitmap(bitmap);
		       imageview2.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stopping and destroying the client here ends the updates started in initLoc.
		mlocationClient.stopLocation();
		mlocationClient.onDestroy();
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		mlocation=location;
	}
}
