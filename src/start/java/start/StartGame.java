/*
 * For each activity in turn, launches it with host features preset, makes the engine's start
 * calls, runs two seconds of main-looper time, then tears the activity down and clears what was
 * recorded. The test asserts nothing; its result is the printed trace and the counts.
 */
package start;

import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.ralravel.xgame.MainActivity;
import com.ralravel.xgame.MainActivityFullScreen;

import libxgame.ShadowEvtHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program: the real MainActivity, then MainActivityFullScreen, under Robolectric (the
 * host), with the engine stand-in making the calls a starting engine makes and printing each
 * message the engine receives. Run: mvn -B -q test -Dtest=StartGame -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {
    @Test
    public void start() {
        // Printing is switched on before either launch, so both activities' traffic shows.
        ShadowEvtHelper.echo = true;
        run(MainActivity.class);
        run(MainActivityFullScreen.class);
    }

    /** Launches the activity through onCreate/onStart/onResume on a host that, like a device, lists its features. */
    public static <T extends MainActivity> ActivityController<T> launch(Class<T> activityClass) {
        // Registered before buildActivity, so the activity sees Vulkan hardware level 1 when its
        // creation queries features.
        FeatureInfo vulkan = new FeatureInfo();
        vulkan.name = PackageManager.FEATURE_VULKAN_HARDWARE_LEVEL;
        vulkan.version = 1;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addSystemAvailableFeature(vulkan);
        // Stored before setup so the activity can read the ID during creation.
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f2b8c1d9e3a4b70");
        return Robolectric.buildActivity(activityClass).setup();
    }

    private void run(Class<? extends MainActivity> activityClass) {
        System.out.println("== " + activityClass.getSimpleName());
        ActivityController<? extends MainActivity> controller = launch(activityClass);
        // Called after setup, so the engine's calls meet an activity that has already resumed.
        ShadowEvtHelper.startEngine();
        // idleFor moves the looper clock ahead two seconds, running posted and delayed tasks that
        // fall due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        System.out.println("== " + activityClass.getSimpleName() + " resumed, engine received "
                + ShadowEvtHelper.messages.size() + " messages and " + ShadowEvtHelper.calls.size() + " calls");
        controller.pause().stop().destroy();
        // Clearing after destroy keeps the second activity's counts apart from the first's.
        ShadowEvtHelper.reset();
    }
}
