/*
 * Joins the device's Build fields into one lowercase string and checks it, together with marker
 * files, against a fixed list of emulators. The first entry that matches names the result.
 */
package org.bradalix.lib;

import android.content.Context;
import android.os.Build;

import java.io.File;

/**
 * Recognises common Android emulators from Build fields and files they ship.
 */
public class EmulatorDetector {

    /** The name of the emulator found, "" on a device. */
    public static String getEmulatorName(Context context) {
        String build = (Build.MANUFACTURER + " " + Build.BRAND + " " + Build.MODEL + " "
                + Build.PRODUCT + " " + Build.DEVICE + " " + Build.HARDWARE + " "
                + Build.FINGERPRINT).toLowerCase();
        // Order matters: a build that matches two entries, say one naming both nox and goldfish,
        // reports the earlier entry.
        if (build.contains("mumu") || new File("/system/bin/nemuVM-prop").exists()) return "MuMu";
        if (build.contains("nox") || new File("/fstab.nox").exists()) return "Nox";
        if (build.contains("bluestacks") || new File("/data/.bluestacks.prop").exists()) return "BlueStacks";
        if (build.contains("genymotion") || build.contains("vbox86")
                || new File("/system/bin/androVM-prop").exists()) return "Genymotion";
        // The generic test reads Build.FINGERPRINT in its own case, while the other tests use the
        // lowercased string.
        if (build.contains("goldfish") || build.contains("ranchu") || build.contains("sdk_gphone")
                || build.contains("google_sdk") || Build.FINGERPRINT.startsWith("generic")
                || new File("/system/bin/qemu-props").exists()) return "Android Emulator";
        return "";
    }
}
