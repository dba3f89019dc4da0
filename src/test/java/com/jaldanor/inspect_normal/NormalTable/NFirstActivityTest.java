package com.jaldanor.inspect_normal.NormalTable;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.GridView;
import android.widget.TextView;

import com.jaldanor.inspect.AppTest;
import com.jaldanor.inspect.R;
import com.jaldanor.inspect.Scan.ScanActivity;
import com.jaldanor.inspect.ThirdLevel.Deal_Task;
import com.jaldanor.inspect_normal.NormalLoginAndRegister.NormalMainActivity;
import com.jaldanor.inspect_simple.Table.Project_Info;

import org.junit.Test;

// The normal home grid, reached from the start with a stored session; each item opens its screen
// (the projects and tasks screens are the simple and complete editions').
public class NFirstActivityTest extends AppTest {

    private NFirstActivity home(int items) {
        start(NormalMainActivity.class);
        NFirstActivity first = follow(NFirstActivity.class);
        assertEquals(items, ((GridView) first.findViewById(R.id.gridview)).getAdapter().getCount());
        return first;
    }

    private void opens(NFirstActivity first, int i, String label, Class<? extends Activity> screen, String record) {
        GridView grid = first.findViewById(R.id.gridview);
        TextView text = grid.getAdapter().getView(i, null, grid).findViewById(R.id.item_text);
        assertEquals(label, text.getText().toString());
        grid.performItemClick(null, i, i);
        assertEquals(record, started(screen).getStringExtra("record"));
    }

    @Test
    public void publisherItemsOpenTheirScreens() throws Exception {
        signedInPublisher("13800000001");
        NFirstActivity first = home(5);
        opens(first, 0, "项目管理", Project_Info.class, null);
        opens(first, 1, "巡检记录", Inspection_Records.class, "all");
        opens(first, 2, "巡检计划", PlanActivity.class, null);
        opens(first, 3, "待处理事项", Deal_Task.class, null);
        opens(first, 4, "我的", ForthActivity.class, null);
        click(first, R.id.scan);
        started(ScanActivity.class);
    }

    @Test
    public void executorHasNoProjectItem() throws Exception {
        signedInExecutor("13900000002");
        NFirstActivity first = home(4);
        opens(first, 0, "巡检记录", Inspection_Records.class, "all");
        opens(first, 1, "巡检计划", PlanActivity.class, null);
        opens(first, 2, "待处理事项", Deal_Task.class, null);
        opens(first, 3, "我的", ForthActivity.class, null);
    }
}
