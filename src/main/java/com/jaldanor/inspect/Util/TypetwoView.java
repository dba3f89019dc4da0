/*
 * Shows one row of five numbered inspection points for a route editor, each cell a number text
 * plus two images, ivr and ivb, and opens the point editor for the number tapped. update sets the
 * row index and a display mode d. initUi then numbers the cells, looks up each point's id in the
 * hosting editor's jaid array and wires the clicks. Last, update hides more cells when d is
 * positive. The id lookups read jaid at the moment update runs, so the editor must fill it first.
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

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The same right-to-left five-point row as Typetwo, but ids come from the jaid of the route editor
 * showing it (the complete or the simple edition's Edit_Inspection_Route). Row position p spans
 * 5p+1 to 5p+5, cell 0 holding 5p+5.
 */
public class TypetwoView extends LinearLayout {

    /**
     * Row index set by update; every point number and jaid index is derived from it.
     */
    private int position;

    private ImageView[] ivr = new ImageView[5];
    private ImageView[] ivb = new ImageView[5];
    private TextView[] iv = new TextView[5];

    /**
     * Sent as the "tag" extra of the point editor intent.
     */
    public static String pnt_line = "pnt_line";

    /**
     * Per cell: [0] is the point number as text, and [1] is its id from jaid, or null when the
     * lookup failed. The click listeners read both.
     */
    private String[][] getid = new String[5][2];

    public TypetwoView(Context context) {
        super(context);

        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.item_typetwo, this);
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

    // Both editions' route editors show this row through their Adapter_Line.
    private JSONArray jaid() {
        if (getContext() instanceof com.jaldanor.inspect_simple.Table.Edit_Inspection_Route) {
            return com.jaldanor.inspect_simple.Table.Edit_Inspection_Route.jaid;
        }
        return Edit_Inspection_Route.jaid;
    }

    private void initUi(int d) {

        // Points on this row are numbered from right to left
        for (int i = 0; i < 5; i++) {
            // Modes 0 and -1 show all five cells and differ only in cell 0, where -1 also shows
            // ivb. Any other d hides every cell here, and update shows some again when d is
            // positive.
            if (d == 0 || d == -1) {

                if (i == 0) {

                    if (d == 0) {
                        ivr[0].setVisibility(View.VISIBLE);
                        ivb[0].setVisibility(View.INVISIBLE);
                        iv[0].setVisibility(View.VISIBLE);

                    } else if (d == -1) {
                        ivr[0].setVisibility(View.VISIBLE);
                        ivb[0].setVisibility(View.VISIBLE);
                        iv[0].setVisibility(View.VISIBLE);

                    }
                } else if (i == 4) {

                    ivr[i].setVisibility(View.INVISIBLE);
                    ivb[i].setVisibility(View.INVISIBLE);
                    iv[i].setVisibility(View.VISIBLE);

                } else {
                    ivr[i].setVisibility(View.VISIBLE);
                    ivb[i].setVisibility(View.INVISIBLE);
                    iv[i].setVisibility(View.VISIBLE);

                }

                // Example: position 2 gives cell 0 the number 15 and cell 4 the number 11.
                iv[i].setText(position * 5 + (5 - i) + "");


            } else {
                ivr[i].setVisibility(View.INVISIBLE);
                ivb[i].setVisibility(View.INVISIBLE);
                iv[i].setVisibility(View.INVISIBLE);
                iv[i].setText(position * 5 + (5 - i) + "");

            }

            final String positionnow = position * 5 + (5 - i) + "";

            getid[i][0] = positionnow;
            getid[i][1] = null;

            try {
                // Point number minus one gives the jaid index.
                getid[i][1] = jaid().getJSONObject(position * 5 + (5 - i) - 1).getString("id");
                Diary.Out("two=" + getid[i][1]);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            iv[i].setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {


                    Diary.Out("positionnow" + positionnow);
                    // positionnow is unique within the row, so at most one cell matches and at
                    // most one editor starts.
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
     * A positive d keeps only the last d cells visible, which hold the row's lowest numbers.
     * Example: d = 2 gives len 3, so cells 0 to 2 are hidden, cell 3 (5p+2) shows with ivr, and
     * cell 4 (5p+1) shows its number alone. A d of 5 or more leaves all five cells visible.
     */
    public void update(int d, int position) {
        this.position = position;
        initUi(d);

        if (d > 0) {

            int len = 5 - d;

            for (int i = 0; i < 5; i++) {

                if (i < len) {

                    ivr[i].setVisibility(View.INVISIBLE);
                    ivb[i].setVisibility(View.INVISIBLE);
                    iv[i].setVisibility(View.INVISIBLE);

                } else if (i == 4) {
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
