package com.jaldanor.inspect.ThirdLevel;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.jaldanor.inspect.AppTest;
import com.jaldanor.inspect.R;

import org.junit.Test;

/** Data analysis and attendance open and go back: their code does no more. */
public class AnalysisAndAttendanceTest extends AppTest {
    @Test
    public void dataAnalysisAndAttendanceOpenAndGoBack() throws Exception {
        signedInPublisher("13800000001");
        for (Class<? extends Activity> screen : new Class[] {Data_Analysis.class, Attendance.class}) {
            Activity opened = start(screen);
            click(opened, R.id.back);
            assertTrue(opened.isFinishing());
        }
    }
}
