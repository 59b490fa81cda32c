/*
 * Builds the edit box from the engine's parameters, places it inside a full-screen layer and
 * routes both ways of finishing to EvtHelper.setEditTextDialogResult with the key. The layer's
 * click listener is the cancel path, because touches on the box are handled by the box. show must
 * run before dismissWindow, which removes the layer from the parent that show gave it.
 */
package org.bradalix.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The edit-text window of EvtHelper.showEditTextDialog: a layer over the whole game, added to the
 * activity's own window (so keys, the back key too, take the activity's normal path), holding one
 * edit box at x, y, width, height in pixels. The layer takes every touch outside the box.
 * Done on the keyboard or enter confirms (state 1); a touch outside the box cancels (state 0).
 * Both report the box's text with the key, and the window stays up until closeEditTextDialog
 * closes it.
 */
public class InputBlocker extends FrameLayout
{
	/**
	 * The window that is up, or null. EvtHandler keeps at most one.
	 */
	public static InputBlocker current = null;
	
	public InputBlocker(Context context, int gravity, String hint, String text, String bkfile,
			int x, int y, int width, int height, int key, int options)
	{
		super(context);
		// Set before the listeners are made; both read id when they fire.
		id = key;
		
		// options carries the engine's flags; none of them changes the box here.
		editText = new EditText(context);
		editText.setGravity(gravity);
		editText.setHint(hint);
		editText.setText(text);
		// A single line makes enter end the editing instead of adding a line, and IME_ACTION_DONE
		// puts Done on the keyboard.
		editText.setSingleLine(true);
		editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
		// A null or empty path keeps the platform's own background.
		if (bkfile != null && bkfile.length() != 0)
		{
			editText.setBackground(new BitmapDrawable(context.getResources(), BitmapFactory.decodeFile(bkfile)));
		}
		
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The keyboard's Done comes with no key event; of a hardware enter only the down
				// event counts, so one press confirms once.
				if ((event == null && actionId == EditorInfo.IME_ACTION_DONE)
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN))
				{
					EvtHelper.setEditTextDialogResult(1, editText.getText().toString(), id);
					return true;
				}
				// Returning false leaves other actions, and the up event of enter, to the default
				// handling.
				return false;
			}
		});
		
		setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Every touch outside reports again; nothing here closes the window.
				EvtHelper.setEditTextDialogResult(0, editText.getText().toString(), id);
			}
		});
		
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
		// LEFT | TOP anchors the box to the layer's top-left corner, so the margins act as x and
		// y: x 100, y 40 puts the box 100 px right of and 40 px below that corner.
		layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		layoutParams.leftMargin = x;
		layoutParams.topMargin = y;
		addView(editText, layoutParams);
	}
	
	/**
	 * Covers the activity's content, focuses the box and asks for the keyboard once the box is
	 * attached.
	 */
	public void show()
	{
		((Activity) getContext()).addContentView(this, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		editText.requestFocus();
		editText.post(new Runnable() {
			public void run() {
				InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(editText, 0);
			}
		});
	}
	
	/**
	 * Hides the keyboard and takes the layer off the activity. It reports nothing.
	 */
	public void dismissWindow()
	{
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden while the box still has a window token; after removeView it would
		// have none.
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		((ViewGroup) getParent()).removeView(this);
	}
	
	/**
	 * The key the engine gave; closeEditTextDialog closes the window only when it matches.
	 */
	public int id;
	/**
	 * Built in the constructor and never replaced.
	 */
	private EditText editText;
}
