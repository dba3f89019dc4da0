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

    private int position;

    private ImageView[] ivr = new ImageView[5];
    private ImageView[] ivb = new ImageView[5];
    private TextView[] iv = new TextView[5];

    public static String pnt_line = "pnt_line";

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

    /**
     * d of 0 or -1 marks a full row; with -1, cell 0 (the row's last point) also shows the bottom
     * connector to the next row. Any other d hides all cells until update reveals the partial row.
     */
    private void initUi(int d) {

        for (int i = 0; i < 5; i++) {
            if (d == 0 || d == -1) {
                if (i == 0) {
                    ivr[0].setVisibility(View.VISIBLE);
                    ivb[0].setVisibility(d == -1 ? View.VISIBLE : View.INVISIBLE);
                } else if (i == 4) {
                    // Cell 4 holds the row's first point and has no right connector.
                    ivr[i].setVisibility(View.INVISIBLE);
                    ivb[i].setVisibility(View.INVISIBLE);
                } else {
                    ivr[i].setVisibility(View.VISIBLE);
                    ivb[i].setVisibility(View.INVISIBLE);
                }
                iv[i].setVisibility(View.VISIBLE);
            } else {
                ivr[i].setVisibility(View.INVISIBLE);
                ivb[i].setVisibility(View.INVISIBLE);
                iv[i].setVisibility(View.INVISIBLE);
            }

            final String positionnow = position * 5 + (5 - i) + "";
            iv[i].setText(positionnow);
            getid[i][0] = positionnow;
            getid[i][1] = null;

            try {
                // Point number minus one gives the jaid index.
                getid[i][1] = jaid().getJSONObject(position * 5 + (5 - i) - 1).getString("id");
                Diary.Out("two=" + getid[i][1]);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            final int cell = i;
            iv[i].setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Diary.Out("positionnow" + positionnow);
                    Intent intent = new Intent(getContext(), Edit_Inspection_Point.class);
                    intent.putExtra("tag", pnt_line);
                    intent.putExtra("pnt_id", getid[cell][1]);// 点ID
                    getContext().startActivity(intent);
                }
            });

        }

    }

    /**
     * A positive d is the number of points on a short last row; they fill from the right, so the
     * first 5-d cells stay hidden.
     */
    public void update(int d, int position) {
        this.position = position;
        initUi(d);

        if (d > 0) {
            for (int i = 5 - d; i < 5; i++) {
                ivr[i].setVisibility(i == 4 ? View.INVISIBLE : View.VISIBLE);
                ivb[i].setVisibility(View.INVISIBLE);
                iv[i].setVisibility(View.VISIBLE);
            }
        }

    }
}
