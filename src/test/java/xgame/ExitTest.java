/*
 * Checks the ways the activity ends or restarts, reading the outcome from the activity, from
 * EvtHelper's statics, and from Robolectric's alarm and process shadows. A completed exit clears
 * EvtHelper's platform SDK and activity. With the return-key callback enabled, a back press is
 * first put to the engine as message 8, and the app finishes only when the engine answers false.
 * Restart schedules a relaunch and kills the process, while force exit also finishes the activity.
 */
package xgame;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.ralravel.xgame.MainActivity;

import libxgame.ShadowEvtHelper;

import org.bradalix.lib.EvtHelper;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowProcess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Back key and exit (SQ exit dialog, return-key callback, requestExitApp, force exit, restart). */
public class ExitTest extends GameTest {
    /**
     * Sends a full press, DOWN then UP, through the activity as a hardware key would.
     */
    private void pressBack() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void backPressAfterTheNotchWindowExitsThroughTheSdkExitDialog() {
        launchRegistered();
        // The SDK sets notchCheckPending: the first press within 2000 ms of resuming is swallowed.
        assertTrue(EvtHelper.notchCheckPending);
        pressBack();
        // The swallowed press leaves the activity running, and idle(2100) moves the clock past the
        // 2000 ms window.
        assertFalse(activity.isFinishing());
        idle(2100);
        pressBack();
        assertTrue(activity.isFinishing());
        assertNull(EvtHelper.getPlatformSDK());
        assertNull(EvtHelper.getActivity());
        // The return-key callback is off here, so no message 8 is sent to the engine.
        assertTrue(ShadowEvtHelper.messages(8).isEmpty());
    }

    @Test
    public void returnKeyCallbackAsksTheEngineOnceAndExitsOnlyWhenNotIntercepted() {
        launchRegistered();
        idle(2100);
        EvtHelper.capiEnableSystemReturnKeyCallback(true);
        pressBack();
        // Two presses before any answer still give only one message 8, and that message carries a
        // single element.
        pressBack();
        assertEquals(1, ShadowEvtHelper.messages(8).size());
        assertEquals(1, ShadowEvtHelper.messages(8).get(0).size());

        // An answer of true means the engine took the key: the activity stays, and the next press
        // asks again.
        EvtHelper.capiSystemReturnKeyCallbackResult(true);
        idle();
        assertFalse(activity.isFinishing());
        pressBack();
        assertEquals(2, ShadowEvtHelper.messages(8).size());

        // An answer of false lets the exit go on, so the activity finishes and the SDK is cleared.
        EvtHelper.capiSystemReturnKeyCallbackResult(false);
        idle();
        assertTrue(activity.isFinishing());
        assertNull(EvtHelper.getPlatformSDK());
    }

    @Test
    public void requestExitAppGoesThroughTheSdkExitDialog() {
        launchRegistered();
        EvtHelper.requestExitApp();
        // The exit is posted, so nothing has finished until the UI thread runs.
        assertFalse(activity.isFinishing());
        idle();
        assertTrue(activity.isFinishing());
        assertNull(EvtHelper.getPlatformSDK());
    }

    @Test
    public void restartSchedulesTheLauncherAndForceExitFinishesBothEndingTheProcess() {
        launchRegistered();
        EvtHelper.restartApplication();
        idle();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        Intent relaunch = shadowOf(alarm.operation).getSavedIntent();
        assertTrue(shadowOf(alarm.operation).isImmutable());
        assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
        assertEquals(AlarmManager.RTC, alarm.type);
        // Restart leaves a wall-clock alarm holding an immutable intent for MainActivity, and it
        // kills the process without finishing the activity.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertFalse(activity.isFinishing());

        // Clears the kill record left by the restart, so the next wasKilled check reflects only
        // the force exit.
        ShadowProcess.clearKilledProcesses();
        EvtHelper.capiRequestForceExitApp();
        idle();
        assertTrue(activity.isFinishing());
        assertNull(EvtHelper.getActivity());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
