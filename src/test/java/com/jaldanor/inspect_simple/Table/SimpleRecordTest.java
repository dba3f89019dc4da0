package com.jaldanor.inspect_simple.Table;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.jaldanor.inspect.AppTest;
import com.jaldanor.inspect.R;
import com.jaldanor.inspect_simple.Scan.Records_Deal_Fixed_Pnt;

import org.junit.Test;

// The simple edition's record of a point's check-in.
public class SimpleRecordTest extends AppTest {

    @Test
    public void fixedItemPhotosAreThoseOfTheRecordsPoint() throws Exception {
        signedInPublisher("13800000001");
        String query = "uid=" + pref("uid") + "&sign=" + pref("sign");
        String prj = api("Ctlapi/editproject?" + query + "&prjname=厂区&prjdesc=&prjhasdange=1&prjcompany=123&prjman=" + pref("uid")).getString("resid");
        String line = api("Ctlapi/editline?" + query + "&prjid=" + prj + "&linename=东线&linedesc=&lineman=-1&mobile=&issort=1").getString("resid");
        api("Ctlapi/editpoint?" + query + "&lineid=" + line + "&pntname=东门&pntnum=1");
        // editpoint answers with no resid, so the point's id is read as the first key of the
        // backend's point table.
        String point = backend.table("point").keySet().iterator().next();

        Inspection_Check_In record = start(Inspection_Check_In.class, new Intent(app, Inspection_Check_In.class)
                .putExtra("Tag", Inspection_Records.EditTag).putExtra("id", "1").putExtra("sendlineid", line)
                .putExtra("sendpntid", point).putExtra("exec_name", "张三").putExtra("recor_desc", "null"));
        waitFor("the point shown", () -> text(record, R.id.edit_point).equals("东门"));
        click(record, R.id.img_fixed_photo);
        assertEquals(point, started(Records_Deal_Fixed_Pnt.class).getStringExtra("pnt_id"));
    }
}
