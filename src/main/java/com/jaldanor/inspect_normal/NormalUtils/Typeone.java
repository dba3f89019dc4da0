/*
 * Renders one row of five numbered inspection-point cells and opens the point editor when a label
 * is tapped. Each cell is a label with a right connector image and a bottom connector image.
 * Callers use update(id, p): p is the row index that numbers the cells p*5+1 to p*5+5 from left to
 * right, and id selects which cells and connectors appear. initUi sets labels and visibility and
 * looks up each cell's point id in the static array Inspection_Check_In.jaid, which must be filled
 * beforehand. update then re-shows the first id cells when id is positive.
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
import com.jaldanor.inspect.Util.SharedPreferencesHelper;
import com.jaldanor.inspect.ForthLevel.Edit_Inspection_Point;
import com.jaldanor.inspect_normal.NormalTable.Inspection_Check_In;

import org.json.JSONException;

public class Typeone extends LinearLayout {
	private int position;
	private ImageView ivb1;
	private ImageView ivb2;
	private ImageView ivb3;
	private ImageView ivb4;
	private ImageView ivb5;
	private ImageView ivr1;
	private ImageView ivr2;
	private ImageView ivr3;
	private ImageView ivr4;
	private ImageView ivr5;
	private SharedPreferencesHelper sharedPreferencesHelper;
	private String url = "https://api.sample.example/Ctlapi/getpointbyid";
	private ImageView[] ivr = new ImageView[5];
	private ImageView[] ivb = new ImageView[5];
	private TextView[] iv = new TextView[5];
	/**
	 * Row i holds cell i's display number in column 0 and its point id in column 1. Only rows 0 to
	 * 4 and columns 0 and 1 are written or read.
	 */
	private String[][] getid = new String[1000][1000];
	/**
	 * Sent as the tag extra when the editor activity is started.
	 */
	public static String pnt_line = "pnt_line";

	public Typeone(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.item_typeone, this);
		initView();
	}

	private void initView() {
		iv[0] = (TextView) findViewById(R.id.one_iv1);
		ivr[0] = (ImageView) findViewById(R.id.one_lright1);
		ivb[0] = (ImageView) findViewById(R.id.one_lbottom1);
		iv[1] = (TextView) findViewById(R.id.one_iv2);
		ivr[1] = (ImageView) findViewById(R.id.one_lright2);
		ivb[1] = (ImageView) findViewById(R.id.one_lbottom2);
		iv[2] = (TextView) findViewById(R.id.one_iv3);
		ivr[2] = (ImageView) findViewById(R.id.one_lright3);
		ivb[2] = (ImageView) findViewById(R.id.one_lbottom3);
		iv[3] = (TextView) findViewById(R.id.one_iv4);
		ivr[3] = (ImageView) findViewById(R.id.one_lright4);
		ivb[3] = (ImageView) findViewById(R.id.one_lbottom4);
		iv[4] = (TextView) findViewById(R.id.one_iv5);
		ivr[4] = (ImageView) findViewById(R.id.one_lright5);
		ivb[4] = (ImageView) findViewById(R.id.one_lbottom5);

	}

	/**
	 * An id of -1 or 0 means a full row: cells 0 to 3 show right connectors, and cell 4 shows a
	 * bottom connector for -1 or no connector for 0. Any other id hides every cell and leaves
	 * update to reveal the occupied ones.
	 */
	private void initUi(int id) {
		for (int i = 0; i < 5; i++) {
			// 该路线的巡检点是0个或者有
			if (id == -1 || id == 0) {
				if (i < 4) {
					ivr[i].setVisibility(View.VISIBLE);
					ivb[i].setVisibility(View.INVISIBLE);
					iv[i].setVisibility(View.VISIBLE);
				} else {
					if (id == 0) {
						ivr[i].setVisibility(View.INVISIBLE);
						ivb[i].setVisibility(View.INVISIBLE);
						iv[i].setVisibility(View.VISIBLE);
					} else if (id == -1) {
						ivr[i].setVisibility(View.INVISIBLE);
						ivb[i].setVisibility(View.VISIBLE);
						iv[i].setVisibility(View.VISIBLE);
					}
				}
				iv[i].setText(position * 5 + (i + 1) + "");
			} else {

				ivr[i].setVisibility(View.INVISIBLE);
				ivb[i].setVisibility(View.INVISIBLE);
				iv[i].setVisibility(View.INVISIBLE);
				iv[i].setText(position * 5 + (i + 1) + "");
			}
			final String positionnow = (position * 5 + (i + 1)) + "";
			getid[i][0] = positionnow;
			try {
				// The 1-based cell number minus one indexes jaid, so row 1, cell 2 reads entry 7.
				// A missing entry is only logged, and the id slot keeps its earlier value.
				getid[i][1] = Inspection_Check_In.jaid.getJSONObject(
						position * 5 + (i + 1) - 1).getString("id");
				Diary.Out("one=" + getid[i][1]);

			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Each call replaces the cell's listener. A tap starts the editor once for every getid
			// row whose number equals this cell's, passing that row's point id.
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

	/**
	 * A positive id is the count of occupied cells and must not exceed 5, the array length. For
	 * example, id 3 shows cells 0 to 2 with right connectors on cells 0 and 1 only, so the last
	 * occupied cell ends the line while cells 3 and 4 stay hidden.
	 */
	public void update(int id, int p) {
		position = p;
		initUi(id);
		// 传进来的id是个数，也就是巡检对象的数量
		if (id > 0) {
			for (int i = 0; i < id; i++) {
				if (i < id - 1) {
					ivr[i].setVisibility(View.VISIBLE);
					ivb[i].setVisibility(View.INVISIBLE);
					iv[i].setVisibility(View.VISIBLE);

				} else {
					ivr[i].setVisibility(View.INVISIBLE);
					ivb[i].setVisibility(View.INVISIBLE);
					iv[i].setVisibility(View.VISIBLE);

				}
			}
		}
	}
}
