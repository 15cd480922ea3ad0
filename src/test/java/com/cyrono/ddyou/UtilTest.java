/*
 * Calls helpers of the app's utils package directly, with no activity. Their results and side
 * effects are checked through Robolectric shadows: toasts for the input check, and registered
 * storage stats and recorded process kills for the crash handler. Dates are built with
 * GregorianCalendar in the default time zone, so the expected strings and times follow that zone.
 */
package com.cyrono.ddyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;
import android.os.Process;

import com.cyrono.ddyou.utils.CheckUtil;
import com.cyrono.ddyou.utils.Constants;
import com.cyrono.ddyou.utils.CrashHandler;
import com.cyrono.ddyou.utils.DateTimeUtil;
import com.cyrono.ddyou.utils.ImageUtil;
import com.cyrono.ddyou.utils.InvitationUtil;
import com.cyrono.ddyou.utils.InvitationUtil.InvitationType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    // CheckUtil.checkCode takes exactly four digits and toasts otherwise.
    @Test
    public void checkCodeWantsFourDigits() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(CheckUtil.checkCode(context, "0427"));
        // A valid code shows no toast at all.
        assertNull(ShadowToast.getTextOfLatestToast());
        // null is rejected like the malformed strings and shows the same toast.
        for (String bad : new String[]{"123", "12345", "12a4", "", null}) {
            // Resetting before each case makes each assertion see only that call's toast.
            ShadowToast.reset();
            assertFalse(bad, CheckUtil.checkCode(context, bad));
            assertEquals("驗證碼格式錯誤", ShadowToast.getTextOfLatestToast());
        }
    }

    // DateTimeUtil's four formats, parsing, and the epoch fallback for unparsable text.
    @Test
    public void dateFormatsAndUnparsableFallback() {
        // 13:45 on 5 March 2024; none of the four formats keeps the time of day.
        long date = new GregorianCalendar(2024, Calendar.MARCH, 5, 13, 45).getTimeInMillis();
        assertEquals("2024-03", DateTimeUtil.formatPostBirthdayTime(date));
        assertEquals("2024-03-05", DateTimeUtil.formatTime(date));
        assertEquals("03/2024", DateTimeUtil.formatBirthdayTime(date));
        assertEquals("05/03/2024", DateTimeUtil.formatCouponTime(date));
        // Parsing gives midnight of that day, so it equals a calendar built without hour and
        // minute.
        assertEquals(new GregorianCalendar(2024, Calendar.MARCH, 5).getTimeInMillis(), DateTimeUtil.unFormateTime("2024-03-05"));
        assertEquals("2024-03-05", DateTimeUtil.formatTime("2024-03-05"));
        // Text in another layout, here day/month/year, gives 0 instead of throwing, and so does
        // null.
        assertEquals(0, DateTimeUtil.unFormateTime("31/12/2099"));
        assertEquals(0, DateTimeUtil.unFormateTime(null));
        // Unparsable text formats as the epoch in the local zone, whatever date that reads.
        assertEquals(DateTimeUtil.formatTime(0L), DateTimeUtil.formatTime("soon"));
    }

    // InvitationUtil maps types to 0..3 and back; other indexes mean None.
    @Test
    public void invitationTypesMapBothWays() {
        InvitationUtil util = new InvitationUtil();
        InvitationType[] types = {InvitationType.None, InvitationType.Double, InvitationType.Corning, InvitationType.GreenPan};
        for (int i = 0; i < types.length; i++) {
            assertEquals(i, util.getIndexByType(types[i]));
            assertEquals(types[i], util.getTypeByIndex(i));
        }
        // Indexes past either end give None instead of throwing.
        assertEquals(InvitationType.None, util.getTypeByIndex(4));
        assertEquals(InvitationType.None, util.getTypeByIndex(-1));
    }

    // An uncaught exception is appended to crash.log under APP_LOG, unless storage is under 1 MB; the process ends either way.
    @Test
    public void crashHandlerWritesCrashLog() throws Exception {
        File log = new File(Constants.APP_LOG, "crash.log");
        // Deleting the file first makes the existence check after the low-space crash depend on
        // this run only.
        log.delete();
        String storage = Environment.getExternalStorageDirectory().getPath();
        // Robolectric counts 4096-byte blocks, so 100 available blocks is about 400 KB, under the
        // 1 MB limit; the later 1000 blocks is about 4 MB.
        ShadowStatFs.registerStats(storage, 1000, 100, 100);
        CrashHandler.getInstance().uncaughtException(Thread.currentThread(), new IllegalStateException("low space"));
        assertFalse(log.exists());
        // The process is killed even though nothing was written.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        ShadowStatFs.registerStats(storage, 1000, 1000, 1000);
        CrashHandler.getInstance().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        String text = new String(Files.readAllBytes(log.toPath()), "UTF-8");
        // The message must end its own line in the log.
        assertTrue(text, text.contains("boom\n"));
        // The exception is created inside this test method, so the handler takes the method name
        // from the throwable's own stack.
        assertTrue(text, text.contains("method:crashHandlerWritesCrashLog"));
        assertTrue(text, text.contains("java.lang.IllegalStateException: boom"));
    }

    // Video ids come from youtu.be short links; other links pass through.
    @Test
    public void videoIdStripsShortLinkPrefix() {
        // The youtu.be/ prefix is cut off; a bare id comes back unchanged.
        assertEquals("dQw4w9WgXcQ", ImageUtil.getVideoId("https://youtu.be/dQw4w9WgXcQ"));
        assertEquals("dQw4w9WgXcQ", ImageUtil.getVideoId("dQw4w9WgXcQ"));
    }
}
