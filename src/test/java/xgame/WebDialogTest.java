/*
 * Opens each web dialog the way the engine reaches it and checks its size, the URL its WebView
 * loads, and what holds it while open (EvtHelper.currentDialog or WebViewDialog2.instance). It
 * also checks the 1011 message posted when the dialog closes. The custom dialog swaps its list and
 * its page in one slot of its layout. The last test covers an open dialog refusing a new one, a
 * timed dialog replacing the one before it, and a null menu.
 */
package xgame;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.hnrc.jsxw.banma.R;

import libxgame.ShadowEvtHelper;

import org.bradalix.lib.EvtHelper;
import org.bradalix.lib.WebPageDialog;
import org.bradalix.lib.WebViewDialog;
import org.bradalix.lib.WebViewDialog2;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The web dialogs. The engine reaches showProgressDialog and showCustomDialog through
 * EvtHelper.getHandler() (codes 38 and 45: both need the UI thread), showTimedDialog through showWebPage.
 */
public class WebDialogTest extends GameTest {
    /**
     * The message a dialog posts when the user closes it: 1011 followed by 1. The null menu in the
     * last test posts 1011 followed by 0 instead.
     */
    private static final List<Object> CLOSED = Arrays.asList(1011, 1);

    @Test
    public void progressAndTimedDialogsLoadTheirPageAndReportClosing() {
        launchRegistered();
        // arg1 is the width and arg2 the height times 128: 360 * 128 = 46080 gives a window 360
        // high, as the asserts below read it.
        EvtHelper.getHandler().obtainMessage(38, 640, 360 * 128, "https://127.0.0.1/notice").sendToTarget();
        idle(50);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof WebViewDialog && progress.isShowing());
        assertSame(progress, EvtHelper.currentDialog);
        assertEquals(640, progress.getWindow().getAttributes().width);
        assertEquals(360, progress.getWindow().getAttributes().height);
        assertEquals("https://127.0.0.1/notice", shadowOf(webViewOf(progress)).getLastLoadedUrl());
        // No idle follows the back press, so the closing message and the cleared currentDialog
        // come from it synchronously.
        progress.onBackPressed();
        assertEquals(Arrays.asList(CLOSED), ShadowEvtHelper.messages(1011));
        assertNull(EvtHelper.currentDialog);

        // Clearing the record keeps the progress dialog's closing message out of the count for the
        // timed one.
        ShadowEvtHelper.reset();
        // The second argument becomes the window height, 300 here; the width is not checked for
        // this dialog.
        EvtHelper.showWebPage("https://127.0.0.1/event", 300);
        idle(50);
        Dialog timed = ShadowDialog.getLatestDialog();
        assertTrue(timed instanceof WebViewDialog2 && timed.isShowing());
        assertSame(timed, WebViewDialog2.instance);
        assertEquals(300, timed.getWindow().getAttributes().height);
        assertEquals("https://127.0.0.1/event", shadowOf(webViewOf(timed)).getLastLoadedUrl());
        timed.onBackPressed();
        assertEquals(Arrays.asList(CLOSED), ShadowEvtHelper.messages(1011));
        assertNull(WebViewDialog2.instance);
    }

    @Test
    public void customDialogListsItemsLoadsTheClickedPageAndGoesBackToTheList() throws Exception {
        launchRegistered();
        // The two items become the list's two rows in this order, each row showing its label.
        WebPageDialog.MenuItem[] items = {item("公告", "https://127.0.0.1/notice"), item("活动", "https://127.0.0.1/event")};
        EvtHelper.getHandler().obtainMessage(45, 1, 0, items).sendToTarget();
        idle();
        WebPageDialog dialog = (WebPageDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertSame(dialog, EvtHelper.currentDialog);
        // These views are found by R.string ids, which this layout uses as view ids; content's
        // child at index 2 holds either the list or the loaded page.
        LinearLayout content = dialog.findViewById(R.string.fg_net_again);
        ListView list = dialog.findViewById(R.string.fg_net_click);
        View back = dialog.findViewById(R.string.fg_mygift);
        ListAdapter adapter = list.getAdapter();
        assertEquals(2, adapter.getCount());
        assertEquals("公告", ((TextView) adapter.getView(0, null, list)).getText().toString());
        assertEquals("活动", ((TextView) adapter.getView(1, null, list)).getText().toString());
        assertSame(list, content.getChildAt(2));
        // The back view stays invisible while the list fills the slot.
        assertEquals(View.INVISIBLE, back.getVisibility());

        // Row 1 is the second item, so its URL, /event, is the one loaded.
        list.performItemClick(null, 1, 0);
        // The page's view is not in the layout until it has loaded: WebPageDialog keeps it in m_webView.
        Field field = WebPageDialog.class.getDeclaredField("m_webView");
        field.setAccessible(true);
        WebView page = (WebView) field.get(dialog);
        assertEquals("https://127.0.0.1/event", shadowOf(page).getLastLoadedUrl());
        assertFalse(content.getChildAt(2) instanceof WebView);
        // A page whose certificate fails is not shown, whichever button the user takes.
        boolean[] proceeded = {false};
        // The handler only records whether proceed was called; the SslError passed is null.
        shadowOf(page).getWebViewClient().onReceivedSslError(page, new SslErrorHandler() {
            public void proceed() { proceeded[0] = true; }
            public void cancel() { }
        }, null);
        // Only the positive button is tried, and idle() lets any posted work run before the flag
        // is read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(proceeded[0]);
        // Finishing the load is what moves the page into the slot and shows back; starting the
        // load did neither.
        shadowOf(page).getWebViewClient().onPageFinished(page, "https://127.0.0.1/event");
        assertSame(page, content.getChildAt(2));
        assertEquals(View.VISIBLE, back.getVisibility());

        // Back swaps the list in again and hides itself but keeps the dialog open, so no closing
        // message is posted yet.
        back.performClick();
        assertSame(list, content.getChildAt(2));
        assertEquals(View.INVISIBLE, back.getVisibility());
        assertTrue(ShadowEvtHelper.messages(1011).isEmpty());

        // This view, not back, is the one that closes the whole dialog.
        dialog.findViewById(R.string.fg_pay_service).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList(CLOSED), ShadowEvtHelper.messages(1011));
        assertNull(EvtHelper.currentDialog);
    }

    @Test
    public void openDialogBlocksAnotherTimedOneIsReplacedAndABrokenMenuReportsNotCanceled() {
        launchRegistered();
        EvtHelper.getHandler().obtainMessage(45, 0, 0, new WebPageDialog.MenuItem[] {item("公告", "https://127.0.0.1/notice")}).sendToTarget();
        idle();
        Dialog menu = EvtHelper.currentDialog;
        // While the menu is currentDialog, code 38 shows nothing: the latest dialog is still the
        // menu, and no closing message is posted for the refused request.
        EvtHelper.getHandler().obtainMessage(38, 640, 360 * 128, "https://127.0.0.1/notice").sendToTarget();
        idle(50);
        assertSame(menu, ShadowDialog.getLatestDialog());
        assertTrue(ShadowEvtHelper.messages(1011).isEmpty());

        // A second showWebPage while the first timed dialog is open closes that one, which posts
        // one closing message, and shows the new page in its place.
        EvtHelper.showWebPage("https://127.0.0.1/a", 300);
        idle(50);
        Dialog first = WebViewDialog2.instance;
        EvtHelper.showWebPage("https://127.0.0.1/b", 300);
        idle(50);
        assertFalse(first.isShowing());
        assertTrue(WebViewDialog2.instance.isShowing());
        assertEquals("https://127.0.0.1/b", shadowOf(webViewOf(WebViewDialog2.instance)).getLastLoadedUrl());
        assertEquals(Arrays.asList(CLOSED), ShadowEvtHelper.messages(1011));

        // The menu is dismissed and the record cleared, so the null-menu case is checked on its
        // own.
        menu.dismiss();
        ShadowEvtHelper.reset();
        // A null items array opens no dialog: the message is 1011 followed by 0, and currentDialog
        // stays null.
        EvtHelper.getHandler().obtainMessage(45, 0, 0, null).sendToTarget();
        idle();
        assertEquals(Arrays.asList(Arrays.asList(1011, 0)), ShadowEvtHelper.messages(1011));
        assertNull(EvtHelper.currentDialog);
    }

    private static WebPageDialog.MenuItem item(String label, String url) {
        WebPageDialog.MenuItem item = new WebPageDialog.MenuItem();
        item.label = label;
        item.url = url;
        return item;
    }

    /**
     * Takes the WebView as the first child of the window's content view, where both WebViewDialog
     * and WebViewDialog2 put it.
     */
    private static WebView webViewOf(Dialog dialog) {
        return (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }
}
