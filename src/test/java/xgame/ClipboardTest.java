package xgame;

import org.bradalix.lib.EvtHelper;
import org.junit.Test;

import java.util.concurrent.FutureTask;

import static org.junit.Assert.assertEquals;

/** J11: clipboard set and get (codes 36 and 37 on the UI thread). */
public class ClipboardTest extends GameTest {
    @Test
    public void textSetIsReadBackOnceTheUiThreadAnswers() throws Exception {
        launchRegistered();
        EvtHelper.setClipboardText("邀请码 X9");
        idle();
        // The getter waits for the UI thread to answer, so it runs on the engine's own thread.
        FutureTask<String> get = new FutureTask<>(EvtHelper::getClipboardText);
        new Thread(get, "engine").start();
        long end = System.nanoTime() + 5_000_000_000L;
        while (!get.isDone() && System.nanoTime() < end) {
            idle();
            Thread.sleep(1);
        }
        assertEquals("邀请码 X9", get.get());
    }
}
