/*
 * Settings screen for sharing, feedback, help, about, logout and switching between the complete,
 * normal and simple app versions. onCreate reads the stored "version" and hides the row for the
 * version already in use. Tapping another row checks its radio button, records the choice in state
 * and opens a confirm dialog. Confirming rewrites "version", starts that version's main activity,
 * finishes this one and sends the broadcasts "simpleForthActivity" and "simplefirstActivity".
 * WXShare is registered in onStart and unregistered in onDestroy around its use by the share row.
 */
package com.jaldanor.inspect_simple.Selfinformation;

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
import com.jaldanor.inspect.SelfInformation.AboutUs;
import com.jaldanor.inspect.Util.Diary;
import com.jaldanor.inspect.Util.SharedPreferencesHelper;
import com.jaldanor.inspect.wxapi.OnResponseListener;
import com.jaldanor.inspect.wxapi.WXShare;
import com.jaldanor.inspect_normal.NormalLoginAndRegister.NormalMainActivity;
import com.jaldanor.inspect_simple.LoginAndRegister.SimpleMainActivity;

public class Set extends Activity implements OnClickListener {

	private ImageView back;
	private Button quit_text;
	RelativeLayout set_one;
	RelativeLayout set_two;
	RelativeLayout set_three;
	RelativeLayout set_four;

	RelativeLayout change1, change2, change3;
	RadioButton comp, nor, sim;

	WXShare wxShare;
	/**
	 * Records which version row was tapped: 0 is complete, 1 is normal and 2 is simple, with -1
	 * until a row is tapped. showDialog reads it to pick the prompt and the confirm action.
	 */
	int state = -1;

	/**
	 * Holds the most recently created dialog. The button listeners dismiss through this field, so
	 * it must be assigned before any button can be pressed.
	 */
	AlertDialog dialog;
	TextView sure, deny, changetext;

	private SharedPreferencesHelper sharedPreferencesHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.set);

		bindView();

		sharedPreferencesHelper = new SharedPreferencesHelper(this, "dzh");
		String choose = sharedPreferencesHelper.getSharedPreference("version", "").toString();
		
		// The radio buttons only display state. With clicks and focus disabled, taps go to the
		// enclosing change rows, whose listeners set the check state by hand.
		nor.setClickable(false);
		comp.setClickable(false);
		sim.setClickable(false);
		
		nor.setFocusable(false);
		comp.setFocusable(false);
		sim.setFocusable(false);
		Diary.Out("choose-=" + choose);
		// A stored value that matches none of the three, including the empty default, hides no
		// row, so all three switch options show.
		if (choose.equals("complete")) {
			change1.setVisibility(View.GONE);
		}
		if (choose.equals("normal")) {
			change2.setVisibility(View.GONE);
		}
		if (choose.equals("simple")) {
			change3.setVisibility(View.GONE);
		}
		change1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				nor.setChecked(false);
				sim.setChecked(false);
				comp.setChecked(true);
				state = 0;
				showDialog();
			}
		});

		change2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				comp.setChecked(false);
				sim.setChecked(false);
				nor.setChecked(true);
				state = 1;
				showDialog();
			}
		});

		change3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				nor.setChecked(false);
				comp.setChecked(false);
				sim.setChecked(true);
				state = 2;
				showDialog();
			}
		});

		wxShare = new WXShare(this);
		// All three callbacks are empty, so share results give no feedback on this screen.
		wxShare.setListener(new OnResponseListener() {

			@Override
			public void onSuccess() {
			}

			@Override
			public void onCancel() {
			}

			@Override
			public void onFail(String message) {
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registered here, before the share row can be tapped, and paired with unregister in
		// onDestroy.
		wxShare.register();
	}

	@Override
	protected void onDestroy() {
		wxShare.unregister();
		super.onDestroy();
	}

	private void bindView() {
		quit_text = (Button) findViewById(R.id.quit_text);
		quit_text.setOnClickListener(this);

		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);

		set_one = (RelativeLayout) findViewById(R.id.set_one);
		set_one.setOnClickListener(this);

		set_two = (RelativeLayout) findViewById(R.id.set_two);
		set_two.setOnClickListener(this);

		set_three = (RelativeLayout) findViewById(R.id.set_three);
		set_three.setOnClickListener(this);

		set_four = (RelativeLayout) findViewById(R.id.set_four);
		set_four.setOnClickListener(this);

		change1 = (RelativeLayout) findViewById(R.id.change1);
		change2 = (RelativeLayout) findViewById(R.id.change2);
		change3 = (RelativeLayout) findViewById(R.id.change3);

		comp = (RadioButton) findViewById(R.id.comp);
		nor = (RadioButton) findViewById(R.id.nor);
		sim = (RadioButton) findViewById(R.id.sim);

	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.set_one:
			wxShare.share("分享成功");
			break;
		case R.id.set_two:
			intent = new Intent(this, SuggestFeedBack.class);
			startActivity(intent);
			break;
		case R.id.set_three:
			intent = new Intent(this, UseHelper.class);
			startActivity(intent);
			break;
		case R.id.set_four:
			intent = new Intent(this, AboutUs.class);
			startActivity(intent);
			break;
		case R.id.quit_text:// 退出登录：清除sharedpreference，只保留版本

			// The version is read before clear() because clear() wipes every key. Writing it back
			// keeps the chosen version across logout, while uid, sign and every other key are
			// dropped.
			String version = sharedPreferencesHelper.getSharedPreference("version", "").toString();
			sharedPreferencesHelper.clear();
			sharedPreferencesHelper.put("version", version);
			Diary.Out(version);
			Diary.Out("mobile=" + sharedPreferencesHelper.getSharedPreference("mobile", "").toString());
			// Logout always lands on the simple version's main activity, whatever version was
			// stored.
			intent = new Intent(this, SimpleMainActivity.class);
			startActivity(intent);
			finish();
			// These are the same two broadcasts the version switch sends, so any receiver
			// registered for these actions hears the logout too.
			intent = new Intent("simpleForthActivity");
			sendBroadcast(intent);
			intent = new Intent("simplefirstActivity");
			sendBroadcast(intent);
			break;
		}
	}

	private void showDialog() {
		// Builds a new view and dialog on every call. Listeners are attached to this view's
		// buttons according to state before the dialog is created.
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(Set.this);
		LayoutInflater inflater = LayoutInflater.from(Set.this);
		View view = inflater.inflate(R.layout.versiondialog, null);
		builder.setView(view);
		builder.setCancelable(true);

		sure = (TextView) view.findViewById(R.id.sure);
		deny = (TextView) view.findViewById(R.id.deny);
		changetext = (TextView) view.findViewById(R.id.whether);
		if (state == 0) {
			changetext.setText("是否切换至完整版？");
			sure.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each confirm listener follows the same order: store the new version, start
					// its main activity, finish this screen, broadcast, then dismiss.
					sharedPreferencesHelper.remove("version");
					sharedPreferencesHelper.put("version", "complete");
					Intent intent = new Intent(Set.this, Main.class);
					startActivity(intent);
					finish();
					intent = new Intent("simpleForthActivity");
					sendBroadcast(intent);
					intent = new Intent("simplefirstActivity");
					sendBroadcast(intent);
					dialog.dismiss();
				}
			});
			deny.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
		if (state == 1) {
			changetext.setText("是否切换至普通版？");
			sure.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					sharedPreferencesHelper.remove("version");
					sharedPreferencesHelper.put("version", "normal");
					Intent intent = new Intent(Set.this, NormalMainActivity.class);
					startActivity(intent);
					finish();
					intent = new Intent("simpleForthActivity");
					sendBroadcast(intent);
					intent = new Intent("simplefirstActivity");
					sendBroadcast(intent);
					dialog.dismiss();
					dialog.dismiss();
				}
			});
			deny.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
		if (state == 2) {
			changetext.setText("是否切换至简易版？");
			sure.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					sharedPreferencesHelper.remove("version");
					sharedPreferencesHelper.put("version", "simple");
					Intent intent = new Intent(Set.this, SimpleMainActivity.class);
					startActivity(intent);
					finish();
					intent = new Intent("simpleForthActivity");
					sendBroadcast(intent);
					intent = new Intent("simplefirstActivity");
					sendBroadcast(intent);
					dialog.dismiss();
				}
			});
			deny.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
		// Assigned before show(), so whenever a listener above runs, dialog refers to this
		// instance and not an earlier one.
		dialog = builder.create();
		dialog.show();
	}
}
