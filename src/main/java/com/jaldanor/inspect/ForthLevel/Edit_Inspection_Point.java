/*
 * Form for adding or editing one inspection point of a route, opened in one of three ways chosen
 * by the "tag" extra. AddTag sets default switches; EditTag fills the form from extras; any other
 * tag has only the point id, so getPoint loads the point and then getLineName loads its route
 * name. Each switch's tag carries its state as "0" (checked) or "1" (unchecked), and save sends
 * those tags with the trimmed text fields to the edit endpoint. Any answer sets result 0 for an
 * add or 1 for an edit and closes the screen.
 */
package com.jaldanor.inspect.ForthLevel;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldanor.inspect.FifthLevel.Deal_Fixed_Pnt;
import com.jaldanor.inspect.R;
import com.jaldanor.inspect.ThirdLevel.Inspection_Point;
import com.jaldanor.inspect.Util.Diary;
import com.jaldanor.inspect.Util.OkManager;
import com.jaldanor.inspect.Util.SharedPreferencesHelper;

import org.json.JSONException;
import org.json.JSONObject;


/**
 * 新增、编辑巡检点
 */
public class Edit_Inspection_Point extends Activity {
	private ImageView back;
	private TextView save;
	private TextView linename;
	private EditText pntname, pntnum, pntlatlng, pntyhdesc, pntdesc, minphoto, maxphoto;
	// 开关tag "0"：是，"1"：否
	private CheckedTextView isstatic, isoffline, isable;
	private RelativeLayout item_deal_fixed;
	private SharedPreferencesHelper sharedPreferencesHelper;
	/**
	 * Each of these endpoints gets uid and sign from the "dzh" preferences appended as query
	 * parameters.
	 */
	private String url = "https://api.inspect.example/Ctlapi/editpoint";
	private String urlpoint = "https://api.inspect.example/Ctlapi/getpointbyid";
	private String urlline = "https://api.inspect.example/Ctlapi/getlinebyid";
	/**
	 * Records which opening path was taken. Save also reads it to decide whether pntid is sent and
	 * which result code is returned.
	 */
	private String getTag;
	private String pnt_id;
	/**
	 * Starts as the intent's value. On the id-only path it is replaced by the point's owner_line
	 * once getPoint answers, and getLineName and save both read it.
	 */
	private String line_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.edit_inspection_point);
		bindView();
		sharedPreferencesHelper = new SharedPreferencesHelper(this, "dzh");
		getTag = getIntent().getStringExtra("tag");
		pnt_id = getIntent().getStringExtra("pnt_id");
		line_id = getIntent().getStringExtra("line_id");
		// A new point starts with isstatic and isoffline off and isable on. The fixed-item row is
		// hidden, and the isstatic toggle keeps it hidden while adding.
		if (getTag.equals(Inspection_Point.AddTag)) {
			linename.setText(getIntent().getStringExtra("line_name"));
			setSwitch(isstatic, "1");
			setSwitch(isoffline, "1");
			setSwitch(isable, "0");
			item_deal_fixed.setVisibility(View.GONE);
		} else if (getTag.equals(Inspection_Point.EditTag)) {
			// 巡检点列表和扫码传来点的全部信息
			showPoint(getIntent().getStringExtra("pnt_name"), getIntent().getStringExtra("pnt_num"),
					getIntent().getStringExtra("pnt_lat_lng"), getIntent().getStringExtra("pnt_yh_desc"),
					getIntent().getStringExtra("pnt_desc"), getIntent().getStringExtra("min_photo"),
					getIntent().getStringExtra("max_photo"), getIntent().getStringExtra("is_static"),
					getIntent().getStringExtra("is_offline"), getIntent().getStringExtra("is_able"));
			// When the caller sends no line name, it is fetched by line_id.
			if (getIntent().getStringExtra("line_name") != null) {
				linename.setText(getIntent().getStringExtra("line_name"));
			} else {
				getLineName();
			}
		} else {
			// 隐患点和线路图只传来点的id
			getPoint();
		}

		// One listener serves all three switches and flips the check and the tag together through
		// setSwitch. For example, clicking a checked isoffline (tag "0") leaves it unchecked with
		// tag "1".
		View.OnClickListener toggle = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CheckedTextView view = (CheckedTextView) v;
				setSwitch(view, view.isChecked() ? "1" : "0");
				// Only outside the add path does ticking isstatic show the fixed-item row.
				if (view == isstatic && !getTag.equals(Inspection_Point.AddTag)) {
					item_deal_fixed.setVisibility(view.isChecked() ? View.VISIBLE : View.GONE);
				}
			}
		};
		isstatic.setOnClickListener(toggle);
		isoffline.setOnClickListener(toggle);
		isable.setOnClickListener(toggle);

		// 固定点（巡检点下的检查项）
		item_deal_fixed.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Edit_Inspection_Point.this, Deal_Fixed_Pnt.class);
				intent.putExtra("pntid", pnt_id);
				startActivity(intent);
			}
		});

		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A name that is blank or only whitespace stops the save with a toast. The other
				// fields may be empty.
				if (pntname.getText().toString().trim().length() != 0) {
					final boolean add = getTag.equals(Inspection_Point.AddTag);
					// Text fields are trimmed and Uri-encoded. The switch tags go in unencoded,
					// since setSwitch only ever sets "0" or "1". pntid is sent only when not
					// adding.
					String URL = url + "?uid=" + sharedPreferencesHelper.getSharedPreference("uid", "")
							+ "&sign=" + sharedPreferencesHelper.getSharedPreference("sign", "").toString()
							+ (add ? "" : "&pntid=" + pnt_id) + "&lineid=" + line_id
							+ "&pntname=" + Uri.encode(pntname.getText().toString().trim())
							+ "&pntnum=" + Uri.encode(pntnum.getText().toString().trim())
							+ "&pntlatlng=" + Uri.encode(pntlatlng.getText().toString().trim())
							+ "&pntyhdesc=" + Uri.encode(pntyhdesc.getText().toString().trim())
							+ "&pntdesc=" + Uri.encode(pntdesc.getText().toString().trim())
							+ "&minphoto=" + Uri.encode(minphoto.getText().toString().trim())
							+ "&maxphoto=" + Uri.encode(maxphoto.getText().toString().trim())
							+ "&isstatic=" + isstatic.getTag() + "&isoffline=" + isoffline.getTag()
							+ "&isable=" + isable.getTag();
					// The logged copy masks the sign parameter's value.
					Diary.Out("URL路径=" + URL.replaceAll("sign=[^&]*", "sign=***"));
					OkManager.getInstance().asyncJsonObjectByUrl(URL, new OkManager.Fun4() {
						@Override
						public void onResponse(JSONObject jsonObject) {
							Diary.Out("添加&编辑巡检点返回信息=" + jsonObject);
							// 设置返回结果，刷新巡检点列表
							Intent intent = new Intent("refresh");
							// The answer's content is only logged, not checked, before the result
							// is set and the screen closes.
							setResult(add ? 0 : 1, intent);
							finish();
						}
					});
				} else {
					Toast.makeText(getApplicationContext(), "请先编辑巡检点名称后再保存", Toast.LENGTH_SHORT).show();
				}
			}
		});

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void bindView() {
		back = (ImageView) findViewById(R.id.back);
		save = (TextView) findViewById(R.id.save);
		linename = (TextView) findViewById(R.id.inspectionroute);
		pntname = (EditText) findViewById(R.id.edit_inspection_place);
		pntnum = (EditText) findViewById(R.id.edit_inspectionpointnum);
		pntlatlng = (EditText) findViewById(R.id.location);
		pntyhdesc = (EditText) findViewById(R.id.edit_danger_decribtion);
		pntdesc = (EditText) findViewById(R.id.edit_remarks);
		minphoto = (EditText) findViewById(R.id.edit_photo_limit_min);
		maxphoto = (EditText) findViewById(R.id.edit_photo_limit_max);
		isstatic = (CheckedTextView) findViewById(R.id.whether_fixed_place);
		isoffline = (CheckedTextView) findViewById(R.id.off_line);
		isable = (CheckedTextView) findViewById(R.id.isable);
		item_deal_fixed = (RelativeLayout) findViewById(R.id.edit_deal_fixed);
	}

	private void showPoint(String name, String num, String latlng, String yhdesc, String desc,
			String min, String max, String is_static, String is_offline, String is_able) {
		pntname.setText(text(name));
		pntnum.setText(text(num));
		pntlatlng.setText(text(latlng));
		pntyhdesc.setText(text(yhdesc));
		pntdesc.setText(text(desc));
		minphoto.setText(text(min));
		maxphoto.setText(text(max));
		setSwitch(isstatic, is_static);
		setSwitch(isoffline, is_offline);
		setSwitch(isable, is_able);
		// After filling, the fixed-item row follows isstatic. This holds for both the EditTag path
		// and the id-only path.
		item_deal_fixed.setVisibility(isstatic.isChecked() ? View.VISIBLE : View.GONE);
	}

	// 按点的id获取点的信息
	private void getPoint() {
		String URL = urlpoint + "?uid=" + sharedPreferencesHelper.getSharedPreference("uid", "")
				+ "&sign=" + sharedPreferencesHelper.getSharedPreference("sign", "").toString()
				+ "&pntid=" + pnt_id;
		OkManager.getInstance().asyncJsonObjectByUrl(URL, new OkManager.Fun4() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				Diary.Out("获取巡检点信息=" + jsonObject);
				try {
					// Only the first element of data is read, and the server's field is named
					// isable here. A missing key throws before showPoint, so the form stays
					// unfilled. getLineName runs only after line_id has taken owner_line.
					JSONObject point = jsonObject.getJSONArray("data").getJSONObject(0);
					line_id = point.getString("owner_line");
					showPoint(point.getString("pnt_name"), point.getString("pnt_num"),
							point.getString("pnt_lat_lng"), point.getString("pnt_yh_desc"),
							point.getString("pnt_desc"), point.getString("min_photo"),
							point.getString("max_photo"), point.getString("is_static"),
							point.getString("is_offline"), point.getString("isable"));
					getLineName();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	// 按线路的id获取线路名称
	private void getLineName() {
		String URL = urlline + "?uid=" + sharedPreferencesHelper.getSharedPreference("uid", "")
				+ "&sign=" + sharedPreferencesHelper.getSharedPreference("sign", "").toString()
				+ "&lineid=" + line_id;
		OkManager.getInstance().asyncJsonObjectByUrl(URL, new OkManager.Fun4() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				try {
					// Only the first entry of data is read. On an answer without these keys, the
					// route label keeps its previous text.
					linename.setText(jsonObject.getJSONArray("data").getJSONObject(0).getString("line_name"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Anything other than "0", including null, counts as off. For example, setSwitch(v, null)
	 * unchecks v and tags it "1".
	 */
	private static void setSwitch(CheckedTextView view, String value) {
		view.setChecked("0".equals(value));
		view.setTag("0".equals(value) ? "0" : "1");
	}

	// 服务器对空字段返回 null
	private static String text(String value) {
		// For example, text("null") and text(null) both give "", while text("12") gives "12".
		return value == null || value.equals("null") ? "" : value;
	}
}
