/*
 * Checks the picture paths between the engine and the device's media store: a gallery pick
 * returned to the engine as message 7, a bitmap saved to the album, a screenshot saved the same
 * way, and a media-scan broadcast. Each test drives an EvtHelper entry, idles the UI thread and
 * reads the outcome from Robolectric's shadows. Saved images are read back through lastPicture,
 * which takes the last row of the external images table and decodes the file at its DATA path.
 */
package xgame;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.hnrc.jsxw.banma.R;

import libxgame.ShadowEvtHelper;

import org.bradalix.lib.EvtHelper;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Gallery pick, save to album, screenshot save, media scan. */
public class GalleryTest extends GameTest {
    /** The engine asks for a picture; the picker's content Uri comes back to it as the file path (message 7), a cancel as null. */
    @Test
    public void pickedImagePathGoesToTheEngine() {
        launchRegistered();
        EvtHelper.startSelectFromGallery();
        idle();
        // The pick is started for a result, and the same intent is then used to feed three results
        // back in turn.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertTrue(pick.intent.getType().startsWith("image/"));
        ContentValues image = new ContentValues();
        image.put(MediaStore.MediaColumns.DISPLAY_NAME, "42.jpg");
        // Inserting a row yields a real content Uri. Its DATA path, read back through lastPicture,
        // is the value the engine must receive.
        Uri picked = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
        String path = lastPicture().path;
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // A cancel with no data must still report, with a null path.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        // Picked through the Downloads documents provider: the download's row gives the path.
        ResolveInfo downloads = new ResolveInfo();
        downloads.providerInfo = new ProviderInfo();
        downloads.providerInfo.authority = "com.android.providers.downloads.documents";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(DocumentsContract.PROVIDER_INTERFACE), downloads);
        // The cursor answers with one row whose _data column, at index 0, holds the path; every
        // other column reports -1.
        shadowOf(activity.getContentResolver()).setCursor(Uri.parse("content://downloads/public_downloads/5"), new BaseCursor() {
            public boolean moveToFirst() { return true; }
            public int getColumnIndex(String column) { return "_data".equals(column) ? 0 : -1; }
            public String getString(int column) { return "/sdcard/Download/cat.png"; }
            public void close() { }
        });
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(DocumentsContract.buildDocumentUri(downloads.providerInfo.authority, "5")));
        // The cancel entry uses Arrays.asList because List.of rejects null.
        assertEquals(List.of(List.of(7, path), Arrays.asList(7, null), List.of(7, "/sdcard/Download/cat.png")),
                ShadowEvtHelper.messages(7));
    }

    /** A bitmap the engine saves becomes a JPEG in the album under Pictures/<path> with its name, then a success toast. */
    @Test
    public void saveToAlbumWritesTheImageToMediaStore() {
        launchRegistered();
        // The bitmap is a 4x4 red image saved with folder xgame, name shot.jpg and quality 90; the
        // folder ends up under Pictures in RELATIVE_PATH.
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        EvtHelper.capiSaveToAlbum(bitmap, "xgame", "shot.jpg", 90);
        idle();
        Picture saved = lastPicture();
        assertEquals("Pictures/xgame", saved.dir);
        assertEquals("shot.jpg", saved.name);
        assertEquals(4, saved.image.getWidth());
        assertEquals(activity.getString(R.string.SaveAlbumSuccess), ShadowToast.getTextOfLatestToast());

        // Below Android 10 the media store has no relative-path column: the image is saved without it.
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to 28 and put back in the finally block, so a failing save cannot
        // leave later tests on the old level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            EvtHelper.capiSaveToAlbum(bitmap, "xgame", "old.jpg", 90);
            idle();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // Index 1 is the insert made by the second save; index 0 is shot.jpg from the first.
        ContentValues insert = shadowOf(activity.getContentResolver()).getInsertStatements().get(1).getContentValues();
        assertEquals("old.jpg", insert.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        assertFalse(insert.containsKey(MediaStore.MediaColumns.RELATIVE_PATH));
    }

    /** A screenshot request captures the engine's screen (the stand-in's 8x8 picture) and saves it to the album. */
    @Test
    public void screenshotIsCapturedAndSaved() {
        launchRegistered();
        EvtHelper.testPrintScreenToBitmap();
        idle();
        // The capture calls the native side once with argument 0, and the album's last picture, 8
        // pixels wide, is the bitmap it returned.
        assertEquals(List.of(List.of(0)), ShadowEvtHelper.calls("nativePrintScreenToBitmap"));
        assertEquals(8, lastPicture().image.getWidth());
        assertEquals(activity.getString(R.string.SaveAlbumSuccess), ShadowToast.getTextOfLatestToast());
    }

    /** A gallery update asks the media scanner to scan the file. */
    @Test
    public void galleryUpdateBroadcastsAMediaScan() {
        launchRegistered();
        EvtHelper.notifyGalleryUpdate("/sdcard/DCIM/shot.jpg");
        idle();
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The scan request is taken as the last broadcast sent, and its data is the file path
        // turned into a file Uri.
        Intent scan = sent.get(sent.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.parse("file:///sdcard/DCIM/shot.jpg"), scan.getData());
    }

    /**
     * Holds one album row: RELATIVE_PATH as dir, DISPLAY_NAME as name, DATA as path, and the image
     * decoded from that path.
     */
    private static class Picture {
        String dir;
        String name;
        String path;
        Bitmap image;
    }

    /** The album's last picture, read back from MediaStore (Robolectric's model of it). */
    private Picture lastPicture() {
        try (Cursor rows = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            // Fails the test when the table is empty. Otherwise the last row is taken as the most
            // recent save.
            assertTrue(rows.moveToLast());
            Picture picture = new Picture();
            picture.dir = rows.getString(rows.getColumnIndexOrThrow(MediaStore.MediaColumns.RELATIVE_PATH));
            picture.name = rows.getString(rows.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME));
            picture.path = rows.getString(rows.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            // decodeFile reads the file at DATA and yields null when no decodable image was
            // written there.
            picture.image = BitmapFactory.decodeFile(picture.path);
            return picture;
        }
    }
}
