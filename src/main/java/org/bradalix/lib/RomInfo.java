/*
 * Detects the ROM type once and caches it in romType, and getRomVersion reads the version property
 * stored at that type's index. Every property read goes through getSystemProperty, which turns a
 * blank key, a null value or any thrown error into "".
 */
package org.bradalix.lib;

import android.os.Build;
import android.os.SystemProperties;
import android.util.Log;

/**
 * Tells which vendor ROM the device runs. Type codes: 1 OPPO, 2 Huawei, 3 MIUI, 5 vivo,
 * 8 Freeme, 9 Lenovo, 0 any other.
 */
public class RomInfo {
    /** Version property of each ROM, indexed by type code; "" where none is read. */
    private static final String[] VERSION_KEYS = {"", "ro.build.version.opporom",
            "ro.build.version.emui", "ro.miui.ui.version.name", "", "ro.vivo.os.version", "", "",
            "ro.build.version.freemeos", "ro.com.zui.version"};

    /** -1 until the first getRomType call, which MainActivityFullScreen makes early. */
    private static int romType = -1;

    public static int getRomType() {
        // -1 means not yet detected, since every code detectRomType returns is 0 or more.
        if (romType < 0) {
            romType = detectRomType();
            Log.i("xgame-log", "RomInfo type:" + romType);
        }
        return romType;
    }

    private static int detectRomType() {
        // The ROM's own version property decides first; the maker's name is the fallback.
        if (getSystemProperty("ro.miui.ui.version.name").length() != 0) return 3;
        if (getSystemProperty("ro.build.version.emui").length() != 0) return 2;
        if (getSystemProperty("ro.build.version.opporom").length() != 0) return 1;
        if (getSystemProperty("ro.vivo.os.version").length() != 0) return 5;
        if (getSystemProperty("ro.build.version.freemeos").length() != 0
                || getSystemProperty("ro.freeme.lcd.notch_rect").length() != 0) return 8;
        // Reached only when no ROM property is set; here "honor" counts as 2 and "redmi" as 3.
        String maker = (Build.MANUFACTURER + " " + Build.BRAND).toLowerCase();
        if (maker.contains("lenovo")) return 9;
        if (maker.contains("xiaomi") || maker.contains("redmi")) return 3;
        if (maker.contains("huawei") || maker.contains("honor")) return 2;
        if (maker.contains("oppo")) return 1;
        if (maker.contains("vivo")) return 5;
        return 0;
    }

    /** The version of the detected ROM, "" when it has none or is unknown. */
    public static String getRomVersion() {
        // The array has ten entries, so every code from 0 to 9 is a valid index: type 5 reads
        // ro.vivo.os.version, while 0, 4, 6 and 7 hit "".
        return getSystemProperty(VERSION_KEYS[getRomType()]);
    }

    /** The property's value, "" when it is unset or cannot be read. */
    public static String getSystemProperty(String key) {
        // The empty entries of VERSION_KEYS stop here, without a read.
        if (key.length() == 0) return "";
        try {
            String value = SystemProperties.get(key, "");
            return value != null ? value : "";
        } catch (Throwable e) {
            Log.e("xgame-log", "RomInfo.getSystemProperty " + key + ":" + e.toString());
            return "";
        }
    }

    /** Same as getSystemProperty: never null. */
    public static String readSystemProperty(String key) {
        return getSystemProperty(key);
    }

    /** The property as an int, 0 when it is unset or not a number. */
    public static int getIntProperty(String key) {
        try {
            return SystemProperties.getInt(key, 0);
        } catch (Throwable e) {
            Log.e("xgame-log", "RomInfo.getIntProperty " + key + ":" + e.toString());
            return 0;
        }
    }
}
