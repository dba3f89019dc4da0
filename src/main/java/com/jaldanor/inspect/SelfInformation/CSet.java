/*
 * Settings screen that lets the user switch among three app editions, share, open the feedback,
 * help and about pages, and log out. The chosen edition is kept under the "version" key in the
 * "dzh" preferences; onCreate reads it to hide the row of the edition already in use, and a row
 * click records its choice in state before showDialog builds a confirmation dialog from that
 * value. Confirming writes the new version, starts that edition's main screen, finishes this one
 * and broadcasts "finishForthActivity". Logging out clears the preferences but writes the version
 * back. The WXShare helper is registered in onStart and unregistered in onDestroy.
 */
package com.jaldanor.inspect.SelfInformation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaldanor.inspect.Activity.Main;
import com.jaldanor.inspect.R;
import com.jaldanor.inspect.Util.Diary;
import com.jaldanor.inspect.Util.SharedPreferencesHelper;
import com.jaldanor.inspect.wxapi.OnResponseListener;
import com.jaldanor.inspect.wxapi.WXShare;
import com.jaldanor.inspect_normal.NormalLoginAndRegister.NormalMainActivity;
import com.jaldanor.inspect_simple.LoginAndRegister.SimpleMainActivity;

public class CSet extends Activity implements OnClickListener {
	private ImageView back;
	private Button quit_text;
	RelativeLayout set_one;
	RelativeLayout set_two;
	RelativeLayout set_three;
	RelativeLayout set_four;
	RadioButton comp;
	RadioButton nor;
	RadioButton sim;
	RelativeLayout change1;
	RelativeLayout change2;
	RelativeLayout change3;
	TextView sure;  //弹窗版本确定
	TextView deny;  //弹窗版本取消
	TextView changetext;   //弹窗版本2
	AlertDialog dialog;
	/**
	 * Edition picked by the last row click: 0 complete, 1 normal, 2 simple. showDialog branches on
	 * it to choose both the prompt and the edition written on confirm.
	 */
	int state=-1;  //切换版本的状态
	private SharedPreferencesHelper sharedPreferencesHelper; // 本地保存
	WXShare wxShare;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.set);
		bindView();
		// SuggestFeedBack opens the same "dzh" store, and the confirm buttons and logout below
		// write to this one.
		sharedPreferencesHelper = new SharedPreferencesHelper(CSet.this, "dzh");
		// An unset version reads as the empty string, which matches none of the three checks
		// below, so all three rows stay visible.
		String choose = sharedPreferencesHelper.getSharedPreference("version", "").toString();
		// The radio buttons only display the choice: without click and focus they change only
		// through the row listeners, which check one and clear the other two.
		nor.setClickable(false);
		comp.setClickable(false);
		sim.setClickable(false);
		nor.setFocusable(false);
		comp.setFocusable(false);
		sim.setFocusable(false);
		Diary.Out("choose-="+choose);
		if(choose.equals("complete") ){
			change1.setVisibility(View.GONE);
		}
		if(choose.equals("normal") ){
			change2.setVisibility(View.GONE);
		}
		if(choose.equals("simple") ){
			change3.setVisibility(View.GONE);
		}
		// Each row listener sets state before calling showDialog, because showDialog reads state
		// to decide which handlers to attach.
		change1.setOnClickListener(new OnClickListener() {  //完整版
			@Override
			public void onClick(View v) {
				nor.setChecked(false);
				sim.setChecked(false);
				comp.setChecked(true);
				state=0;
				showDialog();
			}
		});
		change2.setOnClickListener(new OnClickListener() {     //普通版
			@Override
			public void onClick(View v) {
				comp.setChecked(false);
				sim.setChecked(false);
				nor.setChecked(true);
				state=1;
				showDialog();
			}
		});
		change3.setOnClickListener(new OnClickListener() {   //简易版
			@Override
			public void onClick(View v) {
				nor.setChecked(false);
				comp.setChecked(false);
				sim.setChecked(true);
				state=2;
				showDialog();
			}
		});
		
		// The listener callbacks are empty, so a share outcome causes no visible reaction on this
		// screen.
		wxShare = new WXShare(this);
		wxShare.setListener(new OnResponseListener() {
			@Override
			public void onSuccess() {

			}

			@Override
			public void onFail(String message) {

			}

			@Override
			public void onCancel() {

			}
		});
	}
	
    @Override
    protected void onStart() {
        super.onStart();
        wxShare.register();
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy pairs with the register call in onStart.
        wxShare.unregister();
        super.onDestroy();
    }
	
	/**
	 * Only back, the logout button and the four set rows go through onClick; the change rows get
	 * their own listeners in onCreate and the radio buttons get none.
	 */
	private void bindView() {
		quit_text = (Button)findViewById(R.id.quit_text);
		quit_text.setOnClickListener(this);
		back = (ImageView)findViewById(R.id.back);
		back.setOnClickListener(this);
		set_one = (RelativeLayout)findViewById(R.id.set_one);
		set_one.setOnClickListener(this);
		set_two = (RelativeLayout)findViewById(R.id.set_two);
		set_two.setOnClickListener(this);
		set_three = (RelativeLayout)findViewById(R.id.set_three);
		set_three.setOnClickListener(this);
		set_four = (RelativeLayout)findViewById(R.id.set_four);
		set_four.setOnClickListener(this);
		change1 = (RelativeLayout)findViewById(R.id.change1);
		change2 = (RelativeLayout)findViewById(R.id.change2);
		change3 = (RelativeLayout)findViewById(R.id.change3);
		comp  = (RadioButton)findViewById(R.id.comp);
		nor = (RadioButton)findViewById(R.id.nor);
		sim  = (RadioButton)findViewById(R.id.sim);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back:
			finish();
			break;
		case R.id.set_one:
			// Hands a fixed text to WXShare; the result reaches the empty listener set in
			// onCreate.
			wxShare.share("分享成功");
			break;
		case R.id.set_two:           //意见反馈
			Intent intent3 = new Intent(CSet.this,SuggestFeedBack.class);
			startActivity(intent3);
			break;
		case R.id.set_three:
			Intent intent4 = new Intent(CSet.this,UseHelper.class);
			startActivity(intent4);
			break;
		case R.id.set_four:
			Intent intent5 = new Intent(CSet.this,AboutUs.class);
			startActivity(intent5);
			break;
		case R.id.quit_text:
			//clear本地SharedPrefrences
			String version =sharedPreferencesHelper.getSharedPreference("version", "").toString();
			sharedPreferencesHelper.clear();
			sharedPreferencesHelper.put("version", version);
			Diary.Out(version);
			Diary.Out("mobile="+sharedPreferencesHelper.getSharedPreference("mobile", "").toString());
			Intent intent = new Intent(CSet.this, version.equals("normal") ? NormalMainActivity.class : Main.class);
			startActivity(intent);
			finish();         // 注销后finish版本
			// Any receiver registered for the "finishForthActivity" action is notified after this
			// screen has started the next one and finished.
			Intent intent2 = new Intent("finishForthActivity");
			sendBroadcast(intent2);
			break;
		}
	}
	/**
	 * Each call inflates a fresh versiondialog view and binds sure, deny and the prompt text into
	 * the fields, replacing those from earlier calls.
	 */
	private void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(CSet.this);
		View view = LayoutInflater.from(CSet.this).inflate(R.layout.versiondialog, null);
		builder.setView(view);
		builder.setCancelable(true);
		sure = (TextView) view.findViewById(R.id.sure);
		deny = (TextView) view.findViewById(R.id.deny);
		changetext=(TextView) view.findViewById(R.id.whether);
		// Only the branch matching state attaches handlers, so the prompt and the edition written
		// on confirm always match the row that was clicked.
		if (state==0)
		{
			changetext.setText("是否切换至完整版？");
			sure.setOnClickListener(new OnClickListener() { //更换成完整版
				@Override
				public void onClick(View v) {
					// remove before put leaves only the new value under "version", which the next
					// launch of this screen reads to hide that edition's row.
					sharedPreferencesHelper.remove("version");
					sharedPreferencesHelper.put("version", "complete");
					Intent intent = new Intent(CSet.this, Main.class);
					startActivity(intent);
					finish();  //进入主界面，原界面finish
					Intent intent2 = new Intent("finishForthActivity");
					sendBroadcast(intent2);
					dialog.dismiss();                //dialog消失
				}
			});
			deny.setOnClickListener(new OnClickListener() {    //取消更换版本
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			
		}
		if (state==1)
		{
			changetext.setText("是否切换至普通版？");
			sure.setOnClickListener(new OnClickListener() { //更换成普通版
				@Override
				public void onClick(View v) {
					sharedPreferencesHelper.remove("version");
					sharedPreferencesHelper.put("version", "normal");
					Intent intent = new Intent(CSet.this, NormalMainActivity.class);
					startActivity(intent);
					finish();  //进入主界面，原界面finish
					Intent intent2 = new Intent("finishForthActivity");
					sendBroadcast(intent2);
					dialog.dismiss();                //dialog消失
				}
			});
			deny.setOnClickListener(new OnClickListener() {    //取消更换版本
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
		if (state==2)
		{
			changetext.setText("是否切换至简易版？");
			sure.setOnClickListener(new OnClickListener() { //更换成简易版
				@Override
				public void onClick(View v) {
					sharedPreferencesHelper.remove("version");
					sharedPreferencesHelper.put("version", "simple");
					Intent intent = new Intent(CSet.this, SimpleMainActivity.class);
					startActivity(intent);
					finish();  //进入主界面，原界面finish
					Intent intent2 = new Intent("finishForthActivity");
					sendBroadcast(intent2);
					dialog.dismiss();                //dialog消失
				}
			});
			deny.setOnClickListener(new OnClickListener() {    //取消更换版本
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
		// The handlers read the dialog field at click time, so it must be assigned here before
		// show makes the buttons clickable.
		dialog = builder.create();
		dialog.show();
	}
}
