/*
 * Shows a form for adding or editing one inspection route, and sends it to the editline API as a
 * GET request. The intent extra "tag" picks the mode. Edit mode fills the fields from the other
 * extras, and it resolves the responsible person's name by matching the line_man id against each
 * department's users. The responsible-person popup is filled by first fetching the department list
 * and then requesting the users of each department. Its selection sets man_id and the mobile
 * field. Every request carries uid and sign read from SharedPreferencesHelper, so that helper is
 * created before any request is built. A successful save sets an activity result and closes the
 * screen.
 */
package com.jaldanor.inspect_simple.Table;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldanor.inspect.R;
import com.jaldanor.inspect_simple.Adapter.Adapter_Line;
import com.jaldanor.inspect_simple.Utils.Diary;
import com.jaldanor.inspect.Util.HttpFunction;
import com.jaldanor.inspect.Util.ListAdapterUtil;
import com.jaldanor.inspect.Util.OkManager;
import com.jaldanor.inspect.Util.SharedPreferencesHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Edit_Inspection_Route extends Activity
{
	private ListPopupWindow listPopupWindow;
	/**
	 * Clicking does not toggle it on its own; the code sets both the checked state and the tag.
	 * Tag "0" means ordered inspection and "1" means unordered, and the tag is sent unchanged as
	 * the issort parameter.
	 */
	private CheckedTextView wiperSwitch;
	private ImageView back;
	private EditText edit_project;
	private TextView save;
	private EditText linename,lineman,linedesc;
    private TextView mobile;
	private ListView listrouteimg;//路线下点的列表
	/**
	 * The same endpoint serves both add and edit; only the edit request adds a lineid parameter.
	 */
	private String url = "https://api.service.example/Ctlapi/editline";
    private String urllinemap = "https://api.service.example/Ctlapi/getlinemapbyid";
	private Adapter_Line mAdapter;
	String[][] listData = new String[1000][2];
	private ScrollView scrollView;
	/**
	 * Static, but assigned in onCreate, so every URL built here depends on onCreate having run
	 * first.
	 */
	private static SharedPreferencesHelper sharedPreferencesHelper;
	/**
	 * Stays -1 until it is parsed from the prj_id extra, and is sent as prjid.
	 */
	private int selectedid = -1;
	private String urlprj = "https://api.service.example/Ctlapi/getprojectbyid";
    RelativeLayout relay,item_ins_point,relay5,relay6;//点，在结尾前面和后面两个
	TextView route_pnt_img;//线路下点图标
    ListAdapterUtil mUtil;

    private static String urlid = "https://api.service.example/Ctlapi/getpointbyid";
    /**
     * Holds the "data" array of the latest idequal response; it is shared through the class, not
     * through one instance.
     */
    public static JSONArray jaid;
    public static int pnt_count;

private String urldepart = "https://api.service.example/Userapi/getdepartlist";
private String urlgetman = "https://api.service.example/Userapi/getuserlistbydpid";
    String[][] man_listData = new String[1000][2];
    /**
     * Stays -1 until a person is picked in the popup or matched in getManname, so a save without
     * either sends lineman=-1.
     */
    private int man_id=-1;
    List<String> list_name;
    List<String> list_id;
    private ListPopupWindow listPopupWindowMan;
    JSONObject mannameobject,manphoobject;
    JSONArray allManJson;
private static JSONObject m_jo; //线路详情参数
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Must run before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.edit_inspection_route);
		
		// Views are bound first, since every call below reads the bound fields.
		bindView();
		
		//隐藏在结尾之后的两个横线区域
		relay5.setVisibility(View.GONE);
		relay6.setVisibility(View.GONE);
		//隐藏路线下点的区域
		listrouteimg.setVisibility(View.GONE);
		//隐藏线路下点图标
		route_pnt_img.setVisibility(View.GONE);

		// Created before getManbyDepart and idequal, because both read uid and sign from it when
		// building their URLs.
		sharedPreferencesHelper = new SharedPreferencesHelper(this, "dzh");
        //获取部门的所有人员
        getManbyDepart();
		//获取该线路下的所有点
			mAdapter = new Adapter_Line(this);
            idequal();
			listrouteimg.setAdapter(mAdapter);


		// Only the two Inspection_Route tags are handled; any other value leaves the form blank,
		// and save then only checks the name.
		final String getTag = getIntent().getStringExtra("tag");
		
		/*添加*/
		if(getTag.equals(Inspection_Route.AddRouteTag))
		{
            String prj_id = getIntent().getStringExtra("prj_id");
            String prj_name = getIntent().getStringExtra("prj_name");
            edit_project.setText(prj_name);
            // prj_id must be a decimal integer string; parseInt throws NumberFormatException
            // otherwise.
            selectedid = Integer.parseInt(prj_id);
			//隐藏路线下点的区域
			item_ins_point.setVisibility(View.GONE);
            //隐藏包含项目名称的view
            relay.setVisibility(View.GONE);
			//隐藏在结尾之后的两个横线区域
			relay6.setVisibility(View.GONE);
			//隐藏线路下点图标
			route_pnt_img.setVisibility(View.GONE);
			//隐藏路线下点的区域
			listrouteimg.setVisibility(View.GONE);
		}
		
		/*编辑*/
		if(getTag.equals(Inspection_Route.EditRouteTag))
		{
            String prj_id = getIntent().getStringExtra("prj_id");
            String prj_name = getIntent().getStringExtra("prj_name");
            edit_project.setText(prj_name);
            selectedid = Integer.parseInt(prj_id);
            linename.setText(getIntent().getStringExtra("line_name"));
            Diary.Out("line_man="+getIntent().getStringExtra("line_man"));
            // The text field gets the person's nick_name, not the line_man id, once getManname
            // finds a match.
            getManname();
            mobile.setText(getIntent().getStringExtra("mobile"));
            linedesc.setText(getIntent().getStringExtra("line_desc"));
			//获取线路下顺序状态
			String isChecked = getIntent().getStringExtra("is_order");
            Diary.Out("isChecked="+isChecked);
			// Values other than "0" and "1" leave the visibility set at the start of onCreate and
			// the switch unchanged.
			if(isChecked.equals("0"))//顺序为是
			{
				wiperSwitch.setChecked(true);
				wiperSwitch.setTag("0");
                relay.setVisibility(View.VISIBLE);
				listrouteimg.setVisibility(View.VISIBLE);
			}else if(isChecked.equals("1"))//顺序为否（也即无序巡检）
			{
				wiperSwitch.setChecked(false);
				wiperSwitch.setTag("1");
				//顺序为否时，影藏路线下点列表
                relay.setVisibility(View.GONE);
				route_pnt_img.setVisibility(View.GONE);
			}
		}

		// Opens the person popup only when a touch is released over the right-hand compound
		// drawable of the field.
		lineman.setOnTouchListener(new View.OnTouchListener()
		{
			final int DRAWABLE_LEFT = 0;
			final int DRAWABLE_TOP = 1;
			final int DRAWABLE_RIGHT = 2;
			final int DRAWABLE_BOTTOM = 3;
			@Override
			public boolean onTouch(View view, MotionEvent event)
			{
				if(event.getAction() == MotionEvent.ACTION_UP)
				{
					// Example: with a width of 400 and a drawable 48 wide, a release at x of 352
					// or more opens the popup, while x = 351 falls through.
					if(event.getX() >= (lineman.getWidth() - lineman.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width()))
					{
						// Swaps the right-hand drawable while the popup is open; the dismiss
						// listener restores the original one.
						lineman.setCompoundDrawablesWithIntrinsicBounds(null,null,getResources().getDrawable(R.drawable.selector_border1),null);
						listPopupWindowMan.show();
						listPopupWindowMan.setOnDismissListener(new PopupWindow.OnDismissListener()
						{
							@Override
							public void onDismiss()
							{
								lineman.setCompoundDrawablesWithIntrinsicBounds(null,null,getResources().getDrawable(R.drawable.selector_border),null);
							}
						});
						// Returning true consumes the tap so the EditText does not also handle it;
						// other touches return false and behave normally.
						return true;
					}
				}
				return false;
			}
		});
		
		//跳到路线下点界面，并且将line_name传过去
		item_ins_point.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Passes the line_id, line_name and prj_id extras this screen was started with; in
				// add mode this row is hidden.
				Intent intent = new Intent(Edit_Inspection_Route.this,Inspection_Point.class);
                intent.putExtra("line_id",getIntent().getStringExtra("line_id"));
				intent.putExtra("line_name",getIntent().getStringExtra("line_name"));
                String prj_id = getIntent().getStringExtra("prj_id");
                intent.putExtra("prj_id",getIntent().getStringExtra("prj_id"));
				startActivity(intent);
			}
		});
		
		//新增保存
		save.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Only the untrimmed length is checked, so a name made only of spaces passes this
				// test.
				if(linename.getText().toString().length() != 0)
				{
					if(getTag.equals(Inspection_Route.AddRouteTag))//新增
					{
                        // Text fields go through encodeParam, while man_id, selectedid and the
                        // switch tag are appended raw; a new unordered route ends with issort=1.
                        String URL = url + "?uid=" + sharedPreferencesHelper.getSharedPreference("uid", "")+"&sign="+sharedPreferencesHelper.getSharedPreference("sign","").toString()
                                +"&linename="+encodeParam(linename.getText().toString())+"&linedesc="+encodeParam(linedesc.getText().toString())
                                +"&lineman="+man_id+"&mobile="+encodeParam(mobile.getText().toString().trim())+"&prjid="+selectedid+"&issort="+wiperSwitch.getTag();
						//日志中隐藏签名
						Diary.Out("URL路径="+URL.replaceAll("sign=[^&]*","sign=***"));
						OkManager.getInstance().asyncJsonObjectByUrl(URL,new OkManager.Fun4()
						{
							@Override
							public void onResponse(JSONObject jsonObject)
							{
								Diary.Out("添加路线返回信息="+jsonObject);
								// Any ret other than "000000" shows the server msg, or the default
								// text, and keeps the page open for another try.
								if(!jsonObject.optString("ret").equals("000000"))
								{
									Toast.makeText(getApplicationContext(),jsonObject.optString("msg","保存失败"),Toast.LENGTH_SHORT).show();
									return;
								}
								//保存这条线路的路线ID，以便添加点时传入
								try
								{
									// Stored as line_id in preferences so that points can be added
									// to the new route later; a missing resid only prints the
									// exception and the save still completes.
									sharedPreferencesHelper.put("line_id",jsonObject.getString("resid"));
								}catch(JSONException e){e.printStackTrace();}
								
								//保存成功后设置返回结果，刷新巡检路线列表界面，并关闭本页
								Intent intent = new Intent("refresh");
								// Result code 1 marks an add; the edit branch uses 0.
								setResult(1,intent);
								finish();
							}
						});
					}else if(getTag.equals(Inspection_Route.EditRouteTag))//编辑
					{
						String line_id = getIntent().getStringExtra("line_id");
                        // Unlike the add request, this one trims name and description before
                        // encoding, and it identifies the route by the line_id extra.
                        String URL = url + "?uid=" + sharedPreferencesHelper.getSharedPreference("uid", "")+"&sign="+sharedPreferencesHelper.getSharedPreference("sign","").toString()
                                +"&lineid="+line_id+"&linename="+encodeParam(linename.getText().toString().trim())
                                +"&linedesc="+encodeParam(linedesc.getText().toString().trim())+"&lineman="+man_id+"&mobile="+encodeParam(mobile.getText().toString().trim())
                               +"&prjid="+selectedid+"&issort="+wiperSwitch.getTag();
						//日志中隐藏签名
						Diary.Out("URL路径="+URL.replaceAll("sign=[^&]*","sign=***"));
						OkManager.getInstance().asyncJsonObjectByUrl(URL,new OkManager.Fun4()
						{
							@Override
							public void onResponse(JSONObject jsonObject)
							{
								Diary.Out("编辑路线返回信息="+jsonObject);
								if(!jsonObject.optString("ret").equals("000000"))
								{
									Toast.makeText(getApplicationContext(),jsonObject.optString("msg","保存失败"),Toast.LENGTH_SHORT).show();
									return;
								}
								
								//保存成功后设置返回结果，刷新巡检路线列表界面，并关闭本页
								Intent intent = new Intent("refresh");
								// Result code 0 marks an edit, as opposed to 1 for an add.
								setResult(0,intent);
								finish();
							}
						});
					}
				}else
				{
					Toast.makeText(getApplicationContext(),"请先编辑路线名称后再保存",Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		//返回按钮监听
		back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		
		// New routes start unordered, and the switch listener below keeps them that way.
		if (getTag.equals(Inspection_Route.AddRouteTag))
		{
            wiperSwitch.setChecked(false);
            wiperSwitch.setTag("1");
		}
		
		//选择始顺序状态
		wiperSwitch.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Only edit mode lets the order state change; in add mode every click resets it to
				// unchecked with tag "1".
				if(getTag.equals(Inspection_Route.EditRouteTag))//编辑
				{
					// A checked switch means it is being turned off here, so the point icon and
					// the project row are hidden.
					if(wiperSwitch.isChecked())//选择为否
					{
                        wiperSwitch.setChecked(false);
                        wiperSwitch.setTag("1");
						route_pnt_img.setVisibility(View.GONE);
                        relay.setVisibility(View.GONE);
					}else//选择为是
					{
                        // Turning ordering on shows the point icon, the project row and the point
                        // list.
                        wiperSwitch.setTag("0");
                        wiperSwitch.setChecked(true);
						//显示路线下点图标
						route_pnt_img.setVisibility(View.VISIBLE);
                        relay.setVisibility(View.VISIBLE);
						listrouteimg.setVisibility(View.VISIBLE);
					}
				}else
				{
                    wiperSwitch.setChecked(false);
                    wiperSwitch.setTag("1");
				}
			}
		});
	}
	
	/**
	 * 绑定控件ID
	 */
	private void bindView()
	{
		wiperSwitch = (CheckedTextView) findViewById(R.id.wiperSwitch1);
		back = (ImageView) findViewById(R.id.back);
		edit_project = (EditText) findViewById(R.id.edit_project);
		save = (TextView) findViewById(R.id.save);
		linename = (EditText) findViewById(R.id.edit_inspectionroutename);
		lineman = (EditText) findViewById(R.id.edit_responsible_person);
		linedesc = (EditText) findViewById(R.id.edit_remarks);
		mobile = (TextView) findViewById(R.id.edit_connect_num);
		listrouteimg = (ListView) findViewById(R.id.lv);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		relay = (RelativeLayout) findViewById(R.id.relay);
		route_pnt_img = (TextView) findViewById(R.id.route_pnt_img);
		item_ins_point = (RelativeLayout) findViewById(R.id.item_ins_point);//跳转到添加点的Activity
		
		relay6 = (RelativeLayout) findViewById(R.id.relay6);
		relay5 = (RelativeLayout) findViewById(R.id.relay5);
	}

	//URL参数编码
	private static String encodeParam(String value)
	{
		try
		{
			return URLEncoder.encode(value, "UTF-8");
		}catch(UnsupportedEncodingException e)
		{
			return value;
		}
	}
	
	//设置巡检点数量
	public static void getPntCount(int id)
	{
		Edit_Inspection_Route.pnt_count = id;
	}
	/**
	 * Fills three parallel lists of names, phones and ids, one entry per user, in the order the
	 * per-department responses arrive. The popup is built on man_list right away, before those
	 * responses arrive.
	 */
	private void getManbyDepart()
	{
		final List<String> man_list = new ArrayList<String>();//保存给ListView的人员名字
		final List<String> pho_list = new ArrayList<String>();
		final List<String> id_list = new ArrayList<String>();
            /*获取部门，获取部门下的所有人员名字*/
            String URL = urldepart + "?uid=" + sharedPreferencesHelper.getSharedPreference("uid", "")+"&sign="+sharedPreferencesHelper.getSharedPreference("sign","").toString();
            OkManager.getInstance().asyncJsonObjectByUrl(URL, new OkManager.Fun4()
            {
                @Override
                public void onResponse(JSONObject jsonObject)
                {
                    try
                    {
                        // A response without "data" throws a JSONException here, which is only
                        // printed, so no department requests are made.
                        JSONArray ja = jsonObject.getJSONArray("data");
                        for(int i = 0;i < ja.length();i ++)
                        {
                            String departid = ja.getJSONObject(i).getString("id");
                            final String URLgetman = urlgetman + "?uid=" + sharedPreferencesHelper.getSharedPreference("uid", "")+"&sign="+sharedPreferencesHelper.getSharedPreference("sign","").toString()
                                    +"&departid="+departid;
                // One users request is made per department id, and each response appends to the
                // shared lists.
                OkManager.getInstance().asyncJsonObjectByUrl(URLgetman, new OkManager.Fun4()
                {
                    @Override
                    public void onResponse(JSONObject jsonObject)
                    {
                        try
                        {
                            JSONArray ka = jsonObject.getJSONArray("data");
                            for(int j = 0;j < ka.length();j ++)
                            {
                                // Name, phone and id are appended in the same step, so one index
                                // refers to the same person in all three lists.
                                man_list.add(ka.getJSONObject(j).getString("nick_name")); //保存所有人员名字
                                pho_list.add(ka.getJSONObject(j).getString("mobile"));
                                id_list.add(ka.getJSONObject(j).getString("id"));
                            }
                        }catch(JSONException e){e.printStackTrace();}
                    }
                });
            }
        }catch(JSONException e){e.printStackTrace();}
    }
});
listPopupWindowMan = new ListPopupWindow(this);
// The adapter wraps man_list itself, so the names added later by the callbacks are the ones the
// popup reads.
listPopupWindowMan.setAdapter(new ArrayAdapter<String>(this,R.layout.item_list_belongprj,man_list));
listPopupWindowMan.setAnchorView(lineman);
listPopupWindowMan.setModal(true);
listPopupWindowMan.setOnItemClickListener(new AdapterView.OnItemClickListener()
{
    @Override
    public void onItemClick(AdapterView<?> parent,View view,int position,long id)
    {
        Diary.Out("获取部门renyuan "+String.valueOf(man_list));
        // The clicked position indexes all three parallel lists, filling the name and phone fields
        // and man_id together.
        lineman.setText(man_list.get(position));
        mobile.setText(pho_list.get(position));
        // The id is trimmed before parsing; a non-numeric id throws NumberFormatException.
        man_id = Integer.parseInt(id_list.get(position).trim());
        listPopupWindowMan.dismiss();
    }
});
}
    /**
     * Fetches the department list with HttpFunction.HttpGet inside a new thread, then requests
     * each department's users through OkManager. When a user's id equals the line_man extra, it
     * shows that user's nick_name and sets man_id.
     */
    private void getManname()
    {
        final List<String> man_list = new ArrayList<String>();
        final List<String> pho_list = new ArrayList<String>();
/*获取部门，获取部门下的所有人员名字*/
        new Thread()
        {
            @Override
            public void run()
            {
		    /*获取部门，获取部门下的所有人员名字*/
                String URL = urldepart + "?uid=" + sharedPreferencesHelper.getSharedPreference("uid", "")+"&sign="+sharedPreferencesHelper.getSharedPreference("sign","").toString();
                HttpFunction http = new HttpFunction();
                String ret = http.HttpGet(URL);
                JSONArray ja;
                try
                {
                    // A null or non-JSON reply ends up in the catch below, so lineman stays empty
                    // and man_id stays -1.
                    ja = new JSONObject(ret).getJSONArray("data");
                    for(int i = 0;i < ja.length();i ++)
                    {
                        String departid = ja.getJSONObject(i).getString("id");
                        final String URLgetman = urlgetman + "?uid=" + sharedPreferencesHelper.getSharedPreference("uid", "")+"&sign="+sharedPreferencesHelper.getSharedPreference("sign","").toString()
                                +"&departid="+departid;
                OkManager.getInstance().asyncJsonObjectByUrl(URLgetman, new OkManager.Fun4()
                {
                    @Override
                    public void onResponse(JSONObject jsonObject)
                    {
                        try
                        {
                            JSONArray ka = jsonObject.getJSONArray("data");
                            for(int l = 0;l < ka.length();l ++)
                            {
                            // This is a string comparison against the extra; if users in several
                            // departments match, the last response processed wins.
                            if(ka.getJSONObject(l).getString("id").equals(getIntent().getStringExtra("line_man")))
                            {
                                lineman.setText(ka.getJSONObject(l).getString("nick_name"));
                                man_id = Integer.parseInt(ka.getJSONObject(l).getString("id"));
                            }

                            }
                        }catch(JSONException e){e.printStackTrace();}
                    }
                });
            }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
}
    }.start();
}
    //获取该线路下的所有点，并设置列表数量
    public void idequal()
    {
        String line_id = getIntent().getStringExtra("line_id");
        String URL = urlid + "?uid=" + sharedPreferencesHelper.getSharedPreference("uid", "")+"&sign="+sharedPreferencesHelper.getSharedPreference("sign","").toString()
                +"&lineid="+line_id;
        OkManager.getInstance().asyncJsonObjectByUrl(URL, new OkManager.Fun4()
        {

            @Override
            public void onResponse(JSONObject jsonObject)
            {
                try
                {
                    jaid = jsonObject.getJSONArray("data");
                    // The adapter shows as many rows as the response has points; a missing "data"
                    // array skips the count and sizing, and only prints the exception.
                    mAdapter.setCount(jaid.length());
                    mUtil = new ListAdapterUtil();
                    // Called after setCount so that the utility sees the new row count for
                    // listrouteimg.
                    mUtil.setListViewHeightBasedOnChildren(listrouteimg);
                    Diary.Out("jaid="+jaid);
                }catch(JSONException e){e.printStackTrace();}

            }
        });
    }
	}
