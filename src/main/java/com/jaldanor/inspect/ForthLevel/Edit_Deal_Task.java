/*
 * Provides the screen for adding or editing a task with a title, content, feedback, reminder date,
 * requester, executor, done switch and optional photo. Intent extras set the mode: the tag extra
 * picks add or edit, edit mode prefills the fields and downloads the stored photo, and puborget
 * "0" locks the feedback field, photo capture and switch. Three requests to the same person-list
 * endpoint write the shared man_listData table row by row. Two of them resolve requester and
 * executor names from ids, and getManid builds the picker popup whose clicks read that table.
 * Publishing reads the views on a worker thread and sends them to the edit endpoint, either as a
 * query string or through OkManager.postData with the photo path that onActivityResult stores in
 * fileDir.
 */
package com.jaldanor.inspect.ForthLevel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldanor.inspect_simple.Scan.ShowPhoto;
import com.jaldanor.inspect.R;
import com.jaldanor.inspect.ThirdLevel.Deal_Task;
import com.jaldanor.inspect.Util.Diary;
import com.jaldanor.inspect.Util.HttpFunction;
import com.jaldanor.inspect.Util.ImageLoad;
import com.jaldanor.inspect.Util.OkManager;
import com.jaldanor.inspect.Util.OkManager.Fun4;
import com.jaldanor.inspect.Util.SharedPreferencesHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Edit_Deal_Task extends Activity {
    /**
     * Endpoint used for both adding and editing. Inside the publish listener, url resolves to this
     * field, because the local url declared in the edit branch is out of scope there.
     */
    private String url = new String(
            "https://api.taskserver.example/Cusapi/edittmptask");
    /**
     * Person-list endpoint. Every request built from it appends uid, sign and departid=1, so all
     * three lookups ask for the same list.
     */
    private String urlman = new String(
            "https://api.taskserver.example/Userapi/getuserlistbydpid");
    private SharedPreferencesHelper sharedPreferencesHelper;
    // 第0列为员工id，第1列为员工姓名
    String[][] man_listData = new String[1000][2];
    private ImageView back;
    private EditText edit_do_person;
    private TextView publish;
    private ListPopupWindow listPopupWindowMan;
    private EditText taskname, taskvalue, taskfeedback, execuid, tasktime,
            ask_id;
    /**
     * Executor id. It stays -1 until a reply row matches exec_uid or a person is picked in the
     * popup, and in that case it is sent as "-1".
     */
    private int man_id = -1;
    /**
     * Requester id. It is set only when the first person-list reply contains getman_id, and is
     * sent as "-1" otherwise.
     */
    private int askman_id = -1;
    private CheckedTextView wiperSwitch1;
    private ImageView img_take_photo;
    public final int TYPE_TAKE_PHOTO = 1;
    public final int CODE_TAKE_PHOTO = TYPE_TAKE_PHOTO;
    /**
     * fileDir stays null until onActivityResult stores a captured photo's path there. The add
     * branch uses that null to choose a plain query-string request over postData.
     */
    String fileDir, fileName, str;
    File file;
    /**
     * Each capture overwrites this fixed file, and onActivityResult copies it to a timestamped
     * name.
     */
    File photo = new File(Environment.getExternalStorageDirectory(), "camera.jpg");// where the camera saves the picture it takes
    ImageView record_photo;
    String getman_id = null;
    /**
     * Written by the photo download thread and read by handler case 1 after that thread sends
     * message 1.
     */
    Bitmap bitmap = null;

    @SuppressLint("HandlerLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.edit_deal_task);

        bindView();

        sharedPreferencesHelper = new SharedPreferencesHelper(
                Edit_Deal_Task.this, "dzh");

        // The puborget and tag extras must be present, because both are compared with equals
        // directly and a missing extra is null.
        final String puborget = getIntent().getStringExtra("puborget");

        // Read-only mode. The same "0" value later turns the photo and switch taps into no-ops
        // apart from setFocusable(false).
        if (puborget.equals("0")) {
            taskfeedback.setFocusable(false);
        }

        final String id = sharedPreferencesHelper
                .getSharedPreference("uid", "").toString();

        // 取出是否传来了接收人
        String pub_uid = getIntent().getStringExtra("pub_uid");
        // Without a pub_uid extra, the requester defaults to the logged-in uid from preferences.
        if (pub_uid != null) {
            getman_id = pub_uid;
        } else {
            getman_id = id;
        }

        String URLman = urlman + "?uid=" + id + "&sign="
                + sharedPreferencesHelper.getSharedPreference("sign", "")
                        .toString() + "&departid=" + "1";

        // First lookup, for the requester. It runs alongside the other two lookups and writes the
        // same rows with the same list data.
        OkManager.getInstance().asyncJsonObjectByUrl(URLman, new Fun4() {

            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    JSONArray getmandata = jsonObject.getJSONArray("data");
                    for (int i = 0; i < getmandata.length(); i++) {
                        JSONObject json_obj = (JSONObject) getmandata.get(i);
                        String man_name = json_obj.getString("nick_name");
                        man_listData[i][0] = json_obj.getString("id");
                        man_listData[i][1] = json_obj.getString("nick_name");
                        // Ids are compared as strings. The matching row supplies both the
                        // displayed name and the numeric requester id.
                        if (man_listData[i][0].toString().equals(getman_id)) {

                            ask_id.setText(man_listData[i][1]);

                            askman_id = Integer.parseInt(man_listData[i][0]);

                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // 设置Switch的状态
        final String gettag = getIntent().getStringExtra("tag");
        // Add mode starts as not done. The tag, not the checked state, is what gets sent as
        // isdone: unchecked pairs with "1" and checked with "0".
        if (gettag.equals(Deal_Task.AddTag)) {
            wiperSwitch1.setChecked(false);
            wiperSwitch1.setTag("1");
        }

        if (gettag.equals(Deal_Task.EditTag)) {
            // This local fileDir shadows the field and names the download folder. The field keeps
            // meaning "captured photo path", so the publish logic is not affected.
            final String fileDir = Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + "/Ainspect/";
            Diary.Out("fileDir=" + fileDir);
            File file = new File(fileDir);
            if (!file.exists()) {
                file.mkdirs();
            }
            // Remote location of the stored photo, made from the host and the photo extra. It
            // shadows the endpoint field only inside this block.
            final String url = "https://api.taskserver.example:8093/"
                    + getIntent().getStringExtra("photo");
            Diary.Out("url=" + url);

            // The download runs only if the photo name resolves inside the download folder. A null
            // name, or a name such as "../x.jpg", skips it and no preview is shown.
            if (isWithinDir(fileDir, getIntent().getStringExtra("photo"))) {
                // The file fetch and decode run on a worker thread. Message 1 then hands the
                // decoded bitmap to the handler so the preview is set on the main thread.
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        ImageLoad imageload = new ImageLoad();
                        imageload.setPic(fileDir, url, getIntent()
                                .getStringExtra("photo"));
                        bitmap = BitmapFactory.decodeFile(fileDir
                                + getIntent().getStringExtra("photo"));
                        Diary.Out("bitmap=" + bitmap);
                        handler.sendEmptyMessage(1);
                    }
                }.start();
            }

            /**
             * 设置处理人的默认输入框
             */
            final String exec_id = getIntent().getStringExtra("exec_uid");
            // Second lookup, for the executor. It fetches the same list and matches rows against
            // exec_uid to fill edit_do_person and man_id.
            String URL = urlman + "?uid="
                    + sharedPreferencesHelper.getSharedPreference("uid", "")
                    + "&sign="
                    + sharedPreferencesHelper.getSharedPreference("sign", "")
                            .toString() + "&departid=" + "1";
            OkManager.getInstance().asyncJsonObjectByUrl(URL, new Fun4() {

                @Override
                public void onResponse(JSONObject jsonObject) {
                    try {
                        JSONArray getexecdata = jsonObject.getJSONArray("data");
                        for (int i = 0; i < getexecdata.length(); i++) {
                            JSONObject json_obj = (JSONObject) getexecdata
                                    .get(i);
                            man_listData[i][0] = json_obj.getString("id");
                            man_listData[i][1] = json_obj
                                    .getString("nick_name");
                            if (man_listData[i][0].toString().equals(exec_id)) {

                                edit_do_person.setText(man_listData[i][1]
                                        .toString());

                                man_id = Integer
                                        .parseInt(man_listData[i][0].toString());

                            }

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            /**
             * 设置其他输入框的默认输入
             */

            taskname.setText(getIntent().getStringExtra("task_title"));
            // A literal "null" text in exec_time is shown as an empty field rather than the word
            // null.
            if (getIntent().getStringExtra("exec_time").equals("null")) {
                tasktime.setText("");
            } else {
                tasktime.setText(getIntent().getStringExtra("exec_time"));
            }

            taskvalue.setText(getIntent().getStringExtra("task_value"));
            taskfeedback.setText(getIntent().getStringExtra("task_desc"));

            // isdone "0" checks the switch with tag "0", and "1" unchecks it with tag "1". Any
            // other value leaves the switch and tag as they were.
            String isdone = getIntent().getStringExtra("isdone");
            if (isdone.equals("0")) {
                wiperSwitch1.setTag("0");
                wiperSwitch1.setChecked(true);
            } else if (isdone.equals("1")) {
                wiperSwitch1.setTag("1");
                wiperSwitch1.setChecked(false);
            }

        }

        // 保存
        publish.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the title is required. Every other field may be sent empty.
                if (taskname.getText().toString().length() == 0) {
                    Toast.makeText(getApplicationContext(), "请先编辑任务标题后再保存",
                            Toast.LENGTH_SHORT).show();
                } else {
                    if (gettag.equals(Deal_Task.AddTag)) {
                        new Thread() {
                            @Override
                            public void run() {
                                String URL;
                                // A null field fileDir means no photo was captured on this screen,
                                // so the task is sent without one.
                                if (fileDir == null) {
                                    // The title, content and feedback are Uri-encoded, but the
                                    // time is not. taskphoto is sent empty, and the reminder time
                                    // goes out twice, as tasktime and as trimmed exectime.
                                    URL = url
                                            + "?uid="
                                            + sharedPreferencesHelper
                                                    .getSharedPreference("uid",
                                                            "")
                                            + "&sign="
                                            + sharedPreferencesHelper
                                                    .getSharedPreference(
                                                            "sign", "")
                                                    .toString()
                                            + "&taskname="
                                            + Uri.encode(taskname.getText().toString())
                                            + "&tasktime="
                                            + tasktime.getText().toString()
                                            + "&taskvalue="
                                            + Uri.encode(taskvalue.getText().toString())
                                            + "&taskphoto="
                                            + "&pubuid="
                                            + askman_id
                                            + "&taskfeedback="
                                            + Uri.encode(taskfeedback.getText().toString())
                                            + "&execuid="
                                            + man_id
                                            + "&exectime="
                                            + tasktime.getText().toString()
                                                    .trim()
                                            + "&isdone="
                                            + wiperSwitch1.getTag().toString();
                                    OkManager
                                            .getInstance()
                                            .asyncJsonObjectByUrl(
                                                    URL,
                                                    new Fun4() {

                                                        // The reply is ignored, so no result code is set for
                                                        // this path.
                                                        @Override
                                                        public void onResponse(
                                                                JSONObject jsonObject) {

                                                        }
                                                    });
                                } else {
                                    OkManager okMan = OkManager.getInstance();
                                    Diary.Out("fileDir=" + fileDir);
                                    File file = new File(fileDir);
                                    // Only key[0] is filled. It names the upload field that
                                    // carries the file.
                                    String[] key = new String[1000];
                                    key[0] = "taskphoto";
                                    HashMap<String, String> params = new HashMap<>();
                                    params.put(
                                            "uid",
                                            sharedPreferencesHelper
                                                    .getSharedPreference("uid",
                                                            "").toString());
                                    params.put(
                                            "sign",
                                            sharedPreferencesHelper
                                                    .getSharedPreference("sign",
                                                            "").toString());
                                    params.put("taskname", taskname.getText()
                                            .toString());
                                    params.put("tasktime", tasktime.getText()
                                            .toString());
                                    params.put("taskvalue", taskvalue.getText()
                                            .toString());
                                    params.put("pubuid", askman_id + "");
                                    params.put("taskfeedback", taskfeedback
                                            .getText().toString());
                                    params.put("execuid", String.valueOf(man_id));
                                    params.put("exectime", tasktime.getText()
                                            .toString().trim());
                                    params.put("isdone", wiperSwitch1.getTag()
                                            .toString());
                                    // The form values and the captured photo file go to the same
                                    // endpoint as the query-string path.
                                    okMan.postData(url, params, key, file);
                                    Intent intent = new Intent();
                                    // Result code 1 is set from the worker thread, while the
                                    // finish() below has already run on the main thread.
                                    setResult(1, intent);
                                }

                            }
                        }.start();
                        // finish() follows start() at once, so the request is not awaited and its
                        // outcome never reaches this screen.
                        finish();
                    }
                    // Edit always goes through postData and adds taskid from the intent. The file
                    // is null when no new photo was taken in this session.
                    if (gettag.equals(Deal_Task.EditTag)) {
                        Diary.Out("fileDir=" + fileDir);

                        new Thread() {
                            @Override
                            public void run() {

                                OkManager okMan = OkManager.getInstance();

                                // Without a new photo (fileDir null) the edit goes without one.
                                File file = fileDir == null ? null : new File(fileDir);
                                String[] key = new String[1000];
                                key[0] = "taskphoto";
                                HashMap<String, String> params = new HashMap<>();
                                params.put(
                                        "uid",
                                        sharedPreferencesHelper
                                                .getSharedPreference("uid", "")
                                                .toString());
                                params.put(
                                        "sign",
                                        sharedPreferencesHelper
                                                .getSharedPreference("sign", "")
                                                .toString());
                                params.put("taskid",
                                        getIntent().getStringExtra("task_id"));
                                params.put("taskname", taskname.getText()
                                        .toString());
                                params.put("tasktime", tasktime.getText()
                                        .toString());
                                params.put("taskvalue", taskvalue.getText()
                                        .toString());
                                params.put("taskfeedback", taskfeedback
                                        .getText().toString());
                                params.put("execuid", String.valueOf(man_id));
                                params.put("isdone", wiperSwitch1.getTag()
                                        .toString());
                                params.put("pubuid", askman_id + "");
                                params.put("exectime", tasktime.getText()
                                        .toString().trim());
                                okMan.postData(url, params, key, file);

                            }
                        }.start();

                        Intent intent = new Intent();
                        // Result code 2 marks an edit. An add with a photo sets 1, and an add
                        // without one sets none.
                        setResult(2, intent);
                        finish();
                    }
                }
            }
        });

        img_take_photo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // In read-only mode the tap opens nothing and only makes the button unfocusable.
                if (puborget.equals("0")) {
                    img_take_photo.setFocusable(false);
                } else {
                    // The camera writes its full-size image into photo. onActivityResult receives
                    // the outcome under request code 1.
                    Intent intent = new Intent(
                            android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(photo));
                    startActivityForResult(intent, CODE_TAKE_PHOTO);
                }
            }
        });

        // 修改状态
        wiperSwitch1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (puborget.equals("0")) {
                    wiperSwitch1.setFocusable(false);
                } else {
                    // The toggle is done by hand so the tag always stays the inverse of the
                    // checked state, matching the isdone encoding.
                    if (wiperSwitch1.isChecked()) {
                        wiperSwitch1.setChecked(false);
                        wiperSwitch1.setTag("1");
                    } else {
                        wiperSwitch1.setTag("0");
                        wiperSwitch1.setChecked(true);
                    }
                }
            }
        });

        // Third lookup. It runs on its own thread and builds the executor popup.
        getManid();

        /**
         * 点击负责人输入框右侧的图标时弹出人员列表
         */
        edit_do_person.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && listPopupWindowMan != null) {
                    // An ACTION_UP inside the right compound drawable opens the person list, once
                    // it is built. The drawable is swapped while the popup is showing and restored
                    // on dismiss. Touches elsewhere return false so normal text editing still works.
                    if (event.getX() >= edit_do_person.getWidth()
                            - edit_do_person.getCompoundDrawables()[2]
                                    .getBounds().width()) {
                        edit_do_person
                                .setCompoundDrawablesWithIntrinsicBounds(
                                        null,
                                        null,
                                        getResources()
                                                .getDrawable(
                                                        R.drawable.selector_border1),
                                        null);
                        listPopupWindowMan.show();
                        listPopupWindowMan.setOnDismissListener(new OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                edit_do_person
                                        .setCompoundDrawablesWithIntrinsicBounds(
                                                null,
                                                null,
                                                getResources()
                                                        .getDrawable(
                                                                R.drawable.selector_border),
                                                null);
                            }
                        });
                        return true;
                    }
                }
                return false;
            }
        });

        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 提醒时间
        tasktime.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming ACTION_DOWN opens the picker directly on touch. The focus listener
                // below covers focus that arrives without a touch.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    showDatePickDlg(tasktime);

                    return true;
                }
                return false;
            }
        });
        tasktime.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    showDatePickDlg(tasktime);
            }
        });
    }

    /**
     * Resolves both paths canonically, so ".." segments and links are followed before comparing.
     * For example, base "/s/Ainspect" with name "a.jpg" gives "/s/Ainspect/a.jpg" and passes,
     * while "../b.jpg" gives "/s/b.jpg" and fails. A null name or an IOException returns false.
     */
    private static boolean isWithinDir(String baseDir, String name) {
        if (name == null) {
            return false;
        }
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(baseDir, name).getCanonicalPath();
            // The separator is appended so that a sibling such as "/s/Ainspect2/a.jpg" does not
            // pass just by sharing the "/s/Ainspect" prefix.
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * execuid and edit_do_person are bound to the same view.
     */
    private void bindView() {
        back = (ImageView) findViewById(R.id.back);
        edit_do_person = (EditText) findViewById(R.id.edit_do_person);
        publish = (TextView) findViewById(R.id.deliver);
        taskname = (EditText) findViewById(R.id.edit_task_title);
        tasktime = (EditText) findViewById(R.id.edit_remind_time);
        taskvalue = (EditText) findViewById(R.id.edit_task_content);
        taskfeedback = (EditText) findViewById(R.id.edit_task_retroaction);
        execuid = (EditText) findViewById(R.id.edit_do_person);
        img_take_photo = (ImageView) findViewById(R.id.img_take_photo);
        wiperSwitch1 = (CheckedTextView) findViewById(R.id.wiperSwitch1);
        ask_id = (EditText) findViewById(R.id.edit_ask_person);
        record_photo = (ImageView) findViewById(R.id.record_photo);
    }

    // 得到负责人员表单
    private void getManid() {
        // Names are added in reply order, so adapter position p matches man_listData row p filled
        // from the same reply.
        final List<String> man_list = new ArrayList<String>();
        new Thread() {
            @Override
            public void run() {
                String URL = urlman
                        + "?uid="
                        + sharedPreferencesHelper.getSharedPreference("uid", "")
                        + "&sign="
                        + sharedPreferencesHelper.getSharedPreference("sign",
                                "").toString() + "&departid=" + "1";
                HttpFunction function = new HttpFunction();
                // A blocking GET, which is why it runs on this worker thread. If the reply is not
                // valid JSON, the JSONException is caught and the popup is never built.
                String ret = function.HttpGet(URL);

                try {
                    JSONObject jsobjects = new JSONObject(ret);
                    JSONArray jaman = jsobjects.getJSONArray("data");
                    for (int j = 0; j < jaman.length(); j++) {
                        JSONObject js_obj = (JSONObject) jaman.get(j);
                        String man_name = js_obj.getString("nick_name");
                        man_list.add(man_name);
                        man_listData[j][0] = js_obj.getString("id");
                        man_listData[j][1] = js_obj.getString("nick_name");
                    }
                    List<String> list_man = man_list;
                    // This thread builds a ListPopupWindow, which needs a Looper on the calling
                    // thread. The looper is quit once the popup is built, so Looper.loop() below
                    // returns and the thread ends.
                    Looper.prepare();
                    // listPopupWindowMan stays null until this runs after the HTTP reply. Until
                    // then a touch on the person icon opens nothing.
                    listPopupWindowMan = new ListPopupWindow(Edit_Deal_Task.this);
                    listPopupWindowMan.setAdapter(new ArrayAdapter<String>(
                            Edit_Deal_Task.this, R.layout.item_list_belongprj,
                            list_man));
                    listPopupWindowMan.setAnchorView(edit_do_person);
                    listPopupWindowMan.setModal(true);
                    listPopupWindowMan
                            .setOnItemClickListener(new OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> arg0,
                                        View arg1, int position, long arg3) {
                                    // The clicked position indexes the shared table, which fills
                                    // both the visible name and the executor id.
                                    edit_do_person.setText(man_listData[position][1]);
                                    man_id = Integer
                                            .parseInt(man_listData[position][0]);

                                    listPopupWindowMan.dismiss();
                                }
                            });

                    Looper.myLooper().quit();
                    Looper.loop();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.start();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is not checked, so any successful result is treated as a camera
        // capture.
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled capture leaves both fileDir and the preview unchanged.
        if (resultCode == RESULT_OK) {
            // 首先检查SD卡是否可用
            if (!Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                System.out
                        .println(" ------------- sd card is not avaiable ---------------");
                return;
            }
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                    "yyyyMMddHHmmss");
            Date date = new Date(System.currentTimeMillis());
            // The name is a 14-digit timestamp followed by "photo.jpg". The pattern has no spaces,
            // so replace leaves it unchanged.
            String photoName = simpleDateFormat.format(date).replace(" ", "")
                    + "photo.jpg";

            // 获取 bitmap
            Bitmap mBitmap = BitmapFactory.decodeFile(photo.getPath());// the whole picture the camera saved

            File dir = new File(Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + "/");
            dir.mkdirs(); // 创建文件夹
            FileOutputStream b = null;

            String fileName = Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + "/" + photoName;
            // The field is assigned before the write, so publish uses this path from now on.
            fileDir = fileName;
            try {
                b = new FileOutputStream(fileName);
                // Re-encodes the decoded camera image as JPEG at quality 100 into the timestamped
                // file.
                mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, b);// 把数据写入文件
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                try {
                    // 关闭流
                    if (b != null) {
                        b.flush();
                        b.close();
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            record_photo.setVisibility(View.VISIBLE);
            // The preview shows the full-size bitmap decoded from photo, not the copy written
            // above.
            record_photo.setImageBitmap(mBitmap);
        }
    }

    /**
     * Created on the main thread, so messages from the download thread are handled there and can
     * touch views.
     */
    private Handler handler = new Handler() {
        private int process = 0;

        // 在handler中重写handlerMessage方法来处理线程发送的message
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // Message 0 only increments the process counter.
            case 0:
                process++;
                break;
            // Sent by the download thread after bitmap is decoded. If the file could not be
            // decoded, bitmap is null and the view shows no image.
            case 1:
                record_photo.setVisibility(View.VISIBLE);
                record_photo.setImageBitmap(bitmap);
                record_photo.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Points to the same local file the download stored under the Ainspect
                        // folder, for ShowPhoto to open.
                        String fileDir = Environment
                                .getExternalStorageDirectory()
                                .getAbsolutePath()
                                + "/Ainspect/"
                                + getIntent().getStringExtra("photo");
                        Intent intent = new Intent(Edit_Deal_Task.this,
                                ShowPhoto.class);
                        intent.putExtra("photopath", fileDir);
                        startActivity(intent);
                    }
                });
                break;

            default:
                break;
            }
        }
    };

    /**
     * Opens on today's date and writes the chosen date into realdate as year-month-day without
     * zero padding.
     */
    protected void showDatePickDlg(final EditText realdate) {
        Calendar calendar = Calendar.getInstance();
        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,
                            int monthOfYear, int dayOfMonth) {

                        // monthOfYear counts from zero, hence the +1. A pick of monthOfYear 2 and
                        // dayOfMonth 5 in year Y gives "Y-3-5".
                        realdate.setText(new StringBuilder().append(year)
                                .append("-").append(monthOfYear + 1)
                                .append("-").append(dayOfMonth).toString());
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }
}
