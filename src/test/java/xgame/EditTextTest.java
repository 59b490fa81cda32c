/*
 * Drives the edit-text window through EvtHelper and checks what reaches the engine through
 * ShadowEvtHelper's record of native calls and messages. Each confirm or cancel is recorded as
 * nativeSetEditTextDialogResult with [flag, text, id], where 1 marks a confirm and 0 a cancel.
 * InputBlocker.current holds the window until a close with its own id arrives or a new window
 * replaces it. Calls are posted to the UI thread, so each one is followed by idle() before the
 * views are read.
 */
package xgame;

import android.view.Gravity;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;

import libxgame.ShadowEvtHelper;

import org.bradalix.lib.EvtHelper;
import org.bradalix.lib.InputBlocker;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/** The edit-text window (showEditTextDialog / closeEditTextDialog → result to the engine). */
public class EditTextTest extends GameTest {
    @Test
    public void typedTextIsConfirmedToTheEngineAndOnlyTheCurrentKeyCloses() {
        launchRegistered();
        // After the gravity come the hint, the initial text, an empty string, the left and top
        // margins, the width, the height and the window id 7. The box is the blocker's first child
        // and is placed by those margins.
        EvtHelper.showEditTextDialog(Gravity.CENTER, "名字", "勇者", "", 10, 20, 300, 60, 7, 0);
        idle();
        InputBlocker window = InputBlocker.current;
        assertNotNull(window.getParent());
        EditText box = (EditText) window.getChildAt(0);
        FrameLayout.LayoutParams at = (FrameLayout.LayoutParams) box.getLayoutParams();
        assertEquals(Arrays.asList(10, 20, 300, 60), Arrays.asList(at.leftMargin, at.topMargin, at.width, at.height));
        assertEquals("名字", box.getHint().toString());
        // append keeps the initial text, so the text confirmed below is "勇者 Li".
        box.append(" Li");
        // The Done action confirms once, and the Enter press below confirms once more, so two
        // identical [1, text, 7] results are recorded.
        box.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // A hardware Enter press confirms once.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        List<Object> confirmed = Arrays.asList(1, "勇者 Li", 7);
        assertEquals(Arrays.asList(confirmed, confirmed), ShadowEvtHelper.calls("nativeSetEditTextDialogResult"));

        // Id 6 does not match the current window's 7, so the window stays up. Only close(7)
        // detaches it and clears current.
        EvtHelper.closeEditTextDialog(6);
        idle();
        assertSame(window, InputBlocker.current);
        EvtHelper.closeEditTextDialog(7);
        idle();
        assertNull(InputBlocker.current);
        assertNull(window.getParent());
    }

    @Test
    public void touchOutsideCancelsAndANewWindowReplacesTheOld() {
        launchRegistered();
        EvtHelper.showEditTextDialog(Gravity.LEFT, "", "旧的", "", 0, 0, 200, 40, 3, 0);
        idle();
        InputBlocker old = InputBlocker.current;
        // A click on the blocker itself counts as a touch outside the box. It reports a cancel
        // with the initial text and id 3, but it leaves the window in place.
        old.performClick();
        assertEquals(Arrays.asList(Arrays.asList(0, "旧的", 3)), ShadowEvtHelper.calls("nativeSetEditTextDialogResult"));
        assertSame(old, InputBlocker.current);

        // Showing window 4 detaches the old window without a second result for it, so the count
        // stays at 1.
        EvtHelper.showEditTextDialog(Gravity.LEFT, "", "新的", "", 0, 0, 200, 40, 4, 0);
        idle();
        assertNull(old.getParent());
        assertNotNull(InputBlocker.current.getParent());
        assertEquals(1, ShadowEvtHelper.calls("nativeSetEditTextDialogResult").size());
    }

    @Test
    public void backKeyGoesToTheBoxThenTheGameWhileTheWindowIsUp() {
        launchRegistered();
        idle(2100); // past the first-press grace after resuming
        // Sets the return-key flag directly on the static. With it on, a back press that the box
        // does not use is sent to the engine as message 8.
        EvtHelper.systemReturnKeyEnabled = true;
        EvtHelper.showEditTextDialog(Gravity.CENTER, "", "", "", 10, 20, 300, 60, 7, 0);
        idle();
        List<Integer> seen = new ArrayList<>();
        // The listener only records the event and returns false, so the box does not consume the
        // key and both events go on to the game.
        InputBlocker.current.getChildAt(0).setOnKeyListener((v, code, event) -> {
            seen.add(event.getAction());
            return false;
        });
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertEquals(Arrays.asList(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP), seen);
        // The DOWN/UP pair yields one message 8, whose only element is its code.
        assertEquals(Arrays.asList(Arrays.asList(8)), ShadowEvtHelper.messages(8));
    }
}
