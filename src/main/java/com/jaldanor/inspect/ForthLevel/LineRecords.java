/*
 * Shows the execution records of one patrol line for one date in a list, and saves a returned
 * camera bitmap to external storage. onCreate binds the views and sets up an AdapterRecordCheck.
 * It then fires two independent requests: idequal stores the line's point array in the static
 * jaid, and the record request hands its "data" array to the adapter and resizes the list. Both
 * requests build their URLs from the uid and sign stored in preferences plus intent extras.
 * onActivityResult writes any returned "data" bitmap to a fixed file name.
 */
package com.jaldanor.inspect.ForthLevel;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jaldanor.inspect.Adapter.AdapterRecordCheck;
import com.jaldanor.inspect.Adapter.Adapterlinerecord;
import com.jaldanor.inspect.R;
import com.jaldanor.inspect.Util.Diary;
import com.jaldanor.inspect.Util.ListAdapterUtil;
import com.jaldanor.inspect.Util.OkManager;
import com.jaldanor.inspect.Util.SharedPreferencesHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LineRecords extends Activity{
    private ImageView back,scene_take,fix_take,locale_photo,img_fixed_photo;
    private TextView save;
    private EditText linename,editPoint,execret,execdesc,edit_responsible_person,recordname;
    private ListPopupWindow listPopupWindow,listPopupWindow1;
    List<String> list_name;
    String URL;
    private RelativeLayout  relay;
    /**
     * Static, so every instance shares it. Each onCreate replaces it with a fresh helper for the
     * "dzh" preferences.
     */
    private static SharedPreferencesHelper sharedPreferencesHelper;
    AdapterRecordCheck nAdapter;
    private ScrollView scrollView;
    private static Adapterlinerecord mAdapter;
    ListAdapterUtil mUtil;
    String[][] line_data = new String[1000][2];
    String[][] pnt_data = new String[1000][2];

    ListView listpntrecord;

    private static String urlid = "https://api.patrol.example/Ctlapi/getpointbyid";
    /**
     * Public and static, so other classes can read the point array. Whichever idequal response
     * arrives last sets its value.
     */
    public static JSONArray jaid;
    private static JSONObject m_jo;
    private String url="https://api.patrol.example/Ctlapi/editexecrecord";
    private String url0="https://api.patrol.example/Ctlapi/getlinebyid";
    private String urlpoint="https://api.patrol.example/Ctlapi/getpointbyid";
    private int selectedid = -1;
    private int pnt_id = -1;
    String[][] man_listData=new String[1000][2];//负责人列表数组
    private String urlman="https://api.patrol.example/Userapi/getuserlistbydpid";
    private int man_id = -1;
    private String urlGet="https://api.patrol.example/Ctlapi/getexecrecordbyid";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题栏
        setContentView(R.layout.linerecords);
        initView();
        // Must be created before idequal and the URL built below, because both read uid and sign
        // through it.
        sharedPreferencesHelper = new SharedPreferencesHelper(this, "dzh");
        // The adapter is attached to the list right away and stays empty until the record response
        // calls Setrecorddata.
        nAdapter = new AdapterRecordCheck(this);
        idequal();
        listpntrecord.setAdapter(nAdapter);
        //初始化Adapter并设置给ListView

      //获取巡检点记录记录记录接口

        String tag=getIntent().getStringExtra("Tag");
        String id=getIntent().getStringExtra("id");
        String line_id=getIntent().getStringExtra("line_id");
        String op_date=getIntent().getStringExtra("op_date");

        // This local URL hides the field of the same name, and the callback captures and logs this
        // local. line_id and op_date are concatenated without encoding, so a missing extra becomes
        // the text "null".
        String URL=  urlGet  + "?uid=" + sharedPreferencesHelper.getSharedPreference("uid", "") + "&sign=" + sharedPreferencesHelper.getSharedPreference("sign", "").toString()+"&lineid="+line_id+"&optime="+op_date;
        OkManager.getInstance().asyncJsonObjectByUrl(URL,new OkManager.Fun4() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Diary.Out("获取线-recordURL=" + URL);
                Diary.Out("获取线-record=" + jsonObject);
                try {
                    // The broad catch also covers a missing "data" key. In that case the list
                    // keeps whatever the adapter already held.
                    JSONArray ja = jsonObject.getJSONArray("data");
                    //填充数据
                    nAdapter.Setrecorddata(ja);
                    mUtil = new ListAdapterUtil();
                    // Runs only after the adapter has its rows, so the height it sets works from
                    // the filled list.
                    mUtil.setListViewHeightBasedOnChildren(listpntrecord);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LineRecords.this.finish();
            }
        });

    }

    private void initView(){
        back= (ImageView) findViewById(R.id.back);
        img_fixed_photo= (ImageView) findViewById(R.id.img_fixed_photo);
        save= (TextView) findViewById(R.id.save);
        linename= (EditText) findViewById(R.id.edit_inspectionroute);
        editPoint = (EditText) findViewById(R.id.edit_point);
        execret= (EditText) findViewById(R.id.edit_inspection_remarks);
        execdesc= (EditText) findViewById(R.id.edit_remarks);
        locale_photo= (ImageView) findViewById(R.id.locale_photo);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        fix_take = (ImageView) findViewById(R.id.img_fixed_photo);
        scene_take=(ImageView) findViewById(R.id.locale_photo);
        relay = (RelativeLayout) findViewById(R.id.relay6);
        edit_responsible_person= (EditText) findViewById(R.id.edit_responsible_person);
        listpntrecord= (ListView) findViewById(R.id.listpntrecord);
    }
//  获取巡检点id接口
    public void idequal(){
    // Reads "line_id" from the intent again, the same extra the record request uses in onCreate.
    String line_id=getIntent().getStringExtra("line_id");
    String URL=urlid+"?uid="+sharedPreferencesHelper.getSharedPreference("uid","")+"&sign="+ sharedPreferencesHelper.getSharedPreference("sign", "").toString()+ "&lineid="+line_id;
    OkManager.getInstance().asyncJsonObjectByUrl(URL, new OkManager.Fun4() {
        @Override
        public void onResponse(JSONObject jsonObject) {
//                                返回的id个数
            try {
                // Replaces the shared array with this response's points. If "data" is missing, the
                // exception leaves the previous array in place.
                jaid = jsonObject.getJSONArray("data");


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    });

}
    /*设置图片路径，将图片转换保存*/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK is handled; a cancelled or failed result leaves everything unchanged.
        if (resultCode == RESULT_OK) {
            String state = Environment.getExternalStorageState();
            // Writing happens only when external storage is mounted. Otherwise a message is
            // printed and the bitmap is dropped.
            if (state.equals(Environment.MEDIA_MOUNTED)) {
                /*name:图片的名字
                myBitmap:bitmap 对象
                 */
                File file = null;
                String name = "photo.jpg";
                Bitmap myBitmap = null;
//                处理图片的方式
                myBitmap = (Bitmap) data.getExtras().get("data");

                // Makes sure the external storage root exists. mkdirs just returns false when the
                // directory is already there.
                file = new File(Environment
                        .getExternalStorageDirectory().getAbsolutePath()
                        + "/");
                file.mkdirs();
                // The name is always "photo.jpg" in the storage root, so each saved photo
                // overwrites the previous one.
                String fileName = Environment
                        .getExternalStorageDirectory().getAbsolutePath()
                        + "/" + name;
//                存放
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(fileName);
                    // A quality of 100 is the highest JPEG setting, so the bitmap is compressed as
                    // little as possible.
                    myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    // fos stays null when opening the file failed, so there is nothing to flush or
                    // close in that case.
                    if (fos != null) {
                        try {
                            fos.flush();
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

            } else {
                System.out.println(" ------------- sd card is not avaiable ---------------");
            }
        }

    }


}
