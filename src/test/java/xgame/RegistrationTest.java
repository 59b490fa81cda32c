/*
 * Checks that native registration, and every resume after it, calls nativeSetUIThreadAffinityMask
 * and nativeNotifyActivityUIInited once each, by counting the engine calls recorded since a reset.
 */
package xgame;

import libxgame.ShadowEvtHelper;

import org.bradalix.lib.EvtHelper;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Native registration (code 35) and every resume set the UI-thread affinity and re-send the UI-inited notice. */
public class RegistrationTest extends GameTest {
    @Test
    public void registrationAndEachResumeSetTheAffinityAndResendTheNotice() {
        launch();
        idle(600);
        // The reset comes after launch and 600 ms of idle time, so the counts of one and then two
        // hold only what registration and the one resume caused.
        ShadowEvtHelper.reset();
        EvtHelper.capiRegisterNativeComplete();
        idle();
        assertEquals(1, ShadowEvtHelper.calls("nativeSetUIThreadAffinityMask").size());
        assertEquals(1, ShadowEvtHelper.calls("nativeNotifyActivityUIInited").size());

        controller.pause().resume();
        idle();
        assertEquals(2, ShadowEvtHelper.calls("nativeSetUIThreadAffinityMask").size());
        assertEquals(2, ShadowEvtHelper.calls("nativeNotifyActivityUIInited").size());
    }
}
