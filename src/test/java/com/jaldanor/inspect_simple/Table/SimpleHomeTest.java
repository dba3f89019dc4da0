/*
 * Checks the simple home grid for each role after SimpleMainActivity forwards a stored session to
 * FirstActivity. For each cell, opens checks the label, the screen the cell starts and an optional
 * extra. The publisher's grid is checked at four positions starting with projects, plus the scan
 * button. The executor's grid is checked at three positions, without the project item.
 */
package com.jaldanor.inspect_simple.Table;

import com.jaldanor.inspect.AppTest;
import com.jaldanor.inspect.R;
import com.jaldanor.inspect_simple.LoginAndRegister.SimpleMainActivity;
import com.jaldanor.inspect_simple.Scan.ScanActivity;

import org.junit.Test;

// The simple home grid, reached from the invite page with a stored session.
public class SimpleHomeTest extends AppTest {

    @Test
    public void publisherGridItemsOpenTheirScreens() throws Exception {
        signedInPublisher("13800000001");
        FirstActivity first = home(SimpleMainActivity.class, FirstActivity.class, 4);
        opens(first, 0, "项目管理", Project_Info.class, null);
        // The records cell is checked with the extra "all"; the other cells are checked with null.
        opens(first, 1, "巡检记录", Inspection_Records.class, "all");
        opens(first, 2, "巡检计划", PlanActivity.class, null);
        opens(first, 3, "我的", ForthActivity.class, null);
        click(first, R.id.scan);
        started(ScanActivity.class);
    }

    @Test
    public void executorHasNoProjectItem() throws Exception {
        signedInExecutor("13900000002");
        FirstActivity first = home(SimpleMainActivity.class, FirstActivity.class, 3);
        // Without the project item, every later item sits one position earlier than in the
        // publisher's grid, e.g. 巡检记录 at 0 instead of 1.
        opens(first, 0, "巡检记录", Inspection_Records.class, "all");
        opens(first, 1, "巡检计划", PlanActivity.class, null);
        opens(first, 2, "我的", ForthActivity.class, null);
    }
}
