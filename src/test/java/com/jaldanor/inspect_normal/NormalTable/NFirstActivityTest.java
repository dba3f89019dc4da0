package com.jaldanor.inspect_normal.NormalTable;

import com.jaldanor.inspect.AppTest;
import com.jaldanor.inspect.R;
import com.jaldanor.inspect.ThirdLevel.Deal_Task;
import com.jaldanor.inspect_normal.NormalLoginAndRegister.NormalMainActivity;
import com.jaldanor.inspect_simple.Scan.ScanActivity;
import com.jaldanor.inspect_simple.Table.Project_Info;

import org.junit.Test;

// The normal home grid, reached from the start with a stored session; each item opens its screen
// (the projects screen and the scanner are the simple edition's, the tasks the complete one's).
public class NFirstActivityTest extends AppTest {

    @Test
    public void publisherItemsOpenTheirScreens() throws Exception {
        signedInPublisher("13800000001");
        // Starting from the normal start with a stored session leads to the home grid, which has 5
        // items for a publisher.
        NFirstActivity first = home(NormalMainActivity.class, NFirstActivity.class, 5);
        opens(first, 0, "项目管理", Project_Info.class, null);
        // Records open with the extra "all".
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
        // With no project item, the executor's grid has 4 items, each one place higher than the
        // publisher's.
        NFirstActivity first = home(NormalMainActivity.class, NFirstActivity.class, 4);
        opens(first, 0, "巡检记录", Inspection_Records.class, "all");
        opens(first, 1, "巡检计划", PlanActivity.class, null);
        opens(first, 2, "待处理事项", Deal_Task.class, null);
        opens(first, 3, "我的", ForthActivity.class, null);
    }
}
