/*
 * Launches the game activities and checks how they start: the window is attached, the platform SDK
 * holds the activity, and nativeNotifyActivityUIInited reaches the engine only once both the UI
 * delay has passed and native registration has come, in either order. The full-screen activity is
 * checked for its notch flags.
 */
package xgame;

import com.ralravel.xgame.MainActivityFullScreen;

import libxgame.ShadowEvtHelper;

import org.bradalix.lib.EvtHelper;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Starting MainActivity and MainActivityFullScreen. */
public class StartTest extends GameTest {
    @Test
    public void mainActivityResumesPreInitsTheSdkAndNotifiesUiInitedOnceBothSidesAreUp() {
        launch();
        assertTrue(activity.getWindow().getDecorView().isAttachedToWindow());
        assertSame(activity, EvtHelper.getPlatformSDK().getActivity());
        idle(600);
        // The UI came up first: no notice until native registration.
        assertTrue(ShadowEvtHelper.calls("nativeNotifyActivityUIInited").isEmpty());
        EvtHelper.capiRegisterNativeComplete();
        idle();
        assertEquals(1, ShadowEvtHelper.calls("nativeNotifyActivityUIInited").size());
    }

    @Test
    public void registrationBeforeTheUiDelayNotifiesWhenTheDelayEnds() {
        launch();
        EvtHelper.capiRegisterNativeComplete();
        // At 100 ms the notice still waits; 500 ms more makes 600, the idle time the first test
        // lets pass before registering, and then exactly one notice is posted.
        idle(100);
        assertTrue(ShadowEvtHelper.calls("nativeNotifyActivityUIInited").isEmpty());
        idle(500);
        assertEquals(1, ShadowEvtHelper.calls("nativeNotifyActivityUIInited").size());
    }

    @Test
    public void fullScreenActivityKeepsNotchSupportOn() {
        launch(MainActivityFullScreen.class);
        assertTrue(EvtHelper.notchSupportEnabled);
        assertFalse(EvtHelper.notchDisabled);
    }
}
