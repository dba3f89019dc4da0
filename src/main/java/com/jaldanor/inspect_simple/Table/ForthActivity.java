/*
 * Shows and edits the signed-in user's profile: nickname, links to the signature, password and
 * phone screens, settings, and the avatar. getUserInfo requests the profile with uid and sign from
 * the "dzh" preferences and fills the name and count fields. A worker thread then loads the avatar
 * from a cached file or downloads it, and hands the bitmap to handler through the shared
 * bitmapload field so it can be rounded and shown. onActivityResult chains request codes: 0 saves
 * a new nickname, 1 sends a picked image to a crop action, and 2 decodes the crop, saves it and
 * uploads it. A receiver on "simpleForthActivity" closes the screen.
 */
package com.jaldanor.inspect_simple.Table;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldanor.inspect.R;
import com.jaldanor.inspect_simple.Selfinformation.Bound_Pho;
import com.jaldanor.inspect.SelfInformation.ChangePass;
import com.jaldanor.inspect_simple.Selfinformation.Edit_Name;
import com.jaldanor.inspect_simple.Selfinformation.Edit_sign;
import com.jaldanor.inspect_simple.Selfinformation.Set;
import com.jaldanor.inspect.Util.BitmapCompressUtil;
import com.jaldanor.inspect.Util.CircleImageView;
import com.jaldanor.inspect_simple.Utils.Diary;
import com.jaldanor.inspect.Util.ImageLoad;
import com.jaldanor.inspect.Util.OkManager;
import com.jaldanor.inspect.Util.SaveImg;
import com.jaldanor.inspect.Util.SharedPreferencesHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ForthActivity extends Activity {

	/**
	 * 我的
	 */
	private ImageView set;
	private ImageView head,edit_name;
	private RelativeLayout my_one,my_two,my_three;
	private TextView name,APPCount,sign;

	private FinshForth mfinish;
	private boolean isRegistered =false;
	private SharedPreferencesHelper sharedPreferencesHelper;
	/**
	 * The same endpoint takes both the query-string nickname update and the avatar upload through
	 * postData.
	 */
	private String url="https://api.example/Userapi/updateuinfo";
	private String urlinfo="https://api.example/Userapi/getuinfo";
	private String getname=null,getsign=null;
	Uri outputUri = null;
	/**
	 * Written by the avatar loader thread and read by handler on message 1; the message is sent
	 * only after the assignment.
	 */
	Bitmap bitmapload = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.forth_page);
		bindView();
		sharedPreferencesHelper = new SharedPreferencesHelper(ForthActivity.this, "dzh");
		Diary.Out(urlinfo+
				"?uid="+sharedPreferencesHelper.getSharedPreference("uid", "")+
				"&sign=***");

		getUserInfo();

		// The cast requires the layout's placeholder drawable to be a BitmapDrawable. The
		// placeholder is rounded now so it matches the avatar that loads later.
		Bitmap bm = ((BitmapDrawable) head.getDrawable()).getBitmap();
		Bitmap bcircleImageView = CircleImageView.createCircleImage(bm);
		head.setImageBitmap(bcircleImageView);
		//广播接收，关闭页面
		mfinish=new FinshForth();  
		registerReceiver(mfinish, new IntentFilter("simpleForthActivity"));  

		my_one.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ForthActivity.this, Edit_sign.class);
				// Shares request code 1 with the avatar picker; onActivityResult does not tell the
				// two apart and sends any RESULT_OK with code 1 to the crop step.
				startActivityForResult(intent, 1);
			}
		});

		my_two.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ForthActivity.this, ChangePass.class);
				startActivity(intent);
			}
		});

		my_three.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ForthActivity.this, Bound_Pho.class);
				startActivity(intent);
			}
		});

		edit_name.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ForthActivity.this, Edit_Name.class);
				// The current name goes to the editor for prefilling; its code-0 reply brings the
				// new name back under the same "name" key.
				intent.putExtra("name", name.getText());
				startActivityForResult(intent,0);
			}
		});

		set.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ForthActivity.this, Set.class);
				startActivity(intent);
			}
		});

		head.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Deletes and recreates an empty file in the external storage root as the target
				// for the pick and crop. An IOException is only printed, and the Uri is still
				// built.
				File outputImage = new File(Environment.getExternalStorageDirectory(),"Ainspect_head.jpg");
				try {
					if(outputImage.exists()){
						outputImage.delete();
					}
					outputImage.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
				imageUri = Uri.fromFile(outputImage);
				Intent intent = new Intent(Intent.ACTION_PICK,null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
				intent.putExtra(MediaStore.EXTRA_OUTPUT,imageUri);
				startActivityForResult(intent, 1);

			}
		});

	}


	/**
	 * Created while the activity is being constructed on the UI thread, so handleMessage runs
	 * there. Message 0 only increments process. Message 1 rounds bitmapload and shows it; any
	 * exception is swallowed, which leaves the current avatar in place.
	 */
	private Handler handler = new Handler()
	{
		private int process = 0;

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 0:
				process += 1;
				break;
			case 1:
				Bitmap bcircleImageView;
				try {
					bcircleImageView = CircleImageView.createCircleImage(bitmapload);

					head.setImageBitmap(bcircleImageView);
				} catch (Exception e) {

				}
				break;

			}
		}
	};
	Uri imageUri;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 0:

			// Runs whenever the editor returns data, whatever the result code; without data, no
			// update is sent.
			if(data!=null){

				name.setText(data.getStringExtra("name"));

				// Example: the name "a b" is sent as a%20b in the nickname parameter; heading is
				// always the literal word heading.
				final StringBuilder URL = new StringBuilder(url)
				.append("?uid=")
				.append(sharedPreferencesHelper.getSharedPreference("uid", ""))
				.append("&sign=")
				.append(sharedPreferencesHelper.getSharedPreference("sign", "").toString())
				.append("&nickname=")
				.append(Uri.encode(data.getStringExtra("name")))
				.append("&heading=")
				.append("heading");

				updateUser(URL.toString());

				getUserInfo();
			}

			break;
		case 1:
			if(resultCode==RESULT_OK){
				// Hands the picked image to the system crop action with imageUri as the output, so
				// the cropped result lands in the file prepared when the avatar was clicked.
				Intent intent = new Intent("com.android.camera.action.CROP");
				intent.setDataAndType(data.getData(), "image/*");
				intent.putExtra("scale", true);
				intent.putExtra("output", imageUri); // 传入目标文件
				startActivityForResult(intent, 2);
			}
			break;

		case 2:

			if (resultCode == RESULT_OK) {
				try {

					// Reads the crop output back from imageUri; a null bitmap means nothing
					// decodable was written, and break leaves the switch without uploading.
					Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(imageUri));
					if (bitmap == null) {// 裁剪结果为空或无法解码
						Toast.makeText(getApplicationContext(), "头像文件不存在", Toast.LENGTH_SHORT).show();
						break;
					}
					Diary.Out("imgsize="+bitmap.getByteCount());

					// The compressed copy is the one that gets saved and uploaded, while the
					// screen shows the full-size bitmap.
					Bitmap bitmapcompress = BitmapCompressUtil.compressByQuality(bitmap, 1024);

					final File file = SaveImg.saveImage(bitmapcompress);

					Bitmap bcircleImageView = CircleImageView.createCircleImage(bitmap);

					head.setImageBitmap(bcircleImageView);

					new Thread(){
						public void run(){

							if(file.exists()){
								// Only index 0 is set, so the file is sent under the field name
								// headimg and the rest of the array stays null.
								String[] key = new String[1000];
								key[0]="headimg";

								final HashMap<String, String> params = new HashMap<>();
								params.put("uid", sharedPreferencesHelper.getSharedPreference("uid", "").toString());
								params.put("sign", sharedPreferencesHelper.getSharedPreference("sign", "").toString());
								// The nickname is read from the TextView when this thread runs, so
								// the upload carries the name shown at that moment.
								params.put("nickname", name.getText().toString());

								OkManager.getInstance().postData(url,params,key,file);
							}else{
								runOnUiThread(new Runnable() {
									public void run() {
										Toast.makeText(getApplicationContext(), "头像文件不存在", Toast.LENGTH_SHORT).show();
									}
								});
							}
						}

					}.start();



				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}

		}
	}

	private void bindView() {
		my_one = (RelativeLayout) findViewById(R.id.my_one);
		my_two = (RelativeLayout) findViewById(R.id.my_two);
		my_three = (RelativeLayout) findViewById(R.id.my_three);
		set = (ImageView) findViewById(R.id.set);
		edit_name = (ImageView) findViewById(R.id.edit_name);
		head = (ImageView) findViewById(R.id.head_sculpture);
		name = (TextView) findViewById(R.id.name);
		APPCount = (TextView) findViewById(R.id.inspection_num_next);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The only receiver registered by this screen; this call matches the single registration
		// in onCreate.
		unregisterReceiver(mfinish);

	}

	/**
	 * Sends the update and only logs the JSON reply; the screen is not changed here.
	 */
	private void updateUser(String URL){

		OkManager.getInstance().asyncJsonObjectByUrl(URL, new OkManager.Fun4() {

			@Override
			public void onResponse(JSONObject jsonObject) {

				Diary.Out("更新用户信息="+jsonObject);

			}
		});

	}


	String getImg=null;
	private void getUserInfo(){
		//获取用户基本信息
		final StringBuilder URL = new StringBuilder(urlinfo)
		.append("?uid=")
		.append(sharedPreferencesHelper.getSharedPreference("uid", ""))
		.append("&sign=")
		.append(sharedPreferencesHelper.getSharedPreference("sign", "").toString());

		OkManager.getInstance().asyncJsonObjectByUrl(URL.toString(), new OkManager.Fun4() {

			@Override
			public void onResponse(JSONObject jsonObject) {

				Diary.Out("用户信息获取="+jsonObject);

				Diary.Out(urlinfo+
						"?uid="+sharedPreferencesHelper.getSharedPreference("uid", "")+
						"&sign=***");

				try {

					getname = jsonObject.getString("nickname");
					Diary.Out(getname);

					name.setText(getname.trim());


					// A head value that already contains http is used as-is; a relative one is
					// joined to the server base, so "img/u1.jpg" becomes the base followed by
					// img/u1.jpg.
					String gethead = jsonObject.getString("uhead");
					if(gethead.contains("http")){
						getImg = gethead;
					}else{
						getImg = new StringBuilder("https://api.example:8094/")
						.append(gethead).toString();
					}
					Diary.Out("getImg="+getImg);

					// The cache folder Ainspect under external storage, separate from the
					// root-level file that the avatar picker writes.
					final String fileDir = new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath()).append("/Ainspect/").toString();

					File file=new File(fileDir);
					if(!file.exists()){
						file.mkdirs();
					}

					new Thread(){
						public void run() {
							super.run();

							File file_ = new File(new StringBuilder(fileDir).append("Ainspect_head.jpg").toString());
							// A cached file wins over the server URL; the download only runs when
							// no file exists yet.
							if(file_.exists()){
								bitmapload=BitmapFactory.decodeFile(new StringBuilder(fileDir).append("Ainspect_head.jpg").toString());

								Diary.Out("本地加载图片");
								handler.sendEmptyMessage(1);

							}else{
								ImageLoad imageload = new ImageLoad();
								// The file is decoded right after setPic returns; if nothing was
								// written, decodeFile gives null, and handler's catch keeps the
								// current avatar.
								imageload.setPic(fileDir,getImg,"Ainspect_head.jpg");

								bitmapload=BitmapFactory.decodeFile(new StringBuilder(fileDir).append("Ainspect_head.jpg").toString());
								Diary.Out("bitmapload="+bitmapload);
								handler.sendEmptyMessage(1);
							}
						};
					}.start();

					// utoken fills the count field. A missing key here throws JSONException, but
					// the name and the avatar thread were already set up by then.
					APPCount.setText(jsonObject.getString("utoken"));

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Lets another screen close this one by broadcasting "simpleForthActivity"; the intent's
	 * contents are ignored.
	 */
	private class FinshForth extends BroadcastReceiver {  

		@Override  
		public void onReceive(Context context, Intent intent) {  
			//收到广播后关闭当前页面  
			ForthActivity.this.finish();  

		}  
	}
}
