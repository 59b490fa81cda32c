/*
 * Tests the display requests. The safe-area monitor reads the window's cutout, or before Android 9
 * the ROM properties, and sends the insets as left, top, right and bottom plus the cutout's first
 * and last rows. The refresh-rate queries consider only modes of the current resolution. The
 * orientation sensor turns paired accelerometer and magnetometer readings into three angles. The
 * tests set the cutout, display modes, sensors and build properties through Robolectric, run the
 * looper and read the recorded native calls.
 */
package xgame;

import android.graphics.Insets;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.Surface;
import android.view.ViewRootImpl;

import libxgame.ShadowEvtHelper;

import org.bradalix.lib.EvtHelper;
import org.bradalix.lib.RomInfo;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Safe area and notch, display refresh rates, orientation sensor. */
public class DisplayTest extends GameTest {
    /** The monitor sends the cutout's safe area at once, then polls and resends it when the rotation changes. */
    @Test
    public void notchMonitorSendsTheCutoutInsetsAndPollsForRotation() {
        launchRegistered();
        // A notch 80 px deep on the left edge, rows 160..310 (Robolectric's window has no cutout).
        ViewRootImpl root = activity.getWindow().getDecorView().getViewRootImpl();
        // The cutout is written into the insets state, and the window insets are then recomputed
        // so the activity sees it.
        root.getInsetsController().getState().setDisplayCutout(
                new DisplayCutout(Insets.of(80, 0, 0, 0), new Rect(0, 160, 80, 310), null, null, null));
        ReflectionHelpers.callInstanceMethod(root, "getWindowInsets", ClassParameter.from(boolean.class, true));
        // A configuration change that comes first starts polling too; the monitor takes that loop's place.
        activity.onConfigurationChanged(activity.getResources().getConfiguration());
        EvtHelper.capiStartNotchScreenMonitor();
        // The longer idle gives the first send and the polling loop time to run.
        idle(650);
        // Unchanged insets are not sent again; a rotation is seen at the next poll.
        assertEquals(List.of(List.of(80, 0, 0, 0, 160, 310)), ShadowEvtHelper.calls("nativeNotifySafeAreaInsets"));
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_270);
        idle(650);
        // At 270 degrees the 80 px inset moves from the left slot to the right one, while rows 160
        // to 310 stay the same.
        assertEquals(List.of(List.of(80, 0, 0, 0, 160, 310), List.of(0, 0, 80, 0, 160, 310)),
                ShadowEvtHelper.calls("nativeNotifySafeAreaInsets"));
        // Destroyed, the activity leaves no loop polling.
        controller.pause().stop().destroy();
        // Any poll still scheduled would run during this idle after destroy.
        idle(650);
    }

    /** Before Android 9 the notch comes from the ROM: none on an unknown one, OPPO's heteromorphism property, Freeme's notch rect. */
    @Test
    public void preAndroid9NotchFollowsTheRomType() throws Exception {
        launchRegistered();
        shadowOf(activity.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        // This call has no ROM properties, so the unknown maker gives all zeros even though the
        // feature flag is set. In the next two, 702 - 378 = 324 rows centred in 470 start at (470
        // - 324) / 2 = 73 and end at 397, and 110 - 10 = 100 rows give 185 and 285.
        assertEquals(List.of(0, 0, 0, 0, 0, 0), preAndroid9Insets("Google"));
        // "378,0:702,80": 324 px along the left edge (centred in the 470 rows), 80 px deep.
        assertEquals(List.of(80, 0, 0, 0, 73, 397), preAndroid9Insets("OPPO", "ro.oppo.screen.heteromorphism", "378,0:702,80"));
        // The ROM's own property decides before the maker; the panel height must match the render width.
        assertEquals(List.of(80, 0, 0, 0, 185, 285), preAndroid9Insets("OPPO",
                "ro.freeme.lcd.notch_rect", "10-0-110-80", "ro.sf.lcd_height", "320"));
    }

    /**
     * The insets the notch monitor sends on a pre-Android-9 device of this maker and properties.
     * Only the Android 15 runtime is here, so SDK_INT is lowered for the call; the ROM type and
     * notch caches are cleared first.
     */
    private static List<Object> preAndroid9Insets(String maker, String... properties) throws Exception {
        // The properties must come in key, value pairs, since the loop reads them two at a time.
        ShadowBuild.setManufacturer(maker);
        for (int i = 0; i < properties.length; i += 2) {
            ShadowSystemProperties.override(properties[i], properties[i + 1]);
        }
        // Clearing the ROM type, notch size, last orientation and safe-area caches makes each call
        // work out the insets afresh instead of reusing the previous maker's result.
        ReflectionHelpers.setStaticField(RomInfo.class, "romType", -1);
        ReflectionHelpers.setStaticField(Class.forName("org.bradalix.lib.NotchUtil"), "notchSize", null);
        ReflectionHelpers.setStaticField(EvtHelper.class, "lastRequestedOrientation", -1);
        EvtHelper.safeAreaSizes = null;
        int sdk = Build.VERSION.SDK_INT;
        // 27 is below Android 9, which sends the monitor down the ROM path; the finally puts the
        // real value back even if the call throws.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 27);
        try {
            EvtHelper.capiStartNotchScreenMonitor();
            idle();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        List<List<Object>> sent = ShadowEvtHelper.calls("nativeNotifySafeAreaInsets");
        // Calls from earlier makers stay in the list, so the last one is this maker's result.
        return sent.get(sent.size() - 1);
    }

    /** The engine gets the rates of the current resolution and picks one, which becomes the window's preferred mode. */
    @Test
    public void refreshRatesOfTheCurrentResolutionAndSettingOne() {
        // Modes 1 and 2 share the 320 x 470 resolution; mode 3 does not.
        ShadowDisplayManager.setSupportedModes(Display.DEFAULT_DISPLAY, new Display.Mode(1, 320, 470, 60f),
                new Display.Mode(2, 320, 470, 90f), new Display.Mode(3, 640, 940, 120f));
        launchRegistered();
        assertEquals(60, EvtHelper.getNativeDisplayRefreshRate());
        // Only 60 and 90 come back, because the 120 Hz mode has a different resolution.
        assertArrayEquals(new int[]{60, 90}, EvtHelper.getSupportedNativeDisplayRefreshRates());
        assertTrue(EvtHelper.setNativeDisplayRefreshRate(90));
        idle();
        // Choosing 90 sets the window's preferred mode to 2, the 90 Hz mode at the current size.
        assertEquals(2, activity.getWindow().getAttributes().preferredDisplayModeId);
        // 120 exists only at 640 x 940, so the request is refused.
        assertFalse(EvtHelper.setNativeDisplayRefreshRate(120));
    }

    /** Started, both sensors are listened to and each accelerometer/magnetometer pair sends the angles; stopped, neither. */
    @Test
    public void orientationSensorSendsAnglesUntilStopped() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService("sensor");
        ShadowSensorManager shadow = shadowOf(sensors);
        Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnet = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadow.addSensor(accel);
        shadow.addSensor(magnet);
        // Both sensors are added before launch, so they are in place before anything looks them
        // up.
        launchRegistered();
        EvtHelper.startOrientationSensor(1);
        idle();
        // A single listener serves both sensors.
        SensorEventListener listener = shadow.getListeners().get(0);
        assertTrue(shadow.hasListener(listener, accel) && shadow.hasListener(listener, magnet));
        float[] gravity = {1f, 4.9f, 8.5f};
        float[] field = {10f, 20f, -40f};
        shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accel, gravity).build());
        // An accelerometer reading alone sends nothing; a pair is needed.
        assertTrue(ShadowEvtHelper.calls("nativeSetOrientationSensorValues").isEmpty());
        shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnet, field).build());
        float[] r = new float[9];
        float[] angles = new float[3];
        // The expected angles are computed the same way, a rotation matrix from both vectors and
        // then the orientation, so the engine must get azimuth, pitch and roll unchanged.
        SensorManager.getRotationMatrix(r, null, gravity, field);
        SensorManager.getOrientation(r, angles);
        assertEquals(List.of(List.of(angles[0], angles[1], angles[2])), ShadowEvtHelper.calls("nativeSetOrientationSensorValues"));
        EvtHelper.stopOrientationSensor();
        idle();
        assertTrue(shadow.getListeners().isEmpty());
    }
}
