/*
 * Shows one inspection record for a line and lets the user edit its description and save it.
 * onCreate fetches the record by line_id and op_date and takes pnt_id from its first data row. It
 * then issues two more requests: one for the point name and one for the line description shown in
 * execret. idequal separately loads the line's points into the static jaid and sizes the static
 * adapter. The photo icons open Records_Deal_Fixed_Pnt and Scene_Photo with the record id, save
 * posts the ids and the encoded description and closes only when ret is 000000, and every request
 * takes uid and sign from the "dzh" preferences.
 */
package com.jaldanor.inspect.ForthLevel;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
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
import android.widget.Toast;

import com.jaldanor.inspect.Adapter.Adapterlinerecord;
import com.jaldanor.inspect.FifthLevel.Records_Deal_Fixed_Pnt;
import com.jaldanor.inspect.FifthLevel.Scene_Photo;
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

/**
 * 巡检签到
 */
public class Inspection_Check_In extends Activity {

    /**
     * Public and static, so it outlives this instance and is replaced by each idequal response.
     */
    public static JSONArray jaid;
    private static JSONObject m_jo;
    private ImageView img_fixed_photo,fix_take,locale_photo,scene_take;
    private EditText linename, editPoint,execret,execdesc,edit_responsible_person;
    private ListView line_pnt;
    ListAdapterUtil mUtil;
    private TextView save;
    String URL;
    private ScrollView scrollView;
    List<String> list_name;
    private static String urlid = "https://api.patrol-service.example/Ctlapi/getpointbyid";
    private EditText recordname;
    private ImageView back;
    private static SharedPreferencesHelper sharedPreferencesHelper;
    private String urlman = "https://api.patrol-service.example/Userapi/getuserlistbydpid";
    private String url = "https://api.patrol-service.example/Ctlapi/editexecrecord";
    private String urlGet = "https://api.patrol-service.example/Ctlapi/getexecrecordbyid";
    /**
     * Static and recreated in each onCreate before idequal runs, because idequal's callback sizes
     * it.
     */
    private static Adapterlinerecord mAdapter;
    private RelativeLayout relay;
    String[][]line_data = new String[1000][2];
    String[][]pnt_data = new String[1000][2];
    private String urlline = "https://api.patrol-service.example/Ctlapi/getlinebyid";
    private String urlpoint = "https://api.patrol-service.example/Ctlapi/getpointbyid";
    private int selectedid = -1;
    private ListPopupWindow listPopupWindow1;
    /**
     * Stays -1 until the record response arrives, so a photo tap or save before then passes -1.
     */
    private int pnt_id=-1;
    private ListPopupWindow listPopupWindow;
    String[][]man_listData = new String[1000][2];
    private int man_id = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.inspection_check_in);
        bindView();
        sharedPreferencesHelper = new SharedPreferencesHelper(this,"dzh");
        mAdapter = new Adapterlinerecord(Inspection_Check_In.this);
        // Called after mAdapter is assigned, because its callback calls mAdapter.setCount.
        idequal();
        line_pnt.setAdapter(mAdapter);
        final String getTag = getIntent().getStringExtra("Tag");
        final String id = getIntent().getStringExtra("id");
        final String line_id = getIntent().getStringExtra("line_id");
        final String op_date = getIntent().getStringExtra("op_date");
        // The record is looked up by line and date rather than by the id extra, and op_date is
        // appended without encoding.
        final String URL = urlGet+"?uid="+sharedPreferencesHelper.getSharedPreference("uid","")+
                "&sign="+sharedPreferencesHelper.getSharedPreference("sign","").toString()+"&lineid="+line_id+"&optime="+op_date;
        OkManager.getInstance().asyncJsonObjectByUrl(URL, new OkManager.Fun4() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Diary.Out("获取线-recordURL="+urlGet);
                Diary.Out("获取线-record="+jsonObject);
                try {
                    // Only the first data row is used; an empty array throws and is caught below,
                    // leaving the fields blank and pnt_id at -1.
                    String pntid = jsonObject.getJSONArray("data").getJSONObject(0).getString("pnt_id");
                    pnt_id = Integer.parseInt(pntid);
                    String URLgetpntname = urlid+"?uid="+sharedPreferencesHelper.getSharedPreference("uid","")+
                            "&sign="+sharedPreferencesHelper.getSharedPreference("sign","").toString()+"&pntid="+pntid;
                    Diary.Out("getpntURL="+urlid);
                    // Nested so the point request starts only once pntid is known; this callback's
                    // jsonObject shadows the record response.
                    OkManager.getInstance().asyncJsonObjectByUrl(URLgetpntname, new OkManager.Fun4() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            try {
                                String pntname = jsonObject.getJSONArray("data").getJSONObject(0).getString("pnt_name");
                                Diary.Out("pntname="+pntname);
                                editPoint.setText(pntname);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    linename.setText(getIntent().getStringExtra("line_name"));
                    edit_responsible_person.setText(jsonObject.getJSONArray("data").getJSONObject(0).getString("nick_name"));
                    jsonObject.getJSONArray("data").getJSONObject(0).getString("exec_ret").equals("null");
                    // A JSON null comes back from getString as the text "null", so that value is
                    // not shown.
                    if (!jsonObject.getJSONArray("data").getJSONObject(0).getString("exec_desc").equals("null")){
                        execdesc.setText(jsonObject.getJSONArray("data").getJSONObject(0).getString("exec_desc"));
                    }
                    // Requests the line description; its result fills execret, the remarks field,
                    // independently of the point-name request.
                    String URL = urlline+"?uid="+sharedPreferencesHelper.getSharedPreference("uid","")+
                            "&sign="+sharedPreferencesHelper.getSharedPreference("sign","").toString()+"&lineid="+line_id;
                    OkManager.getInstance().asyncJsonObjectByUrl(URL, new OkManager.Fun4() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            try {
                                execret.setText(jsonObject.getJSONArray("data").getJSONObject(0).getString("line_desc"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        img_fixed_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Inspection_Check_In.this, Records_Deal_Fixed_Pnt.class);
                // Turns pnt_id into text, e.g. "-1" if the record has not loaded yet.
                String pntid = ""+pnt_id;
                intent.putExtra("pnt_id",pntid);
                intent.putExtra("recordid",id);

                startActivity(intent);
            }
        });

        locale_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Inspection_Check_In.this, Scene_Photo.class);
                intent.putExtra("recordid",id);
                startActivity(intent);
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Inspection_Check_In.this.finish();
            }
        });

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the description is URL-encoded; execret is sent empty, and the other
                // parameters come from the intent extras and pnt_id.
                getData(url + "?uid=" + sharedPreferencesHelper.getSharedPreference("uid", "") + "&sign=" + sharedPreferencesHelper.getSharedPreference("sign", "").toString()
                        + "&recordid=" + id + "&lineid=" + line_id + "&pntid=" + pnt_id + "&execret=" + "&execdesc=" + Uri.encode(execdesc.getText().toString()));
            }
        });
    }

    /**
     * Sends the save request; success closes the screen, while any other ret, including a missing
     * one, shows a toast.
     */
    private void getData(String url) {
        OkManager.getInstance().asyncJsonObjectByUrl(url, new OkManager.Fun4() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Diary.Out("添加&编辑巡检记录信息="+jsonObject);
                if (jsonObject.optString("ret").equals("000000")) {
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), "保存失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The image is saved only for a successful result with mounted external storage; otherwise
        // the result is dropped.
        if (resultCode == RESULT_OK) {
            if (!Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                System.out.println(" ------------- sd card is not avaiable ---------------");
                return;
            }
            String filename = "photo.jpg";
            // The bitmap from the data extra is written as a JPEG at quality 100 to photo.jpg at
            // the storage root, replacing any earlier file of that name.
            Bitmap bitmap = (Bitmap) data.getExtras().get("data"); // 将调用照相机返回的图片转换为位图
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/");
            file.mkdirs();
            String fileName =Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + filename;
            FileOutputStream b = null;
            try {
                b = new FileOutputStream(fileName);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, b);// 把数据写入文件
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }finally {
                if (b != null) {
                    try {
                        b.flush();
                        b.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }


        }
    }

    private void bindView() {
        back = (ImageView) findViewById(R.id.back);
        img_fixed_photo = (ImageView) findViewById(R.id.img_fixed_photo);
        save = (TextView) findViewById(R.id.save);
        linename = (EditText) findViewById(R.id.edit_inspectionroute);
        editPoint = (EditText) findViewById(R.id.edit_point);
        execret = (EditText) findViewById(R.id.edit_inspection_remarks);
        execdesc = (EditText) findViewById(R.id.edit_remarks);
        locale_photo = (ImageView) findViewById(R.id.locale_photo);
        line_pnt = (ListView) findViewById(R.id.lv);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        // fix_take and scene_take refer to the same views as img_fixed_photo and locale_photo.
        fix_take = (ImageView) findViewById(R.id.img_fixed_photo);
        scene_take = (ImageView) findViewById(R.id.locale_photo);
        relay = (RelativeLayout) findViewById(R.id.relay6);
        edit_responsible_person = (EditText)findViewById(R.id.edit_responsible_person);
    }

    /**
     * Fetches the points for lineid from the getpointbyid endpoint and sets the list count; a
     * parse error leaves the previous jaid and count unchanged.
     */
    public void idequal(){
        String line_id = getIntent().getStringExtra("line_id");
        String URL = urlid+"?uid="+sharedPreferencesHelper.getSharedPreference("uid","")+
                "&sign="+sharedPreferencesHelper.getSharedPreference("sign","").toString()+"&lineid="+line_id;
        OkManager.getInstance().asyncJsonObjectByUrl(URL, new OkManager.Fun4() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    jaid = jsonObject.getJSONArray("data");
                    mAdapter.setCount(jaid.length());//点击列表显示巡检点
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
