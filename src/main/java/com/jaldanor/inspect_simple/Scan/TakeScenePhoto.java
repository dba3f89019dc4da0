/*
 * Captures scene photos with the system camera, shows them in a grid, and on "next" sends the
 * typed description and the photos to the server. Each capture lands in a fixed file, is re-saved
 * under a timestamped name in the external storage root, and its path is appended to imgpaths,
 * which feeds the adapter. The "next" button calls getRecord, which takes the point id from the
 * "result" extra and fetches the execution record. It passes the first record's id to postdata,
 * which posts the description and, once that responds, uploads every stored photo on a background
 * thread. The activity finishes right after "next" without waiting for these requests.
 */
package com.jaldanor.inspect_simple.Scan;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldanor.inspect.R;
import com.jaldanor.inspect_simple.Adapter.AdapterTakeScenePhoto;
import com.jaldanor.inspect_simple.Utils.Diary;
import com.jaldanor.inspect.Util.OkManager;
import com.jaldanor.inspect.Util.SharedPreferencesHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TakeScenePhoto extends Activity {

	Button take_photo;
	TextView next;
	GridView gridphoto;
	ImageView back;
	AlertDialog dialog;
	TextView deny;
	TextView sure;
	String fileDir;
	/**
	 * Every capture overwrites this file, so onActivityResult copies it to its own name before the
	 * next capture.
	 */
	File photo = new File(Environment.getExternalStorageDirectory(), "camera.jpg");// where the camera saves the picture it takes
	AdapterTakeScenePhoto mAdapter;
	private SharedPreferencesHelper sharedPreferencesHelper;
	EditText recorddesc;
	private String urldescpost = "https://api.example/Ctlapi/editexecrecord";
	private String urledit = "https://api.example/Ctlapi/editxjphoto";
	/**
	 * Counts successful captures; it is only ever incremented.
	 */
	int taketimes = 0;
	String maxphoto = null;
	/**
	 * Paths in capture order; both the grid and the upload loop read this list.
	 */
	List<String> imgpaths = new ArrayList<String>();
	ArrayList<String> photodesc = new ArrayList<>();
	private String urlexecrecordbyid = "https://api.example/Ctlapi/getexecrecordbyid";
	private String urlsubpnt = "https://api.example/Ctlapi/getsubpntbyid";
	String getpnturl = "https://api.example/Ctlapi/getpointbyid";
	JSONArray ja;
	String recordid = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.takescenephoto);
		initView();
		gridphoto.setVisibility(View.VISIBLE);
		take_photo.setVisibility(View.VISIBLE);
		sharedPreferencesHelper = new SharedPreferencesHelper(this, "dzh");
		mAdapter = new AdapterTakeScenePhoto(TakeScenePhoto.this);
		gridphoto.setAdapter(mAdapter);
		String result = getIntent().getStringExtra("result");
		Diary.Out("result="+result);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		next.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Any exception from getRecord, for example while parsing the "result" extra, is
				// swallowed so the screen still closes.
				try {
					getRecord();
				} catch (Exception e) {
				}
				finish();
			}
		});
		take_photo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// With EXTRA_OUTPUT the camera writes the full picture to photo, and
				// onActivityResult reads that file rather than the returned Intent.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
				startActivityForResult(intent, 1);
			}
		});
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.btn_back);
		next = (TextView) findViewById(R.id.next);
		take_photo = (Button) findViewById(R.id.new_photo);
		gridphoto = (GridView) findViewById(R.id.gridview);
		recorddesc = (EditText) findViewById(R.id.desc);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled captures add nothing.
		if (resultCode == RESULT_OK) {
			// Without mounted external storage the capture is dropped and only a toast is shown.
			if (Environment.getExternalStorageState()
					.equals(Environment.MEDIA_MOUNTED)) {
				// The pattern gives 14 digits, to which "scenephoto.jpg" is appended to form the
				// file name.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
				Date date = new Date(System.currentTimeMillis());
				String filename = sdf.format(date).replace(" ", "")
						+ "scenephoto.jpg";
				// The camera has saved the whole picture at photo.
				Bitmap bitmap = BitmapFactory.decodeFile(photo.getPath());
				File folder = new File(
						Environment.getExternalStorageDirectory()
								.getAbsolutePath() + "/");
				folder.mkdirs();
				String filesanme = Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/" + filename;
				taketimes++;
				fileDir = filesanme;
				FileOutputStream out = null;
				try {
					out = new FileOutputStream(filesanme);
					// Re-encodes at quality 100, so the saved copy is a fresh JPEG and not a byte
					// copy of camera.jpg.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				} finally {
					try {
						if (out != null) {
							out.flush();
							out.close();
						}
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
				// Added after the stream is closed. The adapter receives the same list instance on
				// each capture.
				imgpaths.add(fileDir);
				mAdapter.setPhotopaths(imgpaths);
			} else {
				Toast.makeText(getApplicationContext(), "没有可识别的SD卡", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	// 截取 strStart 首次出现之后到 strEnd 最后出现之前的内容
	public String splitData(String str, String strStart, String strEnd) {
		// The +1 skips exactly one character, so strStart should be one character long. For "x:42
		// abcdef" with ":" and " " it returns "42". A missing strEnd gives lastIndexOf -1 and
		// throws StringIndexOutOfBoundsException.
		return str.substring(str.indexOf(strStart) + 1,
				str.lastIndexOf(strEnd));
	}

	private void getRecord() {
		String result = getIntent().getStringExtra("result");
		final String pntid = splitData(result, ":", " ");
		// Takes the last six characters, so "x:42 abcdef" gives "abcdef"; a string shorter than
		// six throws.
		String lineid = result.substring(result.length() - 6);
		final String URL = urlexecrecordbyid + "?" + "uid="
				+ sharedPreferencesHelper.getSharedPreference("uid", "") + "&"
				+ "sign="
				+ sharedPreferencesHelper.getSharedPreference("sign", "")
						.toString() + "&" + "pntid=" + pntid;
		Diary.Out("URL=" + urlexecrecordbyid);
		OkManager.getInstance().asyncJsonObjectByUrl(URL,
				new OkManager.Fun4() {

					@Override
					public void onResponse(JSONObject jsonObject) {
						Diary.Out("获取巡检记录=" + jsonObject);
						try {
							ja = jsonObject.getJSONArray("data");
							// Only the first record is used. An empty array throws JSONException,
							// postdata never runs, and nothing is uploaded.
							recordid = ja.getJSONObject(0).getString("id");
							Diary.Out("recordid=" + recordid);
							postdata(recordid);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

	}

	private void postdata(final String recordid) {
		String result = getIntent().getStringExtra("result");
		final String pntid = splitData(result, ":", " ");
		final String lineid = result.substring(result.length() - 6);
		final String URL = urldescpost + "?" + "uid="
				+ sharedPreferencesHelper.getSharedPreference("uid", "") + "&"
				+ "sign="
				+ sharedPreferencesHelper.getSharedPreference("sign", "")
						.toString() + "&" + "recordid=" + recordid + "&"
				+ "lineid=" + lineid + "&" + "pntid=" + pntid + "&"
				+ "execret=" + "&" + "execdesc=" + Uri.encode(recorddesc.getText().toString());

		OkManager.getInstance().asyncJsonObjectByUrl(URL,
				new OkManager.Fun4() {
					@Override
					public void onResponse(JSONObject jsonObject) {

						Diary.Out("编辑巡检记录信息=" + urldescpost);
						Diary.Out("添加&编辑巡检记录信息=" + jsonObject);

						// The uploads start only after the description request has answered, and
						// they run off the callback's thread.
						new Thread() {
							@Override
							public void run() {
								// postData is called once per captured path, in capture order,
								// each call with the same uid, sign, recordid and pntid.
								for (int i = 0; i < imgpaths.size(); i++) {
									File f = new File(imgpaths.get(i));
									// Only the first slot is filled, with "recordphoto"; the other
									// slots stay null.
									String[] data = new String[1000];
									data[0] = "recordphoto";
									HashMap<String, String> params = new HashMap<String, String>();
									params.put("uid",
											sharedPreferencesHelper
													.getSharedPreference("uid",
															"").toString());
									params.put("sign",
											sharedPreferencesHelper
													.getSharedPreference(
															"sign", "")
													.toString());
									params.put("recordid", recordid);
									params.put("pntid", pntid);
									OkManager.getInstance().postData(urledit,
											params, data, f);
								}
							}
						}.start();
					}

				});

	}
}
