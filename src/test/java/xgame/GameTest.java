/*
 * Base class for the Robolectric tests that start the game. Before each test it puts the non-final
 * statics of the stateful classes back to their first-seen values and clears ShadowEvtHelper's
 * record; after each test it tears the activity down. launch starts MainActivity through StartGame
 * and keeps the controller. launchRegistered also reports native registration, runs the UI thread
 * for 600 ms, and then clears the record so each test sees only its own calls. idle() runs what is
 * due now, and idle(millis) also moves the looper clock forward.
 */
package xgame;

import android.os.Looper;

import com.ralravel.xgame.MainActivity;
import com.sqwan.msdk.SQwanCore;

import libxgame.ShadowEvtHelper;

import org.bradalix.lib.EvtActivity;
import org.bradalix.lib.EvtAudioToText;
import org.bradalix.lib.EvtHelper;
import org.bradalix.lib.InputBlocker;
import org.bradalix.lib.PlatformSdkBase;
import org.bradalix.lib.RomInfo;
import org.bradalix.lib.WebViewDialog2;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import start.StartGame;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the job tests: each test starts from the program's static state as it was at class load
 * (the program keeps its state in statics, which outlive a test), and launches the activity as the
 * start command does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
    /**
     * These are the classes whose statics are snapshotted and restored; a class left out keeps
     * whatever the previous test left in it.
     */
    private static final Class<?>[] STATEFUL = {EvtHelper.class, EvtActivity.class, WebViewDialog2.class,
            InputBlocker.class, EvtAudioToText.class, SQwanCore.class, PlatformSdkBase.class, RomInfo.class};
    /**
     * The map is shared by every subclass and filled once, at the first test. Field.get
     * initialises each class, so the stored values are those set by its static initialisers.
     */
    private static Map<Field, Object> initial;

    protected ActivityController<? extends MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void restoreStatics() throws Exception {
        if (initial == null) {
            initial = new HashMap<>();
            for (Class<?> c : STATEFUL) {
                for (Field f : c.getDeclaredFields()) {
                    // Final statics are skipped because Field.set cannot write them.
                    if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                        f.setAccessible(true);
                        initial.put(f, f.get(null));
                    }
                }
            }
        }
        for (Map.Entry<Field, Object> e : initial.entrySet()) {
            // The values are written back before every test, the first included.
            e.getKey().set(null, e.getValue());
        }
        ShadowEvtHelper.reset();
    }

    @After
    public void close() {
        // Only a launched activity that is not yet destroyed is moved through pause, stop and
        // destroy. An activity that has merely finished still gets torn down here.
        if (controller != null && !activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        // Clears any default handler installed during the test, so it does not carry over into the
        // next one.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    protected MainActivity launch() {
        return launch(MainActivity.class);
    }

    protected MainActivity launch(Class<? extends MainActivity> activityClass) {
        controller = StartGame.launch(activityClass);
        activity = controller.get();
        return activity;
    }

    /** Runs what the UI thread has queued, and what falls due within the given milliseconds. */
    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Registers native code and lets the UI come up, as a starting engine does. */
    protected MainActivity launchRegistered() {
        launch();
        EvtHelper.capiRegisterNativeComplete();
        // The 600 ms lets start-up posts that fall due in that time run before the test begins.
        idle(600);
        ShadowEvtHelper.reset();
        return activity;
    }
}
