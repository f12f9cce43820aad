/*
 * Checks LogUtil's output through Robolectric's ShadowLog. Each test calls LogUtil, then reads the
 * newest entry logged under LogUtil.TAG, whose message carries the caller's tag as a "Tag: "
 * prefix. The cases cover percent-escaping, cutting a message at a JSON exception's name,
 * withholding the text of JSON and some I/O exceptions, and writing nothing at verbose, debug and
 * info levels.
 */
package com.huawei.hiai.nlu.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.FileNotFoundException;
import java.net.BindException;
import java.util.List;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLog.LogItem;

/** The rules of what the SDK writes to the log. */
@RunWith(RobolectricTestRunner.class)
public class LogUtilTest {

    /**
     * Throws IndexOutOfBoundsException when nothing was logged under the tag, so a test that
     * expects a line fails here.
     */
    private static LogItem last() {
        List<LogItem> logs = ShadowLog.getLogsForTag(LogUtil.TAG);
        return logs.get(logs.size() - 1);
    }

    @Test
    public void messagesAreEscapedAndCutAtAJSONException() {
        LogUtil.w("Tag", "a$%\r\nb");
        // Trace: $ becomes %24, % becomes %25, carriage return becomes %0D and line feed becomes
        // %0A, so one message stays on one log line.
        assertEquals("Tag: a%24%25%0D%0Ab", last().msg);
        LogUtil.e("Tag", "bad org.json.JSONException: secret");
        assertEquals("Tag: bad  from JSONException!", last().msg);
    }

    @Test
    public void errorsHideTheTextOfJSONAndSensitiveExceptions() {
        LogUtil.e("Tag", new JSONException("secret"));
        assertEquals("Tag:  from JSONException!", last().msg);
        // The throwable is dropped as well, so its message cannot reach the log through a stack
        // trace.
        assertNull(last().throwable);
        LogUtil.e("Tag", "bind", new BindException("secret"));
        assertEquals("Tag: bindclass java.net.BindException", last().msg);
        LogUtil.e("Tag", new FileNotFoundException("secret"));
        assertEquals("Tag: class java.io.FileNotFoundException", last().msg);
        LogUtil.e("Tag", (Throwable) null);
        assertEquals("Tag: null", last().msg);
        RuntimeException plain = new RuntimeException("shown");
        LogUtil.e("Tag", plain);
        assertSame(plain, last().throwable);
    }

    @Test
    public void verboseDebugAndInfoWriteNothing() {
        LogUtil.v("Tag", "v");
        LogUtil.d("Tag", "d");
        LogUtil.i("Tag", "i");
        LogUtil.i("Tag", "i", new RuntimeException());
        assertFalse(LogUtil.isDebugable());
        assertTrue(ShadowLog.getLogsForTag(LogUtil.TAG).isEmpty());
    }
}
