/*
 * Runs the static queries the engine makes on EvtHelper against a Robolectric device whose build
 * fields, system properties, permissions, storage volumes and telephony state are set beforehand.
 * It also checks the init/uninit request whose state the engine is told of. ShadowSettings lets
 * the first test replace chosen integer resources, which the permission masks read, while every
 * other id still resolves from the real resources. The helpers at the end call non-public
 * no-argument int methods by reflection and build mounted storage volumes.
 */
package xgame;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.telephony.TelephonyManager;

import libxgame.ShadowEvtHelper;

import org.bradalix.lib.EvtHelper;
import org.bradalix.lib.RomInfo;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

/** Device queries the engine makes, and the FMOD state. */
public class DeviceQueryTest extends GameTest {
    /** Lets a test set the integer settings (permission levels) that res/values/settings.xml fixes. */
    @Implements(Resources.class)
    public static class ShadowSettings extends ShadowResources {
        /**
         * The map is static and shared by every Resources instance, so a test clears it before
         * filling it; an id not in the map falls through to the real value.
         */
        static final Map<Integer, Integer> integers = new HashMap<>();
        @RealObject
        Resources real;

        @Implementation
        protected int getInteger(int id) {
            Integer value = integers.get(id);
            // The Direct reflector calls the unshadowed method, so the fallback does not loop back
            // into this shadow.
            return value != null ? value : reflector(ResourcesDirect.class, real).getInteger(id);
        }

        @ForType(Resources.class)
        interface ResourcesDirect {
            @Direct
            int getInteger(int id);
        }
    }

    @Rule
    public TemporaryFolder volumes = new TemporaryFolder();

    @Test
    @Config(qualifiers = "zh-rTW", shadows = ShadowSettings.class)
    public void deviceQueriesAnswerFromTheDeviceTheSettingsAndTheManifest() throws Exception {
        ShadowBuild.setManufacturer("LENOVO");
        ShadowBuild.setBrand("Lenovo");
        ShadowBuild.setModel("TB-J716F");
        ShadowBuild.setProduct("TB-J716F_PRC");
        ShadowBuild.setDevice("J716F");
        ShadowBuild.setFingerprint("Lenovo/TB-J716F_PRC/J716F:13/TP1A/ZUI_15:user/release-keys");
        ShadowBuild.setVersionRelease("15");
        ShadowBuild.setSupportedAbis(new String[]{"arm64-v8a", "armeabi-v7a"});
        ShadowSystemProperties.override("ro.com.zui.version", "15.0");
        // Permission levels: IMEI 3 (necessary), SD card write 2 (dialog), the others as shipped.
        ShadowSettings.integers.clear();
        // From here on getInteger returns 3 for the first id and 2 for the second, the levels
        // named in the comment above.
        ShadowSettings.integers.put(com.sq.data.R.layout.notification_action, 3);
        ShadowSettings.integers.put(com.sq.data.R.layout.notification_media_cancel_action, 2);
        Context app = RuntimeEnvironment.getApplication();
        // The permissions are granted before launch, so they are already in place when the
        // activity starts and the queries below run.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.SEND_SMS,
                Manifest.permission.POST_NOTIFICATIONS);
        launch();

        // Level != 0 requests, >= 2 shows a dialog, 3 marks necessary (bit 1 IMEI, 6 storage, 8 and 0x40 the shipped level-1 ones).
        assertEquals(0x4F, EvtHelper.getPermissionMask());
        // The two dialog and necessary masks are not public, so callHidden reaches them through
        // reflection.
        assertEquals(7, callHidden("capiGetShowDlgPermissionMask"));
        assertEquals(1, callHidden("capiGetNecessaryPermissionMask"));

        // The zh-rTW qualifier sets the locale; it is answered once as language_region and once as
        // the bare language.
        assertEquals("zh_TW", EvtHelper.getDefaultLanguage());
        assertEquals("zh", EvtHelper.getDefaultLanguageCategory());
        assertEquals("XGame", EvtHelper.getAppName());
        assertEquals("1.0", EvtHelper.getApkVersionName());
        assertEquals(1, EvtHelper.getApkVersionCode());
        assertEquals("config.ini", EvtHelper.capiGetConfigIni());
        assertNull(EvtHelper.getMetaData("XGAME_NO_SUCH_KEY"));
        assertFalse(EvtHelper.isGooglePlay());
        assertEquals(0, EvtHelper.capiIsEnableGM());
        // Setting the debuggable flag on the live ApplicationInfo shows the two flag queries
        // differ: the first leaves the flag out, the second passes it through.
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        assertEquals(0, EvtHelper.capiGetAppInfoFlags() & ApplicationInfo.FLAG_DEBUGGABLE);
        assertEquals(ApplicationInfo.FLAG_DEBUGGABLE, EvtHelper.capiGetAppInfoFlags2() & ApplicationInfo.FLAG_DEBUGGABLE);

        // SD cards: 0 is the built-in volume, any other the removable one (USB OTG volumes skipped).
        File inner = volumes.newFolder("emulated"), otg = volumes.newFolder("usbotg"), card = volumes.newFolder("card");
        StorageManager storage = (StorageManager) app.getSystemService(Context.STORAGE_SERVICE);
        shadowOf(storage).addStorageVolume(volume("inner", inner, false));
        shadowOf(storage).addStorageVolume(volume("otg", otg, true));
        shadowOf(storage).addStorageVolume(volume("card", card, true));
        // The numbers are total, free and available blocks; the answers use total and available,
        // so the inner volume reports 100 and 40 blocks, not the 50 free.
        ShadowStatFs.registerStats(inner, 100, 50, 40);
        ShadowStatFs.registerStats(otg, 300, 300, 300);
        ShadowStatFs.registerStats(card, 200, 10, 5);
        assertEquals(100L * ShadowStatFs.BLOCK_SIZE + "," + 40L * ShadowStatFs.BLOCK_SIZE, EvtHelper.getSDCardSize(0));
        // Index 1 passes over the removable otg volume and reaches card: 200 total and 5 available
        // blocks, each times the block size.
        assertEquals(200L * ShadowStatFs.BLOCK_SIZE + "," + 5L * ShadowStatFs.BLOCK_SIZE, EvtHelper.getSDCardSize(1));

        // cpu0, cpu1, ... count; cpufreq, cpuidle do not.
        String[] cpus = new File("/sys/devices/system/cpu/").list((dir, name) -> name.matches("cpu[0-9]+"));
        // The expected count is read from the host's own sysfs, so the check holds on any machine;
        // a missing directory lists as null, which counts as 0.
        assertEquals(cpus == null ? 0 : cpus.length, EvtHelper.getNumberOfCPUCores());
        assertFalse(EvtHelper.getMac().contains(":"));

        assertEquals("15", EvtHelper.getAndroidBuildProp("version.release"));
        assertEquals("TB-J716F", EvtHelper.getAndroidBuildProp("model"));
        // This key answers an empty string, not the SDK number.
        assertEquals("", EvtHelper.getAndroidBuildProp("version.sdk_int"));
        // Each ABI is followed by a newline, the last one included.
        assertEquals("arm64-v8a\narmeabi-v7a\n", EvtHelper.capiGetSupportedABIs());
        // No ROM property of its own: the maker decides; its version property is then read.
        assertEquals(9, RomInfo.getRomType());
        // The version is the system property overridden at the start of the test.
        assertEquals("15.0", EvtHelper.getCustomizedROMVersion());

        // A device: no emulator marker, and with no IMEI the dialer is not asked.
        assertEquals("", EvtHelper.capiGetEmulatorName());
        assertEquals(0, EvtHelper.capiIsEmulator());
        // An IMEI but nothing that can dial: an emulator.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000017");
        assertEquals("860000000000017", EvtHelper.getIMEI());
        // Only the IMEI has changed since the previous check, and that turns the answer into 1.
        assertEquals(1, EvtHelper.capiIsEmulator());
        ShadowBuild.setFingerprint("generic/sdk_gphone64_x86_64/emu64xa:15/AE3A/1:userdebug/dev-keys");
        assertEquals("Android Emulator", EvtHelper.capiGetEmulatorName());
    }

    @Test
    public void fmodRequestsReportTheStateToTheEngine() {
        launchRegistered();
        // Each request is posted, so idle runs it before the next one; the engine hears 2 after
        // the init request and 0 after the uninit request.
        EvtHelper.capiRequestInitUninitFMod(1, 5);
        idle();
        EvtHelper.capiRequestInitUninitFMod(0, 5);
        idle();
        assertEquals(List.of(List.of(2), List.of(0)), ShadowEvtHelper.calls("nativeNotifyFmodState"));
    }

    private static int callHidden(String name) throws Exception {
        // getDeclaredMethod with no parameter types finds only a no-argument method; invoke(null)
        // works because the method is static, and the cast unboxes an int result.
        Method method = EvtHelper.class.getDeclaredMethod(name);
        method.setAccessible(true);
        return (Integer) method.invoke(null);
    }

    private static android.os.storage.StorageVolume volume(String id, File path, boolean removable) {
        // The id also serves as the description; every volume is mounted and owned by the current
        // user, and only whether it is removable changes.
        return new StorageVolumeBuilder(id, path, id, Process.myUserHandle(), Environment.MEDIA_MOUNTED)
                .setIsRemovable(removable).build();
    }
}
