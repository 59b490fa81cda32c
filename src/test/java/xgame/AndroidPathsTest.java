/*
 * Checks the path list that the UI side builds for the engine: requestPaths starts through
 * launchRegistered, asks for the paths, runs the UI work and checks that the engine was told
 * exactly once.
 */
package xgame;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Environment;

import libxgame.ShadowEvtHelper;

import org.bradalix.lib.EvtHelper;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The android paths (code 40), one a line, which the engine reads through getAndroidPaths. */
public class AndroidPathsTest extends GameTest {
    private String requestPaths() {
        launchRegistered();
        // Before the request the getter returns null; the list exists only once code 40 has been
        // handled.
        assertNull(EvtHelper.getAndroidPaths());
        EvtHelper.capiReqInitAndroidPaths();
        // The request is handled on the UI thread, so idle must run before the result exists.
        idle();
        assertEquals(1, ShadowEvtHelper.calls("nativeNotifyInitedAndroidPaths").size());
        return EvtHelper.getAndroidPaths();
    }

    @Test
    public void pathsGoToTheEngineInTheDocumentedOrder() {
        String paths = requestPaths();
        Context app = activity.getApplicationContext();
        ApplicationInfo info = app.getApplicationInfo();
        // No external storage mounted: documents and cache are the app's own directories.
        assertEquals(info.dataDir + "\n" + info.publicSourceDir + "\nxgame\n"
                + app.getFilesDir() + "\n" + app.getCacheDir() + "\n" + app.getFilesDir() + "\nXGame\n", paths);
    }

    @Test
    public void mountedExternalStorageHoldsDocumentsAndCache() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // split drops the trailing empty string, so the text's final \n still gives 7 entries.
        String[] lines = requestPaths().split("\n");
        Context app = activity.getApplicationContext();
        assertEquals(app.getExternalFilesDir(null).getAbsolutePath(), lines[3]);
        assertEquals(app.getExternalCacheDir().getAbsolutePath(), lines[4]);
        // The sixth line stays the internal files directory even when external storage is mounted.
        assertEquals(app.getFilesDir().getAbsolutePath(), lines[5]);
        assertEquals(7, lines.length);
    }
}
