/*
 * Shows six checkable switches that start unchecked, each flipping its own checked state and
 * String tag when clicked, plus back and save buttons that both close the screen with finish().
 * onCreate has to call bindView before wiring any listener, because every view field stays null
 * until bindView looks it up in the inflated layout.
 */
package com.jaldanor.inspect.ForthLevel;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldanor.inspect.R;

public class Set_Notify_Message extends Activity {

	private ImageView back;
	private TextView save;
	/**
	 * Six switches with identical handlers; each switch's tag records what its last click did.
	 */
	private CheckedTextView wiperSwitch1, wiperSwitch2, wiperSwitch3,
			wiperSwitch4, wiperSwitch5, wiperSwitch6;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title window feature must be requested before setContentView, since Android
		// rejects feature requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.set_notify_message);

		bindView();

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Each switch is forced unchecked here whatever the layout says, and its tag stays unset
		// until the first click.
		wiperSwitch1.setChecked(false);
		wiperSwitch1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The handler flips the state by hand: a click on a checked switch unchecks it and
				// tags it "1", and a click on an unchecked switch tags it "0" and checks it.
				if (wiperSwitch1.isChecked()) {
					wiperSwitch1.setChecked(false);
					wiperSwitch1.setTag("1");

				} else {
					wiperSwitch1.setTag("0");
					wiperSwitch1.setChecked(true);
				}
			}
		});
		// Switches 2 to 6 repeat the same pattern, so changing the click behaviour means editing
		// all six copies alike.
		wiperSwitch2.setChecked(false);
		wiperSwitch2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (wiperSwitch2.isChecked()) {
					wiperSwitch2.setChecked(false);
					wiperSwitch2.setTag("1");

				} else {
					wiperSwitch2.setTag("0");
					wiperSwitch2.setChecked(true);
				}
			}
		});

		wiperSwitch3.setChecked(false);
		wiperSwitch3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (wiperSwitch3.isChecked()) {
					wiperSwitch3.setChecked(false);
					wiperSwitch3.setTag("1");

				} else {
					wiperSwitch3.setTag("0");
					wiperSwitch3.setChecked(true);
				}
			}
		});

		wiperSwitch4.setChecked(false);
		wiperSwitch4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (wiperSwitch4.isChecked()) {
					wiperSwitch4.setChecked(false);
					wiperSwitch4.setTag("1");

				} else {
					wiperSwitch4.setTag("0");
					wiperSwitch4.setChecked(true);
				}
			}
		});

		wiperSwitch5.setChecked(false);
		wiperSwitch5.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (wiperSwitch5.isChecked()) {
					wiperSwitch5.setChecked(false);
					wiperSwitch5.setTag("1");

				} else {
					wiperSwitch5.setTag("0");
					wiperSwitch5.setChecked(true);
				}
			}
		});

		wiperSwitch6.setChecked(false);
		wiperSwitch6.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (wiperSwitch6.isChecked()) {
					wiperSwitch6.setChecked(false);
					wiperSwitch6.setTag("1");

				} else {
					wiperSwitch6.setTag("0");
					wiperSwitch6.setChecked(true);
				}
			}
		});
	}

	/**
	 * Looks up the eight views by id in the layout set in onCreate; each cast throws
	 * ClassCastException if its id names a different widget type.
	 */
	private void bindView() {
		back = (ImageView) findViewById(R.id.back);
		save = (TextView) findViewById(R.id.save);
		wiperSwitch1 = (CheckedTextView) findViewById(R.id.wiperSwitch1);
		wiperSwitch2 = (CheckedTextView) findViewById(R.id.wiperSwitch2);
		wiperSwitch3 = (CheckedTextView) findViewById(R.id.wiperSwitch3);
		wiperSwitch4 = (CheckedTextView) findViewById(R.id.wiperSwitch4);
		wiperSwitch5 = (CheckedTextView) findViewById(R.id.wiperSwitch5);
		wiperSwitch6 = (CheckedTextView) findViewById(R.id.wiperSwitch6);
	}
}
