/*
 * Checks the tab host TabChange for both roles. Each tab tap must show its screen and highlight
 * only its label, and each grid item on the first tab must start its screen with the expected
 * "record" extra. The publisher gets four tabs, eleven grid items and a scan button. The executor
 * gets three tabs, seven items and a plan tab whose add button is hidden.
 */
package com.jaldanor.inspect.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TabWidget;

import com.jaldanor.inspect.AppTest;
import com.jaldanor.inspect.R;
import com.jaldanor.inspect.RealTabs;
import com.jaldanor.inspect.Scan.ScanActivity;
import com.jaldanor.inspect.ThirdLevel.Attendance;
import com.jaldanor.inspect.ThirdLevel.Company_Manage;
import com.jaldanor.inspect.ThirdLevel.Data_Analysis;
import com.jaldanor.inspect.ThirdLevel.Deal_Task;
import com.jaldanor.inspect.ThirdLevel.Department_Manage;
import com.jaldanor.inspect.ThirdLevel.Inspection_Records;
import com.jaldanor.inspect.ThirdLevel.Notify_Message;
import com.jaldanor.inspect.ThirdLevel.Project_Info;

import org.junit.Test;
import org.robolectric.annotation.Config;

/**
 * The RealTabs shadows are used for activity, tab host, tab spec and local activity manager,
 * because the test reads the screens each tab hosts through getCurrentActivity and the local
 * activity manager.
 */
@Config(shadows = {RealTabs.Activity.class, RealTabs.Host.class, RealTabs.Spec.class, RealTabs.Manager.class})
public class TabChangeTest extends AppTest {

    // Taps each tab from the last to the first: its screen shows and only its label turns blue.
    private void switchTabs(TabChange tabs, Class<?>... screens) {
        TabWidget widget = tabs.getTabWidget();
        // The tab count must equal the screens given, and the first tab must already be showing
        // before any tap.
        assertEquals(screens.length, widget.getTabCount());
        assertTrue(tabs.getCurrentActivity() instanceof FirstActivity);
        int blue = app.getResources().getColor(R.color.blue1);
        // Going from the last tab to the first makes every tap a change of tab, and the final tap
        // comes back to FirstActivity.
        for (int i = screens.length - 1; i >= 0; i--) {
            widget.getChildTabViewAt(i).performClick();
            assertTrue(screens[i].isInstance(tabs.getCurrentActivity()));
            for (int j = 0; j < screens.length; j++) {
                // A label is blue exactly when it is the tapped tab: after tapping i=2 of four,
                // labels 0, 1 and 3 must not be blue.
                assertEquals(i == j, tabs.textList.get(j).getCurrentTextColor() == blue);
            }
        }
    }

    // Taps grid item i and sees the screen it opens, with the record kind the list is to show.
    private void opens(FirstActivity first, int i, Class<? extends android.app.Activity> screen, String record) {
        ((GridView) first.findViewById(R.id.gridview)).performItemClick(null, i, i);
        // A null record means the started intent has no "record" extra.
        assertEquals(record, started(screen).getStringExtra("record"));
    }

    @Test
    public void publisherTabsSwitchAndGridItemsOpenTheirScreens() throws Exception {
        signedInPublisher("13800000001");
        start(Main.class);
        // With a publisher signed in, Main goes straight to TabChange, which follow then starts.
        TabChange tabs = follow(TabChange.class);
        FirstActivity first = (FirstActivity) tabs.getCurrentActivity();
        switchTabs(tabs, FirstActivity.class, SecondActivity.class, ThirdActivity.class, ForthActivity.class);
        // The fourth tab's screen is looked up by its id "act4" in the local activity manager.
        ForthActivity forth = (ForthActivity) tabs.getLocalActivityManager().getActivity("act4");
        waitFor("the profile's name", () -> "13800000001".equals(text(forth, R.id.name)));

        opens(first, 0, Project_Info.class, null);
        opens(first, 1, SecondActivity.class, null);
        opens(first, 2, Notify_Message.class, null);
        opens(first, 3, Deal_Task.class, null);
        // Items 4 and 5 open the same records screen and differ only in their record extra.
        opens(first, 4, Inspection_Records.class, "all");
        opens(first, 5, Inspection_Records.class, "execued");
        opens(first, 6, Department_Manage.class, null);
        opens(first, 7, ThirdActivity.class, null);
        opens(first, 8, Attendance.class, null);
        opens(first, 9, Data_Analysis.class, null);
        opens(first, 10, Company_Manage.class, null);
        click(first, R.id.scan);
        started(ScanActivity.class);
    }

    // An executor gets no members tab, other grid items, and a plan tab without the add button.
    @Test
    public void executorTabsSwitchAndGridItemsOpenTheirScreens() throws Exception {
        signedInExecutor("13900000002");
        start(Main.class);
        // Here the started intent is kept, so its "invitee" tag is checked before TabChange is
        // started with it.
        Intent intent = started(TabChange.class);
        assertEquals("invitee", intent.getStringExtra("Tag"));
        TabChange tabs = start(TabChange.class, intent);
        FirstActivity first = (FirstActivity) tabs.getCurrentActivity();
        switchTabs(tabs, FirstActivity.class, SecondActivity.class, ForthActivity.class);
        // "act2" is the plan tab, whose add button an executor must not see.
        assertEquals(View.GONE, tabs.getLocalActivityManager().getActivity("act2").findViewById(R.id.add).getVisibility());

        // An executor's items 0 to 2 open the one records screen with "unexecued", "all" and
        // "execued".
        opens(first, 0, Inspection_Records.class, "unexecued");
        opens(first, 1, Inspection_Records.class, "all");
        opens(first, 2, Inspection_Records.class, "execued");
        opens(first, 3, SecondActivity.class, null);
        opens(first, 4, Data_Analysis.class, null);
        opens(first, 5, Deal_Task.class, null);
        opens(first, 6, Notify_Message.class, null);
    }
}
