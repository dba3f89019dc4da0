/*
 * Shows one row of five numbered inspection points, numbered left to right, inflated from
 * item_typeone. It works like the check-in row, but reads point ids from the static
 * Edit_Inspection_Route.jaid array. update(d, position) stores the row index, then initUi numbers
 * the cells position*5+1 to position*5+5, sets the right (ivr) and bottom (ivb) images and fills
 * getid. Tapping a number opens Edit_Inspection_Point with that point's id. When d is positive,
 * update afterwards shows only the first d cells.
 */
package com.jaldanor.inspect.Util;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldanor.inspect.ForthLevel.Edit_Inspection_Point;
import com.jaldanor.inspect.ForthLevel.Edit_Inspection_Route;
import com.jaldanor.inspect.R;

import org.json.JSONException;

public class TypeoneView extends LinearLayout {

    private ImageView ivr1;
    private ImageView ivr2;
    private ImageView ivr3;
    private ImageView ivr4;
    private ImageView ivr5;
    private ImageView ivb1;
    private ImageView ivb2;
    private ImageView ivb3;
    private ImageView ivb4;
    private ImageView ivb5;

    private String url = "https://api.inspection.example/Ctlapi/getpointbyid";
    private SharedPreferencesHelper sharedPreferencesHelper;
    private ImageView[] ivr = new ImageView[5];
    private ImageView[] ivb = new ImageView[5];
    private TextView[] iv = new TextView[5];

    private int position;

    /**
     * Sent as the "tag" extra to Edit_Inspection_Point.
     */
    public static String pnt_line = "pnt_line";

    /**
     * Row i holds cell i's point number as a string in [i][0] and its id from jaid in [i][1]; only
     * rows 0–4 and columns 0–1 are used.
     */
    private String[][] getid = new String[1000][1000];

    public TypeoneView(Context context) {
        super(context);

        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.item_typeone, this);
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
     * If d is 0 or -1, all five numbers are shown, and cells 0–3 show the right image. Cell 4
     * hides the right image and shows the bottom image only when d is -1. For any other d, every
     * cell is hidden here so that update can reveal a partial row.
     */
    private void initUi(int d) {

        for (int i = 0; i < 5; i++) {
            if (d == -1 || d == 0) {

                if (i < 4) {
                    ivr[i].setVisibility(View.VISIBLE);
                    ivb[i].setVisibility(View.INVISIBLE);
                    iv[i].setVisibility(View.VISIBLE);

                } else {
                    if (d == 0) {
                        ivr[i].setVisibility(View.INVISIBLE);
                        ivb[i].setVisibility(View.INVISIBLE);
                        iv[i].setVisibility(View.VISIBLE);

                    } else if (d == -1) {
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

            // This is the 1-based point number, and jaid is indexed by number minus one; for
            // example, position 0 and i 4 give "5" and read entry 4.
            final String positionnow = position * 5 + (i + 1) + "";

            getid[i][0] = positionnow;


            new Edit_Inspection_Route();

            try {
                // If jaid has fewer entries, getJSONObject throws JSONException. The exception is
                // caught, so getid[i][1] keeps its value from an earlier update, or null on the
                // first one.
                getid[i][1] = Edit_Inspection_Route.jaid.getJSONObject(position * 5 + (i + 1) - 1).getString("id");
                Diary.Out("one=" + getid[i][1]);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The handler finds the getid row whose number matches this cell. Numbers in a row are
            // distinct, so it matches only this cell and starts a single activity.
            iv[i].setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Diary.Out("positionnow" + positionnow);
                    for (int j = 0; j < 5; j++) {
                        if (positionnow.equals(getid[j][0])) {

                            Intent intent = new Intent(getContext(), Edit_Inspection_Point.class);
                            intent.putExtra("tag", pnt_line);
                            intent.putExtra("pnt_id", getid[j][1]);// 点ID

                            getContext().startActivity(intent);

                        }
                    }

                }
            });

        }

    }

    /**
     * position has to be set before initUi, because initUi numbers cells and indexes jaid from it.
     * For example, d = 2 shows the right image on cell 0, only the number on cell 1, and leaves
     * cells 2–4 hidden. A d above 5 throws ArrayIndexOutOfBoundsException, because the arrays hold
     * five cells.
     */
    public void update(int d, int position) {
        this.position = position;
        initUi(d);
        if (d > 0) {
            for (int i = 0; i < d; i++) {

                if (i < d - 1) {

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
