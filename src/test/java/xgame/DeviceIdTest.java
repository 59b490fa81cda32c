/*
 * Checks how the device id the engine asks for, by version number, comes back to it and where the
 * id is kept. requestId sends one request and returns the single id the engine is told. The tests
 * then read the stored copies in shared preferences and in the file on the card. The before and
 * after hooks keep that file per test: each test starts with no file, and whatever was there is
 * written back afterwards, even when the test fails.
 */
package xgame;

import android.content.Context;
import android.content.SharedPreferences;

import libxgame.ShadowEvtHelper;

import org.bradalix.lib.EvtHelper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * The device id (code 33). The program also keeps the id in a file on the card
 * (/sdcard/com.example.xgame/db/devid, a real path on this host too): each test starts without it
 * and puts back what was there.
 */
public class DeviceIdTest extends GameTest {
    private static final File STORED = new File("/sdcard/com.example.xgame/db/devid");
    private static final String ANDROID_ID = "5f2b8c1d9e3a4b70";
    private byte[] saved;

    @Before
    public void setStoredFileAside() throws Exception {
        // A null saved value means there was no file, so the after hook only deletes whatever the
        // test wrote.
        saved = STORED.isFile() ? Files.readAllBytes(STORED.toPath()) : null;
        STORED.delete();
    }

    @After
    public void putStoredFileBack() throws Exception {
        STORED.delete();
        if (saved != null) {
            Files.write(STORED.toPath(), saved);
        }
    }

    private String requestId(int ver) {
        // Clearing the recorded calls first makes the size check count only this request's
        // notification; zero or several notifications fail it.
        ShadowEvtHelper.reset();
        EvtHelper.capiRequestInitDeviceUUID(ver);
        idle();
        List<List<Object>> sent = ShadowEvtHelper.calls("nativeNotifyDeviceUUID");
        assertEquals(1, sent.size());
        return (String) sent.get(0).get(0);
    }

    @Test
    public void firstRequestSendsTheAndroidIdAndStoresIt() throws Exception {
        launchRegistered();
        assertEquals(ANDROID_ID, requestId(0));
        SharedPreferences sp = activity.getSharedPreferences("spData", Context.MODE_PRIVATE);
        assertEquals(ANDROID_ID, sp.getString("UUID", ""));
        // The file holds two lines, the stored version number first and then the id.
        assertEquals(Arrays.asList("2", ANDROID_ID), Files.readAllLines(STORED.toPath()));
    }

    @Test
    public void forcedVersionHashesTheDeviceAndTheStoredIdWinsAfterwards() {
        launchRegistered();
        String hashed = requestId(1);
        // A forced request yields exactly 32 lowercase hex characters; the id is passed as the
        // message so a failure shows it.
        assertTrue(hashed, hashed.matches("[0-9a-f]{32}"));
        assertNotEquals(ANDROID_ID, hashed);
        // Once stored, every request gets the same id, also after the app's data is cleared (the
        // file on the card keeps it) ...
        assertEquals(hashed, requestId(0));
        SharedPreferences sp = activity.getSharedPreferences("spData", Context.MODE_PRIVATE);
        sp.edit().clear().commit();
        assertEquals(hashed, requestId(0));
        // ... but an id stored by an older version counts as none.
        STORED.delete();
        // With the file gone, only the preferences hold an id, and it is tagged with version 1, so
        // the unforced request sends the plain id instead.
        sp.edit().putString("UUID", "old-id").putInt("UUIDVer", 1).commit();
        assertEquals(ANDROID_ID, requestId(0));
    }
}
