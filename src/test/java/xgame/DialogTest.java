/*
 * Drives the engine's dialog and toast requests on a launched activity and reads back what
 * Robolectric's shadows saw shown: titles, messages, cancelability, text sizes and toast
 * durations. Each request is posted, so the tests idle before checking. press clicks a button and
 * idles so its listener's work completes. Some buttons send results back to the engine, or finish
 * the activity and kill the process, which the tests see through the recorded native calls and
 * ShadowProcess.
 */
package xgame;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Process;
import android.util.TypedValue;
import android.widget.TextView;
import android.widget.Toast;

import com.hnrc.jsxw.banma.R;

import libxgame.ShadowEvtHelper;

import org.bradalix.lib.EvtHelper;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Dialogs and toasts the engine asks for (message box, toast, dialog, debug confirm, version dialogs). */
public class DialogTest extends GameTest {
    @Test
    public void engineMessageBoxToastAndDialogReachTheScreen() {
        launchRegistered();
        EvtHelper.showMessageBox("服务器维护中", "公告", false);
        idle();
        // Each check takes the most recently shown dialog, so the order of the requests matters.
        AlertDialog box = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(box.isShowing());
        assertEquals("公告", shadowOf(box).getTitle().toString());
        assertEquals("服务器维护中", shadowOf(box).getMessage().toString());

        EvtHelper.showToast("已保存", false);
        idle();
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());

        EvtHelper.showDialog("标题", "正文");
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("标题", shadowOf(dialog).getTitle().toString());
        assertEquals("正文", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void messageBoxTitleFallsBackToTipsEnableExitEnlargesTextOkClosesAndToastMayBeLong() {
        launchRegistered();
        // An empty title and a null title both fall back to the TipsText string.
        for (String title : new String[] {"", null}) {
            EvtHelper.showMessageBox("网络断开", title, false);
            idle();
            assertEquals(activity.getString(R.string.TipsText),
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        }
        AlertDialog plain = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(shadowOf(plain).isCancelable());
        // The default message size is kept so the check below can prove that 14sp really differs
        // from it.
        float defaultSize = ((TextView) plain.findViewById(android.R.id.message)).getTextSize();
        press(plain, AlertDialog.BUTTON_POSITIVE);
        assertFalse(plain.isShowing());

        EvtHelper.showMessageBox("网络断开", "公告", true);
        idle();
        AlertDialog large = ShadowAlertDialog.getLatestAlertDialog();
        // With the third argument true, the button text becomes 16sp and the message 14sp,
        // converted through the activity's display metrics.
        assertEquals(sp(16), large.getButton(AlertDialog.BUTTON_POSITIVE).getTextSize(), 0.01f);
        assertEquals(sp(14), ((TextView) large.findViewById(android.R.id.message)).getTextSize(), 0.01f);
        assertNotEquals(defaultSize, sp(14), 0.01f);

        EvtHelper.showToast("已保存", true);
        idle();
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }

    @Test
    public void debugConfirmNotifiesTheEngineOnlyWhenOkIsPressed() {
        launchRegistered();
        EvtHelper.capiShowDebugConfirm();
        idle();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("点击确定开始调试", shadowOf(confirm).getMessage().toString());
        assertFalse(shadowOf(confirm).isCancelable());
        // Showing the dialog alone sends nothing; only a button press does.
        assertTrue(ShadowEvtHelper.calls("nativeNotifyDebugConfirmResult").isEmpty());
        press(confirm, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(confirm.isShowing());
        // The click dismisses the dialog and sends exactly one notification.
        assertEquals(1, ShadowEvtHelper.calls("nativeNotifyDebugConfirmResult").size());
    }

    @Test
    public void lowVersionAndMismatchDialogsEndTheGameOnOk() {
        launchRegistered();
        EvtHelper.capiOnApkVersionError();
        EvtHelper.capiOnMainVersionTooLow();
        idle();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Both requests are posted before a single idle, so their dialogs are the last two shown,
        // in call order.
        AlertDialog lowVersion = (AlertDialog) shown.get(shown.size() - 2);
        AlertDialog mismatch = (AlertDialog) shown.get(shown.size() - 1);
        assertEquals(activity.getString(R.string.LowVersionTips), shadowOf(lowVersion).getMessage().toString());
        assertEquals("主程序太老，与包体不匹配！", shadowOf(mismatch).getMessage().toString());
        assertFalse(shadowOf(lowVersion).isCancelable());
        assertFalse(shadowOf(mismatch).isCancelable());

        press(lowVersion, AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // Clearing the record means the next check proves that the mismatch dialog kills the
        // process by itself.
        ShadowProcess.clearKilledProcesses();
        press(mismatch, AlertDialog.BUTTON_POSITIVE);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /** Presses a dialog button as a user does and lets its listener run. */
    protected static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
    }

    private float sp(float value) {
        // The conversion uses the activity's own display metrics, so the expected sizes follow
        // whatever density the device configuration has.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, activity.getResources().getDisplayMetrics());
    }
}
