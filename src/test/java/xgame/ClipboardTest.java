/*
 * Writes text through EvtHelper and reads it back through the getter, then replaces the clip with
 * one holding only a URI to check the empty-text case.
 */
package xgame;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;

import org.bradalix.lib.EvtHelper;
import org.junit.Test;

import java.util.concurrent.FutureTask;

import static org.junit.Assert.assertEquals;

/** Clipboard set and get (codes 36 and 37 on the UI thread). */
public class ClipboardTest extends GameTest {
    @Test
    public void textSetIsReadBackOnceTheUiThreadAnswers() throws Exception {
        launchRegistered();
        EvtHelper.setClipboardText("邀请码 X9");
        idle();
        // Non-ASCII text round-trips unchanged.
        assertEquals("邀请码 X9", readClipboard());
        // A clip with no text (a URI) reads as the empty string.
        ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(
                ClipData.newRawUri("link", Uri.parse("content://media/external/images/media/3")));
        assertEquals("", readClipboard());
    }

    /** The getter waits for the UI thread to answer, so it runs on the engine's own thread. */
    private static String readClipboard() throws Exception {
        FutureTask<String> get = new FutureTask<>(EvtHelper::getClipboardText);
        new Thread(get, "engine").start();
        // Five seconds in nanoseconds; the loop stops waiting after that.
        long end = System.nanoTime() + 5_000_000_000L;
        while (!get.isDone() && System.nanoTime() < end) {
            // The test thread runs the main looper here, so without idle the UI side would never
            // answer and the getter would keep waiting.
            idle();
            Thread.sleep(1);
        }
        // Returns the text, or rethrows the getter's failure wrapped in ExecutionException.
        return get.get();
    }
}
