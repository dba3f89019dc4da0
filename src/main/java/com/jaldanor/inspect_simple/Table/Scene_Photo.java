/*
 * Shows a grid of the photos attached to one inspection record. getscenedata requests the record's
 * photo list using the uid and sign held in shared preferences and the "recordid" intent extra,
 * keeps the response's "data" array in jb and hands it to adapter_scene. Tapping a cell turns jb
 * into local file paths under the Ainspect folder on external storage, plus matching descriptions,
 * and opens ShowPhoto for the tapped entry. A result with request code 1 reloads the list after a
 * 200 ms delay.
 */
package com.jaldanor.inspect_simple.Table;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.jaldanor.inspect.R;
import com.jaldanor.inspect_simple.Adapter.Adapter_scene;
import com.jaldanor.inspect_simple.Scan.ShowPhoto;
import com.jaldanor.inspect_simple.Utils.Diary;
import com.jaldanor.inspect.Util.OkManager;
import com.jaldanor.inspect.Util.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Scene_Photo extends Activity {

    private ImageView back;
    GridView listscene;
    Adapter_scene adapter_scene;
    /**
     * Latest "data" array from the server; null until the first response is parsed, then replaced
     * on each reload.
     */
    JSONArray jb;
    private SharedPreferencesHelper sharedPreferencesHelper;
    Adapter_scene sAdapter;
    private String url = "https://api.siteinspect.example/Ctlapi/getxjphotobyid";
    /**
     * Filled on grid taps; entry k of paths pairs with entry k of imagedescs because both are
     * appended in the same loop step.
     */
    List<String> paths = new ArrayList<>();
    List<String> imagedescs = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.scene_photo);
        bindView();
        // Must be created before getscenedata, which reads uid and sign from this "dzh" store to
        // build the query.
        sharedPreferencesHelper = new SharedPreferencesHelper(this, "dzh");

        getscenedata();
        // The response callback in getscenedata passes jb to this adapter through setRecordPhoto.
        adapter_scene = new Adapter_scene(this);
        listscene.setAdapter(adapter_scene);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listscene.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Local path prefix, e.g. a photo_link of "a/b.jpg" becomes "<external
                // storage>/Ainspect/a/b.jpg".
                String filename = Environment.getExternalStorageDirectory()
                        .getAbsolutePath() + "/Ainspect/";
                try {
                    for (int i = 0; i < jb.length(); i++) {
                        String photouri = jb.getJSONObject(i).getString("photo_link");
                        String photodesc = jb.getJSONObject(i).getString("photo_addr");
                        // Entries whose photo_link is the literal text "null" are skipped, so
                        // position indexes the filtered lists rather than jb.
                        if (!photouri.equals("null")) {
                            String s = "https://api.siteinspect.example:8093/" + photouri;
                            paths.add(filename + photouri);
                            imagedescs.add(photodesc);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Intent intent = new Intent(Scene_Photo.this, ShowPhoto.class);
                // paths.get(position) throws IndexOutOfBoundsException when fewer entries were
                // collected than the tapped position.
                intent.putExtra("photopath",paths.get(position));
                intent.putExtra("photodesc",imagedescs.get(position));
                startActivity(intent);

            }
        });
    }


    private void bindView() {
        back = (ImageView) findViewById(R.id.back);
        listscene = (GridView) findViewById(R.id.gridview);
    }


    private void getscenedata() {
        // Logs the request URL without the sign parameter.
        Diary.Out(url + "?uid=" + sharedPreferencesHelper.getSharedPreference("uid", "")
                + "&recordid=" + getIntent().getStringExtra("recordid"));
        OkManager.getInstance().asyncJsonObjectByUrl(url + "?uid=" + sharedPreferencesHelper.getSharedPreference("uid", "") + "&sign="
                + sharedPreferencesHelper.getSharedPreference("sign", "") + "&recordid=" + getIntent().getStringExtra("recordid"), new OkManager.Fun4() {

            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    // A response without a "data" array throws JSONException; it is printed, and
                    // jb and the adapter keep their previous contents.
                    jb = jsonObject.getJSONArray("data");
                    adapter_scene.setRecordPhoto(jb);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 1 triggers a reload, posted with a 200 ms delay through a Handler on
            // the calling thread's looper.
            case 1:
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getscenedata();
                    }
                }, 200);
                break;
            default:
                break;
        }
    }
}
