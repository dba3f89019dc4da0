/*
 * Shows the photos recorded for one fixed point of an inspection record in a grid, and lets the
 * user take a new photo or open one full size. getFixpntdata loads the photo list for the record,
 * point and fixed-point ids from the launching intent into jb and the adapter, and runs again
 * shortly after Take_photo returns. Grid clicks rebuild local file paths from jb, skipping rows
 * whose record_photo is "null", and open ShowPhoto with the chosen one. When statefix is "0" a
 * finish button appears that broadcasts to close earlier screens and then closes this one.
 */
package com.jaldanor.inspect.FifthLevel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldanor.inspect.Adapter.Adapter_RecordPhoto;
import com.jaldanor.inspect.R;
import com.jaldanor.inspect.Util.Diary;
import com.jaldanor.inspect.Util.OkManager;
import com.jaldanor.inspect.Util.SharedPreferencesHelper;
import com.jaldanor.inspect_simple.Scan.ShowPhoto;
import com.jaldanor.inspect_simple.Scan.Take_photo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Record_photo extends Activity {
    Button new_photo;
    GridView list_photo;
    Adapter_RecordPhoto adapter_RecordPhoto;
    String fileDir;
    private SharedPreferencesHelper sharedPreferencesHelper;
    ImageView back;
    TextView fin;
    /**
     * getFixpntdata appends uid, sign, recordid, pntid and stphotoid to this endpoint.
     */
    String urlgetphoto = "https://app-api.example/Ctlapi/getstaticphotobyid";
    private String urledit = "https://app-api.example/Ctlapi/editstaticphoto";
    /**
     * Rebuilt on every grid click; paths and imagedescs stay index-aligned because entries are
     * added to both together.
     */
    List<String> paths = new ArrayList<String>();
    List<String> imagedescs = new ArrayList<String>();
    /**
     * Latest "data" array from the server, read by grid clicks.
     */
    JSONArray jb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.record_photo);
        bindView();
        sharedPreferencesHelper = new SharedPreferencesHelper(
                Record_photo.this, "dzh");
        getFixpntdata();
        // Constant-first equals means a missing extra just hides the button.
        if ("0".equals(getIntent().getStringExtra("statefix"))) {
            fin.setVisibility(View.VISIBLE);
        } else {
            fin.setVisibility(View.GONE);
        }
        adapter_RecordPhoto = new Adapter_RecordPhoto(this);
        list_photo.setAdapter(adapter_RecordPhoto);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Record_photo.this.finish();
            }
        });
        fin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "finishReActivity" is the action Records_Deal_Fixed_Pnt registers its receiver
                // for, so that screen closes as well.
                Intent intent = new Intent("finishReActivity");
                sendBroadcast(intent);
                Intent intent1 = new Intent("finishTaActivity");
                sendBroadcast(intent1);
                finish();
            }
        });

        new_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes on the same three ids this screen was opened with; request code 1 makes
                // onActivityResult reload the list.
                Intent intent = new Intent(
                        Record_photo.this, Take_photo.class);
                intent.putExtra("recordid", getIntent().getStringExtra("recordid"));
                intent.putExtra("pnt_id", getIntent().getStringExtra("pnt_id"));
                intent.putExtra("stpntid", getIntent().getStringExtra("stpntid"));
                startActivityForResult(intent, 1);
            }
        });
        list_photo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Local copies are expected under Ainspect on external storage with the server's
                // relative path. Example: record_photo "a/b.jpg" gives
                // <external>/Ainspect/a/b.jpg.
                String filename = Environment.getExternalStorageDirectory()
                        .getAbsolutePath() + "/Ainspect/";
                paths.clear();
                imagedescs.clear();
                try {
                    for (int i = 0; i < jb.length(); i++) {
                        String photouri, photodesc, path, name;
                        photouri = jb.getJSONObject(i).getString("record_photo");
                        photodesc = jb.getJSONObject(i).getString("record_info");
                            // org.json returns the string "null" from getString for a JSON null,
                            // so rows without a photo are skipped here.
                            if (!photouri.equals("null")) {
                                name = "https://app-api.example:8093/" + photouri;
                                path = filename + photouri;
                                paths.add(path);
                                imagedescs.add(photodesc);
                            }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent(Record_photo.this, ShowPhoto.class);
                // position is a grid index; the grid's cells leave out the same rows without a
                // photo, so it indexes paths too.
                intent.putExtra("photopath", paths.get(position));
                intent.putExtra("photodesc", imagedescs.get(position));
                startActivity(intent);

            }
        });
    }
    private void bindView() {
        new_photo = (Button) findViewById(R.id.new_photo);
        list_photo = (GridView) findViewById(R.id.gridview);
        back = (ImageView) findViewById(R.id.back);
        fin = (TextView) findViewById(R.id.next);
    }

    private void getFixpntdata() {
        final String recordid = getIntent().getStringExtra("recordid");
        String stpntid = getIntent().getStringExtra("stpntid");
        final String URL = urlgetphoto + "?" + "uid=" + sharedPreferencesHelper.getSharedPreference("uid", "") + "&"
                + "sign=" + sharedPreferencesHelper.getSharedPreference("sign", "").toString() + "&"
                + "recordid=" + recordid
                + "&" + "pntid=" + getIntent().getStringExtra("pnt_id") + "&" + "stphotoid=" + stpntid;
        // On success jb and the adapter both get the new array; a response without "data" leaves
        // jb at its earlier value.
        OkManager.getInstance().asyncJsonObjectByUrl(URL, new OkManager.Fun4() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Diary.Out("获取巡检记录固定点urtl=" + urlgetphoto);
                Diary.Out("获取巡检记录固定点=" + jsonObject);
                try {
                    jb = jsonObject.getJSONArray("data");
                    adapter_RecordPhoto.setRecordPhoto(jb);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so the list reloads even when Take_photo was cancelled.
        switch (requestCode) {
            case 1:
                // The no-argument Handler posts to the current thread's looper, here the main
                // thread, so the reload starts 200 ms later on the UI thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getFixpntdata();
                    }
                }, 200);
                break;
        }
    }
}
