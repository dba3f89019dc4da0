/*
 * Shows the user's profile page and keeps it in step with the server, first loading the nickname,
 * avatar and token count from the user-info endpoint. Tapping the name opens a name editor, and
 * its result is sent to the update endpoint and then re-fetched. Tapping the avatar runs a pick,
 * crop and upload chain that passes through request codes 1 and 2 and shares `imageUri` between
 * steps. Avatar images are loaded on worker threads, stored in `bitmapload` and drawn on the UI
 * thread through `handler`. A broadcast receiver lets other screens close this activity.
 */
package com.jaldanor.inspect_normal.NormalTable;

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
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldanor.inspect.R;
import com.jaldanor.inspect.SelfInformation.Bound_Pho;
import com.jaldanor.inspect.SelfInformation.ChangePass;
import com.jaldanor.inspect_simple.Selfinformation.Edit_Name;
import com.jaldanor.inspect.SelfInformation.Edit_sign;
import com.jaldanor.inspect.SelfInformation.CSet;
import com.jaldanor.inspect.Util.BitmapCompressUtil;
import com.jaldanor.inspect.Util.CircleImageView;
import com.jaldanor.inspect_normal.NormalUtils.Diary;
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
	private RelativeLayout my_one,my_two,my_three;
	private ImageView set,edit_name,head;
	private TextView name, APPCount ,sign;
	/**
	 * `url` is the update endpoint, used both for the GET in `updateUser` and for the multipart
	 * avatar upload; `urlinfo` is the read endpoint used by `getUserInfo`.
	 */
	private String url = "https://api.inspect.example/Userapi/updateuinfo", urlinfo = "https://api.inspect.example/Userapi/getuinfo";
	private FinshForth mfinish;
	private SharedPreferencesHelper sharedPreferencesHelper;
	private String  getname = null,getsign = null;
	/**
	 * `imageUri` is set by the avatar click and read again in result cases 1 and 2, so the crop
	 * output and the decoded file are the same file the click created.
	 */
	Uri imageUri,outputUri = null;
	/**
	 * Written by the worker thread in `getUserInfo` and read by `handler` case 1 after message 1
	 * is sent, so it must be assigned before `sendEmptyMessage(1)`.
	 */
	Bitmap bitmapload = null;
	String getImg = null;
	private boolean isRegistered = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.forth_page);
		bindView();
		// The helper must exist before `getUserInfo`, which reads the stored uid and sign from it.
		sharedPreferencesHelper = new SharedPreferencesHelper(this, "dzh");
		Diary.Out(urlinfo+"?uid="+sharedPreferencesHelper.getSharedPreference("uid", ""));
	    getUserInfo();
		// Assumes the layout's default avatar is a `BitmapDrawable`; any other drawable type makes
		// this cast throw.
		Bitmap bm = ((BitmapDrawable)head.getDrawable()).getBitmap();
		Bitmap bcircleImageView=CircleImageView.createCircleImage(bm);
		head.setImageBitmap(bcircleImageView);
		mfinish = new FinshForth();
		// Paired with `unregisterReceiver` in `onDestroy`; any sender of the "finishForthActivity"
		// action closes this screen.
		registerReceiver(mfinish, new IntentFilter("finishForthActivity"));
		
		my_one.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(ForthActivity.this,Edit_sign.class);
				startActivityForResult(intent, 1);
			}
		});
		
		my_two.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(ForthActivity.this,ChangePass.class);
				startActivity(intent);
			}
		});
		
		my_three.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(ForthActivity.this,Bound_Pho.class);
				startActivity(intent);
			}
		});
		
		
		edit_name.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(ForthActivity.this,Edit_Name.class);
				// Passes the currently displayed name so the editor starts from it; the reply
				// comes back in `onActivityResult` case 0.
				intent.putExtra("name", name.getText());
				startActivityForResult(intent, 0);
			}
		});
		
		
		set.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(ForthActivity.this,CSet.class);
				startActivity(intent);
			}
		});
		
		head.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The file is deleted and recreated empty so the crop step writes into a fresh
				// file at this fixed path.
				File outputImage = new File(Environment.getExternalStorageDirectory(),"Ainspect_head.jpg");
				try{
					if(outputImage.exists()){
						outputImage.delete();
					}
					outputImage.createNewFile();
				}catch (IOException e) {
					e.printStackTrace();
				}
				imageUri = Uri.fromFile(outputImage);
				Intent intent = new Intent("android.intent.action.PICK", null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				intent.putExtra("output", imageUri);
				// The pick result arrives as request code 1, which starts the crop step when the
				// result is OK.
				startActivityForResult(intent, 1);
			}
		});
    }
    
  @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
        case 0:
  			// Only a returned intent triggers the update; backing out of the editor without data
  			// leaves the name and server unchanged.
  			if(data != null){
  				name.setText(data.getStringExtra("name"));
  				// The nickname is URI-encoded because it may contain spaces or non-ASCII
  				// characters, and "heading" is sent as a literal value, not an image.
  				String URL = url+"?uid="+sharedPreferencesHelper.getSharedPreference("uid", "")
			  			+"&sign="+sharedPreferencesHelper.getSharedPreference("sign", "").toString()
			  			+"&nickname="+ Uri.encode(data.getStringExtra("name"))
			  			+"&heading="+"heading";
			    updateUser(URL);
  			}
        	break;
        case 1:
        	if(resultCode == RESULT_OK){
	        	// Crops the picked image's URI and writes the result to `imageUri`, returning as
	        	// request code 2.
	        	Intent intent = new Intent("com.android.camera.action.CROP");
	        	intent.setDataAndType(data.getData(), "image/*");
				intent.putExtra("scale", true);
				intent.putExtra("output", imageUri);
				startActivityForResult(intent, 2);
        	}
        	break;
        case 2:
        	if(resultCode == RESULT_OK){
        		try {
					// Reads back the cropped file written to `imageUri`; a missing file lands in
					// the `FileNotFoundException` handler and nothing is shown or uploaded.
					Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(imageUri));
					Diary.Out("imgsize="+bitmap.getByteCount());
					// The compressed copy is what gets saved and uploaded, while the uncompressed
					// bitmap is what is drawn on screen.
					Bitmap bitmapcompress = BitmapCompressUtil.compressByQuality(bitmap, 1024);
					final File file = SaveImg.saveImage(bitmapcompress);
					Bitmap bcircleImageView=CircleImageView.createCircleImage(bitmap);
					head.setImageBitmap(bcircleImageView);
		            // The upload runs off the UI thread; only the toast for a missing file is
		            // posted back with `runOnUiThread`.
		            new Thread() {
		                @Override
		                public void run() {
		            		if(file.exists()){
		   						String[] key = new String[1000];
		   						// Only the first slot of `key` is filled, naming the form field
		   						// "headimg" for the single file passed to `postData`.
		   						key[0] = "headimg";
		   						HashMap<String, String> params = new HashMap<String,String>();
		   						params.put("uid",sharedPreferencesHelper.getSharedPreference("uid", "").toString());
		   						params.put("sign",sharedPreferencesHelper.getSharedPreference("sign", "").toString());
		   						params.put("nickname",name.getText().toString());
		   						OkManager.getInstance().postData(url, params, key,file);
		   					}else{
		   						runOnUiThread(new Runnable() {
		   							@Override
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
        	break;
        default:
        	break;
        }
  }
    
	/**
	 * Must run before any listener is attached in `onCreate`, since every view field is null until
	 * here.
	 */
	private void bindView() {
		my_one= (RelativeLayout) findViewById(R.id.my_one);
		my_two= (RelativeLayout) findViewById(R.id.my_two);
		my_three=(RelativeLayout) findViewById(R.id.my_three);
		set=(ImageView) findViewById(R.id.set);
		edit_name=(ImageView) findViewById(R.id.edit_name);
		head=(ImageView) findViewById(R.id.head_sculpture);
		name = (TextView) findViewById(R.id.name);
		APPCount = (TextView) findViewById(R.id.inspection_num_next);
	}
	
	 /**
	  * Finishing from the receiver goes through the normal lifecycle, so `onDestroy` still
	  * unregisters it.
	  */
	 private class FinshForth  extends BroadcastReceiver {
			@Override
			public void onReceive(Context context, Intent intent) {
				ForthActivity.this.finish();
			}
	 }
	
	protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mfinish);
    }
	
	/**
	 * After the server replies, the profile is fetched again, so the shown name reflects what the
	 * server stored, not just the local edit.
	 */
	private void updateUser(String URL){
		OkManager.getInstance().asyncJsonObjectByUrl(URL, new OkManager.Fun4() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				Diary.Out("更新用户信息="+jsonObject);
				getUserInfo();
			}
		});
	}
	
	private void getUserInfo() {
		String URL = urlinfo+"?uid="+sharedPreferencesHelper.getSharedPreference("uid", "")
  			+"&sign="+sharedPreferencesHelper.getSharedPreference("sign", "").toString();
		OkManager.getInstance().asyncJsonObjectByUrl(URL, new OkManager.Fun4() {
			
			@Override
			public void onResponse(JSONObject jsonObject) {
				Diary.Out("用户信息获取="+jsonObject);
				Diary.Out(urlinfo+"?uid="+sharedPreferencesHelper.getSharedPreference("uid", ""));
	    		try {
					getname = jsonObject.getString("nickname");
					Diary.Out(getname);
					name.setText(getname.trim());
					String gethead = jsonObject.getString("uhead");
					if(gethead.contains("http")){
						getImg = gethead;
					}else{
						getImg = "https://api.inspect.example:8094/" + gethead;
					}
					Diary.Out("getImg="+getImg);
			    	/**检测文件夹是否已存在*/
					final String fileDir = Environment.getExternalStorageDirectory().getAbsolutePath()
							+"/Ainspect/";
					final File file = new File(fileDir);
					if(!file.exists()){
						file.mkdirs();
					}
					/**检测文件是否已存在*/
					new Thread(){
						@Override
						public void run() {
							super.run();
							// A cached "Ainspect_head.jpg" takes precedence over `uhead`; only
							// when it is absent is the image downloaded via `ImageLoad` and then
							// decoded from the same path.
							File f = new File(fileDir+"Ainspect_head.jpg");
							if(f.exists()){
								bitmapload = BitmapFactory.decodeFile(fileDir+"Ainspect_head.jpg");
								Diary.Out("本地加载图片");
								handler.sendEmptyMessage(1);
							}else{
								 ImageLoad imageload = new ImageLoad();
								 imageload.setPic(fileDir, getImg, "Ainspect_head.jpg");
								bitmapload = BitmapFactory.decodeFile(fileDir+"Ainspect_head.jpg");
								Diary.Out("bitmapload=" + bitmapload);
								handler.sendEmptyMessage(1);
							}
						}
					}.start();
					// Runs right after the thread starts, on the callback's thread, without
					// waiting for the avatar load.
					APPCount.setText(jsonObject.getString("utoken"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Created with the no-argument constructor during activity construction, so its messages are
	 * handled on the main thread, where touching `head` is allowed.
	 */
	private Handler handler = new Handler() {
		private int process = 0;
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                process++;
                break;
            case 1:
    	        // Any exception from building the circular image is swallowed, leaving the
    	        // previous avatar in place.
    	        try {
    	 	        Bitmap bcircleImageView=CircleImageView.createCircleImage(bitmapload);
    	 	        head.setImageBitmap(bcircleImageView);
    	        } catch (Exception e) {
    	        }
            }
        }
    };
	
}
