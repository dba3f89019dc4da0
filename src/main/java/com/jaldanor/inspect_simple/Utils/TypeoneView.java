/*
 * A five-cell row of a line of inspection points, with each cell's label, right connector and
 * bottom connector kept at the same index in iv, ivr and ivb. update records the zero-based row
 * index and calls initUi. initUi sets visibility for the row kind, numbers cells position*5+i+1,
 * and stores each label with its point id from Edit_Inspection_Route.jaid in getid. When data is
 * positive, update then reveals only that many cells. A click on a label opens
 * Edit_Inspection_Point with the matching id and tag pnt_line.
 */
package com.jaldanor.inspect_simple.Utils;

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
import com.jaldanor.inspect_simple.Table.Edit_Inspection_Route;

import org.json.JSONException;

// 巡检点模式
public class TypeoneView extends LinearLayout {
    private ImageView ivb1, ivb2, ivb3, ivb4, ivb5;
    private ImageView ivr1, ivr2, ivr3, ivr4, ivr5;

    /**
     * Sent as the "tag" extra when opening Edit_Inspection_Point.
     */
    public static String pnt_line = "pnt_line";

    private SharedPreferencesHelper sharedPreferencesHelper;

    private String url = "https://api.siteinspect.example/Ctlapi/getpointbyid";


    private ImageView ivr[] = new ImageView[5];
    private ImageView ivb[] = new ImageView[5];
    private TextView iv[] = new TextView[5];

    /**
     * Row i holds cell i's label in column 0 and point id in column 1; nothing beyond the first
     * five rows and two columns is touched.
     */
    private String getid[][] = new String[1000][1000];


    public TypeoneView(final Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.item_typeone, this);
        initView();
    }

    /**
     * Row index used for labels and jaid lookups; update assigns it before calling initUi.
     */
    private int position;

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

    // 更新ui
    private void initUi(int num) {
        for (int i = 0; i < 5; i++) {
            // Values -1 and 0 draw a full row with right connectors on cells 0 to 3. For cell 4, 0
            // shows the label alone and -1 adds the bottom connector that leads to the next row.
            if (num == -1 || num == 0) {
                if (i < 4) {
                    ivr[i].setVisibility(View.VISIBLE);
                    ivb[i].setVisibility(View.INVISIBLE);
                    iv[i].setVisibility(View.VISIBLE);
                } else {
                    if (num == 0) {
                        ivr[i].setVisibility(View.INVISIBLE);
                        ivb[i].setVisibility(View.INVISIBLE);
                        iv[i].setVisibility(View.VISIBLE);
                    } else if (num == -1) {
                        ivr[i].setVisibility(View.INVISIBLE);
                        ivb[i].setVisibility(View.VISIBLE);
                        iv[i].setVisibility(View.VISIBLE);
                    }
                }
                iv[i].setText((position * 5 + i + 1) + "");
            } else {
                ivr[i].setVisibility(View.INVISIBLE);
                ivb[i].setVisibility(View.INVISIBLE);
                iv[i].setVisibility(View.INVISIBLE);
                iv[i].setText((position * 5 + i + 1) + "");
            }

            // For row 3, cell 4, this gives label "20" and jaid index 19.
            final String positionnow = (position * 5 + i + 1) + "";
            getid[i][0] = positionnow;
            try {
                // An index beyond jaid's length throws JSONException, which is printed while
                // getid[i][1] keeps its previous value.
                getid[i][1] = Edit_Inspection_Route.jaid.getJSONObject(position * 5 + i+1-1).getString("id");
                Diary.Out("one=" + getid[i][1]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            iv[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Diary.Out("positionnow" + positionnow);
                    // getid is read at click time, and the only match is the slot holding this
                    // cell's own label.
                    for (int j = 0; j < 5; j++) {
                        if (positionnow.equals(getid[j][0])) {
                            Intent intent = new Intent(getContext(), Edit_Inspection_Point.class);
                            intent.putExtra("tag", pnt_line);
                            intent.putExtra("pnt_id", getid[j][1]);
                            getContext().startActivity(intent);
                        }
                    }
                }
            });
        }
    }

    // 巡检线
    public void update(int data, int position) {
        // Assigned first because initUi derives labels and ids from it.
        this.position = position;
        initUi(data);
        // Example: update(2, 0) labels 1 to 5, gives cell 0 a right connector, shows cell 1's
        // label only, and hides cells 2 to 4.
        if (data > 0) {
            for (int i = 0; i < data; i++) {
                // 位置小于此字段数量的显示绿线
                if (i < data - 1) {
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
