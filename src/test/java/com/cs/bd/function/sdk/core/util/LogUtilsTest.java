/*
 * Checks LogUtils under Robolectric's ShadowLog. Enabled calls log under LogUtils.TAG at their own
 * level with a "[tag]: " prefix. Long messages are split into 3072-character pieces that each
 * carry the throwable, and disabled calls log nothing.
 */
package com.cs.bd.function.sdk.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LogUtilsTest {

    @After
    public void off() {
        // setEnable is called on the class, so the flag outlives each test; switching it off keeps
        // later tests from logging.
        LogUtils.setEnable(false);
    }

    @Test
    public void enabledCallsLogWholeOrInPiecesAtTheirLevelAndDisabledOnesNothing() {
        ShadowLog.clear();
        LogUtils.setEnable(true);
        LogUtils.i("Utils", "short");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(LogUtils.TAG);
        assertEquals(1, logs.size());
        assertEquals(Log.INFO, logs.get(0).type);
        assertEquals("[Utils]: short", logs.get(0).msg);

        ShadowLog.clear();
        char[] text = new char[7000];
        Arrays.fill(text, 'x');
        Throwable tr = new IllegalStateException();
        LogUtils.e("Utils", new String(text), tr);
        logs = ShadowLog.getLogsForTag(LogUtils.TAG);
        assertEquals(3, logs.size());
        for (ShadowLog.LogItem item : logs) {
            assertEquals(Log.ERROR, item.type);
            assertSame(tr, item.throwable);
        }
        assertEquals(3072, logs.get(0).msg.length());
        // The prefix "[Utils]: " adds 9 characters before the split, so 7009 characters become
        // pieces of 3072, 3072 and a last piece of 865.
        assertEquals(7009 - 2 * 3072, logs.get(2).msg.length());

        ShadowLog.clear();
        LogUtils.setEnable(false);
        LogUtils.w("Utils", "short");
        LogUtils.d("Utils", new String(text));
        assertTrue(ShadowLog.getLogsForTag(LogUtils.TAG).isEmpty());
    }
}
