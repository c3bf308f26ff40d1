/*
 * Tests the LEVEL threshold of the Log wrapper. At the starting level nothing reaches
 * android.util.Log, and at WARN only warn and error calls pass, with their format arguments
 * applied. LEVEL is static, so it is set back to DISABLED after the test.
 */
package com.quaroto.cloudcamera;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LogTest {

    @After
    public void disable() {
        Log.LEVEL = Log.DISABLED;
    }

    @Test
    public void forwardsOnlyAtOrAboveTheLevel() {
        Log.e("T", "hidden");
        assertEquals(0, ShadowLog.getLogsForTag("T").size());

        Log.LEVEL = android.util.Log.WARN;
        Log.i("T", "info %d", 1);
        Log.d("T", "debug");
        Log.w("T", "warn %d", 2);
        Log.e("T", "error");
        // Of the four calls, only warn and error are kept, in that order, so the first entry is
        // the formatted "warn 2".
        assertEquals(2, ShadowLog.getLogsForTag("T").size());
        assertEquals("warn 2", ShadowLog.getLogsForTag("T").get(0).msg);
        assertEquals(android.util.Log.ERROR, ShadowLog.getLogsForTag("T").get(1).type);
    }
}
