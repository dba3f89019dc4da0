/*
 * Draws one row of five inspection-point cells whose numbers run right to left, and opens the
 * point editor when a label is tapped. update(id, p) stores the row index p, so cell i shows
 * p*5+(5-i): for p 1, the cells read 10, 9, 8, 7, 6. initUi sets connector visibility and fetches
 * each cell's point id from Inspection_Check_In.jaid. For a positive id, update then keeps only
 * the rightmost id cells visible.
 */
package com.jaldanor.inspect_normal.NormalUtils;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldanor.inspect.R;
import com.jaldanor.inspect.ForthLevel.Edit_Inspection_Point;
import com.jaldanor.inspect_normal.NormalTable.Inspection_Check_In;

import org.json.JSONException;

public class Typetwo extends LinearLayout {
	private int position;
	private ImageView[] ivr = new ImageView[5];
	private ImageView[] ivb = new ImageView[5];
	private TextView[] iv = new TextView[5];
	public static String pnt_line = "pnt_line";
/**
 * Only rows 0 to 4 are used, holding each cell's displayed number and its point id.
 */
private String[][] getid = new String[1000][1000];
	public Typetwo(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.item_typetwo, this);
		initView();
	}

	private void initView() {
		iv[0] = (TextView) findViewById(R.id.two_iv1);
		ivr[0] = (ImageView) findViewById(R.id.two_right1);
		ivb[0] = (ImageView) findViewById(R.id.two_lbottom1);
		iv[1] = (TextView) findViewById(R.id.two_iv2);
		ivr[1] = (ImageView) findViewById(R.id.two_right2);
		ivb[1] = (ImageView) findViewById(R.id.two_lbottom2);
		iv[2] = (TextView) findViewById(R.id.two_iv3);
		ivr[2] = (ImageView) findViewById(R.id.two_right3);
		ivb[2] = (ImageView) findViewById(R.id.two_lbottom3);
		iv[3] = (TextView) findViewById(R.id.two_iv4);
		ivr[3] = (ImageView) findViewById(R.id.two_right4);
		ivb[3] = (ImageView) findViewById(R.id.two_lbottom4);
		iv[4] = (TextView) findViewById(R.id.two_iv5);
		ivr[4] = (ImageView) findViewById(R.id.two_right5);
		ivb[4] = (ImageView) findViewById(R.id.two_lbottom5);

	}

	/**
	 * For id 0 or -1, cells 0 to 3 show right connectors and cell 4 shows none. Cell 0, which
	 * carries the row's highest number, also shows its bottom connector when id is -1. Any other
	 * id hides every cell before update runs.
	 */
	private void initUi(int id) {
		for (int i = 0; i < 5; i++) {
			// 该路线的巡检点是0个或者有
			if (id == 0 || id == -1) {
				if (i == 0) {
					if (id == 0) {
						ivr[0].setVisibility(View.VISIBLE);
						ivb[0].setVisibility(View.INVISIBLE);
						iv[0].setVisibility(View.VISIBLE);
					} else if (id == -1) {
						ivr[0].setVisibility(View.VISIBLE);
						ivb[0].setVisibility(View.VISIBLE);
						iv[0].setVisibility(View.VISIBLE);
					}
				} else {

					if (i < 4) {
						ivr[i].setVisibility(View.VISIBLE);
						ivb[i].setVisibility(View.INVISIBLE);
						iv[i].setVisibility(View.VISIBLE);
					} else {
						ivr[i].setVisibility(View.INVISIBLE);
						ivb[i].setVisibility(View.INVISIBLE);
						iv[i].setVisibility(View.VISIBLE);
					}

				}
				iv[i].setText(position * 5 + (5 - i) + "");
			} else {

				ivr[i].setVisibility(View.INVISIBLE);
				ivb[i].setVisibility(View.INVISIBLE);
				iv[i].setVisibility(View.INVISIBLE);
				iv[i].setText(position * 5 + (5 - i) + "");
			}
			final String positionnow = (position * 5 + (5 - i)) + "";
			getid[i][0] = positionnow;
			try {
				// The number minus one indexes jaid, so p 0, cell 0 reads entry 4 and cell 4 reads
				// entry 0. A failed lookup is only logged.
				getid[i][1] = Inspection_Check_In.jaid.getJSONObject(
						position * 5 + (5 - i) - 1).getString("id");
				Diary.Out("two=" + getid[i][1]);

			} catch (JSONException e) {
				e.printStackTrace();
			}
			// A tap starts the editor for every getid row whose number matches this cell's,
			// passing that row's point id.
			iv[i].setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Diary.Out("positionnow" + positionnow);
					for (int j = 0; j < 5; j++) {
						if (positionnow.equals(getid[j][0])) {
							Intent i = new Intent(getContext(),
									Edit_Inspection_Point.class);
							i.putExtra("tag", pnt_line);
							i.putExtra("pnt_id", getid[j][1]);
							getContext().startActivity(i);

						}
					}
				}
			});
		}
	}

	public void update(int id, int p) {
		position = p;
		initUi(id);
		if (id > 0) {
			// j is the number of leading cells to hide. For example, id 2 gives j 3: cells 0 to 2
			// are hidden, cell 3 (number p*5+2) keeps a right connector, and cell 4 (number p*5+1)
			// shows only its label.
			int j = 5 - id;
			for (int i = 0; i < 5; i++) {
				if (i < j) {
					ivr[i].setVisibility(View.INVISIBLE);
					ivb[i].setVisibility(View.INVISIBLE);
					iv[i].setVisibility(View.INVISIBLE);
				} else {
					if (i == 4) {
						ivr[i].setVisibility(View.INVISIBLE);
						ivb[i].setVisibility(View.INVISIBLE);
						iv[i].setVisibility(View.VISIBLE);
					} else {
						ivr[i].setVisibility(View.VISIBLE);
						ivb[i].setVisibility(View.INVISIBLE);
						iv[i].setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}
}
