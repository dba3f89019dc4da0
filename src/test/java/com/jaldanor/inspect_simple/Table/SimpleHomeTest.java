package com.jaldanor.inspect_simple.Table;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.GridView;
import android.widget.TextView;

import com.jaldanor.inspect.AppTest;
import com.jaldanor.inspect.R;
import com.jaldanor.inspect_simple.LoginAndRegister.SimpleMainActivity;
import com.jaldanor.inspect_simple.Scan.ScanActivity;

import org.junit.Test;

// The simple home grid, reached from the invite page with a stored session.
public class SimpleHomeTest extends AppTest {

    private FirstActivity home(int items) {
        start(SimpleMainActivity.class);
        FirstActivity first = follow(FirstActivity.class);
        assertEquals(items, ((GridView) first.findViewById(R.id.gridview)).getAdapter().getCount());
        return first;
    }

    // Item i shows its label and opens its screen, with the record kind a list is to show.
    private void opens(FirstActivity first, int i, String label, Class<? extends Activity> screen, String record) {
        GridView grid = first.findViewById(R.id.gridview);
        TextView text = grid.getAdapter().getView(i, null, grid).findViewById(R.id.item_text);
        assertEquals(label, text.getText().toString());
        grid.performItemClick(null, i, i);
        assertEquals(record, started(screen).getStringExtra("record"));
    }

    @Test
    public void publisherGridItemsOpenTheirScreens() throws Exception {
        signedInPublisher("13800000001");
        FirstActivity first = home(4);
        opens(first, 0, "项目管理", Project_Info.class, null);
        opens(first, 1, "巡检记录", Inspection_Records.class, "all");
        opens(first, 2, "巡检计划", PlanActivity.class, null);
        opens(first, 3, "我的", ForthActivity.class, null);
        click(first, R.id.scan);
        started(ScanActivity.class);
    }

    @Test
    public void executorHasNoProjectItem() throws Exception {
        signedInExecutor("13900000002");
        FirstActivity first = home(3);
        opens(first, 0, "巡检记录", Inspection_Records.class, "all");
        opens(first, 1, "巡检计划", PlanActivity.class, null);
        opens(first, 2, "我的", ForthActivity.class, null);
    }
}
