/*
 * Checks that CrashHandler sends no report until native registration completes, and after that
 * sends each crash once with host, port, hash, device text and stack.
 */
package xgame;

import android.os.Build;

import libxgame.ShadowEvtHelper;

import org.bradalix.lib.CrashHandler;
import org.bradalix.lib.EvtHelper;
import org.junit.Test;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Crash report (CrashHandler → nativeSendErrorRpt). */
public class CrashReportTest extends GameTest {
    /** A crash goes to the bug server through the engine, once native code is registered, with device info, stack and a stable hash. */
    @Test
    public void crashIsReportedOnceNativeIsRegistered() throws Exception {
        // Native registration has not happened yet; capiRegisterNativeComplete below does it, so
        // the first crash must go unreported.
        launch();
        assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        List<Throwable> crashes = new ArrayList<>();
        // Both crashes are built on the same line in the loop, so their stack traces match frame
        // for frame and must hash alike.
        for (int i = 0; i < 2; i++) {
            crashes.add(new IllegalStateException("boom", new ArithmeticException("divide by zero")));
        }
        handle(crashes.get(0));
        assertTrue(ShadowEvtHelper.calls("nativeSendErrorRpt").isEmpty());
        EvtHelper.capiRegisterNativeComplete();
        // The crash that went unreported before now gives the first report, so reports.get(0)
        // belongs to it.
        handle(crashes.get(0));
        handle(crashes.get(1));
        handle(new IllegalStateException("other"));
        // Each report's arguments are in this order: host, port, hash, device text, stack text.
        List<List<Object>> reports = ShadowEvtHelper.calls("nativeSendErrorRpt");
        assertEquals(3, reports.size());
        List<Object> report = reports.get(0);
        assertEquals("127.0.0.1", report.get(0));
        assertEquals(EvtHelper.capiGetBugServerPort(), report.get(1));
        // The device text is name=value lines; the MODEL line must end with a newline.
        assertTrue(((String) report.get(3)).contains("MODEL=" + Build.MODEL + "\n"));
        String stack = (String) report.get(4);
        assertTrue(stack.startsWith("java.lang.IllegalStateException: boom"));
        assertTrue(stack.contains("Caused by: java.lang.ArithmeticException: divide by zero"));
        // The same stack gives the same hash (the server groups reports by it), another stack another.
        assertEquals(report.get(2), reports.get(1).get(2));
        // The third crash has another message and no cause, so its hash differs.
        assertNotEquals(report.get(2), reports.get(2).get(2));
    }

    /**
     * Reports the crash as the installed handler does. Its uncaughtException then kills the
     * process (killProcess, System.exit), which would end the test JVM, so the handler's private
     * report step is called by reflection instead; it returns once the report thread has ended.
     */
    private static void handle(Throwable crash) throws Exception {
        Method handleException = CrashHandler.class.getDeclaredMethod("handleException", Throwable.class);
        handleException.setAccessible(true);
        // The call must return true for every crash, both before and after registration.
        assertEquals(true, handleException.invoke(CrashHandler.getInstance(), crash));
    }
}
