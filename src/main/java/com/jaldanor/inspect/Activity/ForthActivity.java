/*
 * Profile screen that shows the user's nickname, circular head picture and a count, all fetched
 * from the user-info endpoint with uid and sign from the "dzh" preferences. getUserInfo fills the
 * views, caches the head picture under Ainspect/Ainspect_head.jpg on external storage, downloading
 * it only when the cache is missing, and decodes it on a worker thread. It then hands the bitmap
 * to the static handler, which draws it. Tapping the head runs pick, then crop, then compress,
 * save and upload; editing the name posts the new nickname and re-fetches. A network receiver
 * re-fetches on reconnect, and a "finishForthActivity" broadcast closes the screen. Several views
 * are static so the static fetch, the handler and the receiver can reach the most recently created
 * instance.
 */
package com.jaldanor.inspect.Activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldanor.inspect.R;
import com.jaldanor.inspect.SelfInformation.Bound_Pho;
import com.jaldanor.inspect.SelfInformation.CSet;
import com.jaldanor.inspect.SelfInformation.ChangePass;
import com.jaldanor.inspect_simple.Selfinformation.Edit_Name;
import com.jaldanor.inspect.SelfInformation.Edit_sign;
import com.jaldanor.inspect.Util.BitmapCompressUtil;
import com.jaldanor.inspect.Util.CircleImageView;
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

public class ForthActivity extends Activity  {
	private static ImageView head;
	private TextView sign;
	private RelativeLayout my_one,my_two,my_three;
	private ImageView set,edit_name;
	private static String urlinfo="https://api.sitecheck.example/Userapi/getuinfo";
	static String getname=null;
	static TextView name,APPCount;
	private String url="https://api.sitecheck.example/Userapi/updateuinfo";
	private String getsign=null;
	private static SharedPreferencesHelper sharedPreferencesHelper;
	Uri imageUri;
	Uri outputUri = null;
	private boolean isRegistered=false;
	private FNetWorkChangReceiver netWorkChangReceiver;
	private FinshForth mfinish;
	static Bitmap bitmapload=null;
	static String getImg=null;
	/**
	 * Message 1 turns the shared bitmapload into a circle and shows it in head; any exception
	 * there is swallowed, so head keeps its previous image. Message 0 only increments the private
	 * counter.
	 */
	static Handler handler=new Handler()
	{ 
		 private int process=0;
		 @Override
		 public void handleMessage(Message msg) {
			 switch (msg.what) {
			 case 1:
				 try {
					 Bitmap circleImageView =CircleImageView.createCircleImage(bitmapload);
					 head.setImageBitmap(circleImageView);
				 } 
				 catch (Exception e) {
				  }
				 break;
			 case 0:
				 process++;
				 break;
			}
		 }
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.forth_page);
		bindView();
		// Listens for Wi-Fi state, network state and connectivity changes; isRegistered records
		// that onDestroy must unregister it.
		netWorkChangReceiver = new FNetWorkChangReceiver();  
		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);  
		this.registerReceiver(netWorkChangReceiver, filter);
		isRegistered=true;
		// Must be assigned before getUserInfo, which reads uid and sign from it.
		sharedPreferencesHelper=new SharedPreferencesHelper(ForthActivity.this,"dzh");
		getUserInfo();
		// Assumes the layout's initial head drawable is a BitmapDrawable; its circular version is
		// shown until the fetched picture arrives.
		Bitmap bm = ((BitmapDrawable) head.getDrawable()).getBitmap();
		Bitmap bcircleImageView =CircleImageView.createCircleImage(bm);
		head.setImageBitmap(bcircleImageView);
		mfinish=new FinshForth();
		// Any sender of this action closes the screen through FinshForth.
		IntentFilter filter3 = new IntentFilter("finishForthActivity");
		registerReceiver(mfinish, filter3);
		my_one.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				 Intent intent=new Intent(ForthActivity.this,Edit_sign.class);
				 startActivityForResult(intent,1);
			}
		});
		my_two.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(ForthActivity.this,ChangePass.class);
				startActivity(intent);
			}
		});
		my_three.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(ForthActivity.this,Bound_Pho.class);
				startActivity(intent);
			}
		});
		edit_name.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(ForthActivity.this,Edit_Name.class);
				intent.putExtra("name",name.getText());
				// Request code 0 routes the Edit_Name result to the nickname-update branch of
				// onActivityResult.
				startActivityForResult(intent,0);
			}
		});
		set.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(ForthActivity.this,CSet.class);
				startActivity(intent);
			}
		});	
		head.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 // Deletes and recreates an empty file at the storage root so the crop step writes
				 // into a fresh target; its Uri is kept in imageUri for steps 1 and 2.
				 File outputImage = new File(Environment.getExternalStorageDirectory(), "Ainspect_head.jpg");
				 try {
					 if(outputImage.exists()) {
						 outputImage.delete();
					 }
					 outputImage.createNewFile();
				 } catch (IOException e) {
					e.printStackTrace();
				 }
				 imageUri = Uri.fromFile(outputImage);
				 Intent intent = new Intent(Intent.ACTION_PICK, null);  
				 intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");  
				 intent.putExtra(MediaStore.EXTRA_OUTPUT,imageUri);// 设置保存路径  
				 startActivityForResult(intent,1);
			}
		});
	}	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		  case 0:
		     // Edit_Name may return without data, and then the name is left unchanged.
		     if(data!=null)
		     {
		       	name.setText(data.getStringExtra("name"));
		       	// Only the nickname is encoded; uid and sign are appended from preferences as
		       	// stored.
		       	String URL=url+"?uid="+sharedPreferencesHelper.getSharedPreference("uid", "")+"&sign="+sharedPreferencesHelper.getSharedPreference("sign", "")+"&nickname="+Uri.encode(data.getStringExtra("name"));
		        updateUser(URL);
		        getUserInfo();
		     }
		     break;
		     //启动系统图片裁剪工具
		  case 1:
			   if (resultCode== RESULT_OK){
				 // Chains to the system crop action, which writes into imageUri; request code 2
				 // then reads that file.
				 Intent intent = new Intent("com.android.camera.action.CROP");
				 intent.setDataAndType(data.getData(), "image/*");
				 intent.putExtra("scale", true);
				 //关键的一句：将Intent的输出指向一个文件，而不是返回一个Bitmap
				 intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				 startActivityForResult(intent, 2);
				}
				break;	 	   
		  case 2:
			    //接上步骤，关键的一步：读取输出文件并用于界面显示    
			    if (resultCode == RESULT_OK){
				 try {
					 // Reads the cropped picture back from the file the crop action wrote.
					 final Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(imageUri));
					 // The compressed copy is only saved for upload; the screen shows the
					 // uncompressed bitmap.
					 Bitmap bitmapcompress= BitmapCompressUtil.compressByQuality(bitmap,1024);
					 final File file = SaveImg.saveImage(bitmapcompress);
					 Bitmap circleImageView =CircleImageView.createCircleImage(bitmap);
					 head.setImageBitmap(circleImageView);
				     Thread thread = new Thread() {		
					 @Override
					 public void run() {
					 if(file.exists()) {
					 // Only key[0] is filled, naming the form field "headimg" that carries the
					 // saved file.
					 String[] key = new String[1000];
					 key[0] = "headimg";
					 HashMap<String, String> params = new HashMap<String, String>();
					 params.put("uid",sharedPreferencesHelper.getSharedPreference("uid", "").toString());
				     params.put("sign",sharedPreferencesHelper.getSharedPreference("sign", "").toString());
				     params.put("nickname", name.getText().toString());
					 OkManager.getInstance().postData(url, params, key, file);
					 } 
					else {
						// Toasts must be shown on the UI thread, so the missing-file message is
						// posted back from the worker.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(getApplicationContext(),"头像文件不存在", Toast.LENGTH_SHORT).show();
							}
						});
				 	}							
				    }
				};
				thread.start();
			  } catch (FileNotFoundException e) {
				e.printStackTrace();
			   }
			}
			 break;
		 }
	 }
	private void bindView(){
		my_one=(RelativeLayout) findViewById(R.id.my_one);
		my_two=(RelativeLayout) findViewById(R.id.my_two);
		my_three=(RelativeLayout) findViewById(R.id.my_three);
		set=(ImageView) findViewById(R.id.set);
		edit_name=(ImageView) findViewById(R.id.edit_name);
		head=(ImageView) findViewById(R.id.head_sculpture);
		name=(TextView) findViewById(R.id.name);
		APPCount=(TextView) findViewById(R.id.inspection_num_next);
    }
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mfinish is always registered in onCreate, so it is unregistered without a check; the
		// network receiver uses its flag.
		unregisterReceiver(mfinish);
		if(isRegistered){
			this.unregisterReceiver(netWorkChangReceiver);
		}
	 }  
	 private class FinshForth extends BroadcastReceiver
	 {
		@Override
		public void onReceive(Context context, Intent intent) {
		  ForthActivity.this.finish();
		}
	  }
	/**
	 * Fires the update request and ignores the reply.
	 */
	private void updateUser(String URL){
		OkManager.getInstance().asyncJsonObjectByUrl(URL, new OkManager.Fun4() {
			@Override
			public void onResponse(JSONObject jsonObject) {
			}	
		});
		
	}
	/**
	 * Static so the static network receiver can call it; it writes into the static views of the
	 * latest instance.
	 */
	private static void getUserInfo(){
		
		OkManager.getInstance().asyncJsonObjectByUrl(urlinfo+"?uid="+sharedPreferencesHelper.getSharedPreference("uid", "")+"&sign="+sharedPreferencesHelper.getSharedPreference("sign", ""),new OkManager.Fun4() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				try {
					getname=jsonObject.getString("nickname");
					name.setText(getname.trim());
				   String gethead=jsonObject.getString("uhead");
				   // A uhead value containing "http" is used as a full address; otherwise it is
				   // treated as a path and prefixed with the server base.
				   if(gethead.contains("http"))
					{
					  getImg=gethead;
					}
					else
					{
					  getImg="https://api.sitecheck.example:8094/"+gethead;
					}
		        final String fileDir=Environment.getExternalStorageDirectory()
						.getAbsolutePath()+"/Ainspect/";
				File file=new File(fileDir);
				if(file.exists()==false)
				{
					file.mkdirs();
				}
				new Thread()
				{
					@Override
					public void run() {
						super.run();
					//判断文件是否存在，如果不存在，则下载										
						File fileImg=new File(fileDir+"Ainspect_head"+".jpg");
						// An existing cached file is decoded as is with no download; otherwise
						// setPic downloads it first and the result is then decoded.
						if(fileImg.exists())
						{
							bitmapload=BitmapFactory.decodeFile(fileDir+"Ainspect_head"+".jpg");
							 // The bitmap travels through the static field and message 1 so that
							 // only the handler touches the view.
							 handler.sendEmptyMessage(1);
						}
						else
						{
							ImageLoad imageload=new ImageLoad();
							imageload.setPic(fileDir, getImg, "Ainspect_head"+".jpg");
							bitmapload=BitmapFactory.decodeFile(fileDir+"Ainspect_head"+".jpg");
							handler.sendEmptyMessage(1);
						}
					}
				}.start();
		       // If any getString above throws, the catch skips the rest; e.g. a missing "uhead"
		       // leaves the name set but no picture load and no count.
		       APPCount.setText(jsonObject.getString("utoken"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}			
		});		
	}
   public static class FNetWorkChangReceiver extends BroadcastReceiver{
	   // 连接类型
       private String getConnectionType(int type) {
           // Types other than mobile and Wi-Fi give an empty label.
           String connType = "";
           if (type == ConnectivityManager.TYPE_MOBILE) {
              connType = "网络数据";
           } else if (type == ConnectivityManager.TYPE_WIFI) {
              connType = "WIFI网络";
           }
           return connType;
       }
	   @Override
	  public void onReceive(Context context, Intent intent) {
		  // Wi-Fi on/off changes are only logged.
		  if(WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {//这个监听wifi的打开与关闭，与wifi的连接无关
			    int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
			    Log.e("TAG", "wifiState:" + wifiState);
				 switch(wifiState) {
				   case WifiManager.WIFI_STATE_DISABLED:
				     break;
				   case WifiManager.WIFI_STATE_ENABLED:
				     break;
				 }
		  }
		  if(ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {//这个监听网络连接的设置，包括wifi和移动数据的打开和关闭。.  
			  //获取联网状态的NetworkInfo对象  
              NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);  
             if (info != null) {  
                 //如果当前的网络连接成功并且网络连接可用  
                 if (NetworkInfo.State.CONNECTED == info.getState() && info.isAvailable()) {  
                      // A connected and available Wi-Fi or mobile network triggers a fresh profile
                      // fetch.
                      if (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_MOBILE) {  
                         Log.i("TAG", getConnectionType(info.getType()) + "连上");  
                         getUserInfo();
                      }  
                  } else {  
                      Log.i("TAG", getConnectionType(info.getType()) + "断开");  
                  }  
              }  
	      }
        }
     }
}
