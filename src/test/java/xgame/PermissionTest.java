/*
 * Follows EvtHelper.requestPermissions through to the engine's nativeNotifyPermissionsResult call,
 * which ShadowEvtHelper records as [request id, granted mask, settings-dialog-closed flag]. A
 * request takes a mask of wanted permissions and a mask of those whose denial may lead to the
 * settings screen. A runtime prompt uses request code id + 2000, and the settings screen uses id +
 * 3000. Grants are simulated on the application shadow, and answers come back through
 * onRequestPermissionsResult or the settings screen's result. The reported mask holds every
 * permission granted so far, not just the requested ones.
 */
package xgame;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import libxgame.ShadowEvtHelper;

import org.bradalix.lib.EvtHelper;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runtime permissions, requestPermissions → code 7 → MainActivity.onStatusUpdate → result to the engine. */
public class PermissionTest extends GameTest {
    /**
     * 1 << 3 is 8, paired with record audio in these tests; 1 << 4 is 16, paired with camera.
     */
    private static final int AUDIO = 1 << 3;
    private static final int CAMERA = 1 << 4;

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds one expected report. The last value is 1 when the settings dialog was closed without
     * going to settings, and 0 otherwise.
     */
    private static List<Object> result(int requestId, int mask, int settingsDialogClosed) {
        return Arrays.<Object>asList(requestId, mask, settingsDialogClosed);
    }

    @Test
    public void grantedPermissionsAreReportedAtOnceWithTheCumulativeMask() {
        launch();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Camera is already granted, so no prompt is shown and the result comes at once.
        int first = EvtHelper.requestPermissions(CAMERA, CAMERA, 0, "", 0);
        idle();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The report is 16 | 8 = 24 even though only audio was asked for, because the mask holds
        // all granted permissions.
        int second = EvtHelper.requestPermissions(AUDIO, AUDIO, 0, "", 0);
        idle();
        assertEquals(Arrays.asList(result(first, CAMERA, 0), result(second, CAMERA | AUDIO, 0)),
                ShadowEvtHelper.calls("nativeNotifyPermissionsResult"));
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void runtimeRequestReportsTheAnswerAndOnlyAllowedDenialsLeadToSettings() {
        launch();
        // Denied, but the caller does not allow settings for it: reported at once, no dialog.
        int denied = EvtHelper.requestPermissions(CAMERA, 0, 0, "", 0);
        idle();
        // The prompt's answer comes back under id + 2000, and the denial is reported with mask 0.
        activity.onRequestPermissionsResult(denied + 2000, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(Arrays.asList(result(denied, 0, 0)), ShadowEvtHelper.calls("nativeNotifyPermissionsResult"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Clears the record so the next checks see only the audio request.
        ShadowEvtHelper.reset();

        // A null fourth argument is accepted here, as the empty string is elsewhere.
        int id = EvtHelper.requestPermissions(AUDIO, AUDIO, 0, null, 0);
        idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(id + 2000, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, request.requestedPermissions);
        // Nothing is reported while the prompt is open.
        assertTrue(ShadowEvtHelper.calls("nativeNotifyPermissionsResult").isEmpty());

        // The grant is set on the shadow before the answer arrives, as the system would have done.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        activity.onRequestPermissionsResult(id + 2000, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Arrays.asList(result(id, AUDIO, 0)), ShadowEvtHelper.calls("nativeNotifyPermissionsResult"));
    }

    @Test
    public void deniedPermissionLeadsThroughTheSettingsDialogToTheSettingsScreenOrToCancel() {
        launch();
        int id = deny(AUDIO);
        // A denial the caller allowed for settings opens a dialog whose message begins with the
        // ReqPermissionsTipsBegin text and names the microphone.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(dialog).getMessage().toString();
        assertTrue(message, message.startsWith(activity.getString(com.hnrc.jsxw.banma.R.string.ReqPermissionsTipsBegin)));
        assertTrue(message, message.contains("麦克风"));
        assertEquals("去设置", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // The positive button starts the app-details screen for a result under id + 3000, and
        // nothing is reported until the game gets that result back.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(id + 3000, settings.requestCode);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals("package:" + app.getPackageName(), settings.intent.getDataString());
        assertTrue(ShadowEvtHelper.calls("nativeNotifyPermissionsResult").isEmpty());

        // Granted in the settings screen, then back in the game.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Returning with result code 0 still reports audio, since it was granted in the settings
        // screen.
        shadowOf(activity).receiveResult(settings.intent, 0, null);
        assertEquals(Arrays.asList(result(id, AUDIO, 0)), ShadowEvtHelper.calls("nativeNotifyPermissionsResult"));

        // Cancel closes the dialog and reports with the flag set; the earlier grant stays in the mask.
        ShadowEvtHelper.reset();
        int second = deny(CAMERA);
        // Cancel reports mask 8 from the earlier audio grant, with camera still denied, and sets
        // the flag to 1.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(Arrays.asList(result(second, AUDIO, 1)), ShadowEvtHelper.calls("nativeNotifyPermissionsResult"));

        // Back (or a touch outside) closes the dialog as Cancel does.
        ShadowEvtHelper.reset();
        int third = deny(CAMERA);
        ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
        idle();
        assertEquals(Arrays.asList(result(third, AUDIO, 1)), ShadowEvtHelper.calls("nativeNotifyPermissionsResult"));
    }

    /** Before Android 6 a permission not granted can only be given in the settings screen: the return from it is reported. */
    @Test
    public void permissionOnlyTheSettingsCanGiveIsReportedOnTheReturnFromSettings() {
        launch();
        int sdk = Build.VERSION.SDK_INT;
        // SDK 22 is below Android 6, so no runtime prompt is made and the settings dialog opens
        // directly; SDK_INT is restored in the finally block.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        int id;
        try {
            id = EvtHelper.requestPermissions(CAMERA, CAMERA, 0, "", 0);
            idle();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertNull(shadowOf(activity).getLastRequestedPermission());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The screen started by the positive button is answered, and with camera granted in the
        // meantime the report carries 16.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, 0, null);
        assertEquals(Arrays.asList(result(id, CAMERA, 0)), ShadowEvtHelper.calls("nativeNotifyPermissionsResult"));
    }

    /** Requests one permission that may lead to settings and denies it at the runtime prompt. */
    private int deny(int bit) {
        // Allowing the same bit for settings makes the denial open the settings dialog.
        int id = EvtHelper.requestPermissions(bit, bit, 0, "", 0);
        idle();
        String[] permissions = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // Denies at the prompt under the id + 2000 code, then idles so the dialog is up when the
        // method returns.
        activity.onRequestPermissionsResult(id + 2000, permissions, new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        return id;
    }
}
