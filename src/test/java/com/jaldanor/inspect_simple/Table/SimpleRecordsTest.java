/*
 * Checks the records screen opened with the record kind execued. With nothing stored, its list
 * stays empty. After two lines with one point and one plan each are set up and the 西线 run is
 * marked done, it lists one row, and tapping that row starts LineRecords for 西线. Counting the
 * served getexecrecordbyid requests tells when each load or search has been answered, and a
 * further 500 ms pause lets that answer reach the list before its count is checked.
 */
package com.jaldanor.inspect_simple.Table;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.jaldanor.inspect.AppTest;
import com.jaldanor.inspect.R;

import org.junit.Test;

// A simple-edition publisher's inspection records, when the screen shows only the done runs.
public class SimpleRecordsTest extends AppTest {

    // The records screen showing one kind of run; its list once the first answer is in.
    private ListView records(String kind) {
        Inspection_Records records = start(Inspection_Records.class, new Intent(app, Inspection_Records.class).putExtra("record", kind));
        ListView list = records.findViewById(R.id.list_hidden_danger);
        // Waiting for the adapter first keeps the search from being typed before the screen's
        // first answer has arrived.
        waitFor("the records answered", () -> list.getAdapter() != null);
        type(records, R.id.search, "线");
        return list;
    }

    @Test
    public void doneRunsAloneAreListedTappedAndSearched() throws Exception {
        signedInPublisher("13800000001");
        String query = "uid=" + pref("uid") + "&sign=" + pref("sign");
        int asked = served("Ctlapi/getexecrecordbyid");
        ListView none = records("execued");
        // Two requests have been served since asked: the screen's load and the search that
        // records() typed.
        waitFor("the search answered", () -> served("Ctlapi/getexecrecordbyid") == asked + 2);
        long end = System.currentTimeMillis() + 500;
        waitFor("the answer", () -> System.currentTimeMillis() > end);
        assertEquals(0, none.getAdapter().getCount());

        // Two runs today, of 东线 and 西线; the one of 西线 done.
        String project = api("Ctlapi/editproject?" + query + "&prjname=厂区&prjdesc=&prjhasdange=1&prjcompany=123&prjman=" + pref("uid")).getString("resid");
        api("Userapi/editdepart?" + query + "&depart_name=巡检部&depart_desc=");
        for (String name : new String[] {"东线", "西线"}) {
            String line = api("Ctlapi/editline?" + query + "&prjid=" + project + "&linename=" + name + "&linedesc=&lineman=-1&mobile=&issort=1").getString("resid");
            api("Ctlapi/editpoint?" + query + "&lineid=" + line + "&pntlatlng=&pntyhdesc=&pntdesc=&minphoto=1&maxphoto=3&isoffline=1&isable=0&pntname=配电房&pntnum=1&isstatic=0");
            api("Ctlapi/editplan?" + query + "&planname=" + name + "日巡&lineid=" + line + "&startdate=&enddate=&plantype=1&daterate=1&timerate="
                    + "&starttime=08:00&endtime=17:00&issuemin=30&departid=1&manid=" + pref("uid") + "&status=1&isdel=0");
        }
        // This direct request is served too, so it counts in the totals below. The later wait for
        // asked + 5 is 2 from the first screen, 1 here and 2 from the second screen.
        api("Ctlapi/getexecrecordbyid?" + query);
        // On a fresh backend, Backend.insert numbers points from 1, so pntid 2 is 西线's point, the
        // second one added.
        assertEquals("000000", api("Ctlapi/editexecrecord?" + query + "&recordid=2&pntid=2&execret=&execdesc=正常").getString("ret"));

        ListView done = records("execued");
        waitFor("the done run listed", () -> done.getAdapter().getCount() == 1);
        // A null view and position 0 fire the list's item click handler for the first row
        // directly.
        done.performItemClick(null, 0, 0);
        assertEquals("西线", started(LineRecords.class).getStringExtra("line_name"));
        waitFor("the search answered", () -> served("Ctlapi/getexecrecordbyid") == asked + 5);
        long later = System.currentTimeMillis() + 500;
        waitFor("the answer", () -> System.currentTimeMillis() > later);
        assertEquals(1, done.getAdapter().getCount());
        done.performItemClick(null, 0, 0);
        assertEquals("西线", started(LineRecords.class).getStringExtra("line_name"));

        // A search that matches nothing keeps the row shown, and a tap still opens that row.
        type((Activity) done.getContext(), R.id.search, "北门");
        // One more request, for the typed 北门, brings the count to asked + 6.
        waitFor("the search answered", () -> served("Ctlapi/getexecrecordbyid") == asked + 6);
        long last = System.currentTimeMillis() + 500;
        waitFor("the answer", () -> System.currentTimeMillis() > last);
        assertEquals(1, done.getAdapter().getCount());
        done.performItemClick(null, 0, 0);
        assertEquals("西线", started(LineRecords.class).getStringExtra("line_name"));
    }
}
