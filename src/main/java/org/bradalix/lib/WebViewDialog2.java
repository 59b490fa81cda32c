/*
 * A full-width page dialog that records itself in the static instance through the register hook
 * instead of in EvtHelper.currentDialog, and sizes its window right after creation.
 */
package org.bradalix.lib;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

/**
 * Dialog of EvtHelper.showTimedDialog: one web page, the full width of the display and the given
 * height in pixels. The open one is kept in instance, and a new one replaces it. Every dismissal
 * clears instance and posts the dismiss message.
 */
public class WebViewDialog2 extends WebViewDialog
{
	/**
	 * The open dialog, or null.
	 */
	public static WebViewDialog2 instance = null;
	
	public WebViewDialog2(Activity context, String url, int height)
	{
		// The int height is widened to the parent's float; the MATCH_PARENT width spans the
		// display.
		super(context, url, ViewGroup.LayoutParams.MATCH_PARENT, height);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Runs even when the parent's setup failed; created then copies that ready is false.
		resizeWindow();
		created = ready;
	}
	
	@Override
	protected void register(WebViewDialog dialog)
	{
		instance = (WebViewDialog2) dialog;
	}
	
	/**
	 * Sets how the dialog closes: the back key or a touch outside the page dismisses it.
	 */
	public void onCloseEvent()
	{
		setCanceledOnTouchOutside(true);
	}
	
	public void loadPage()
	{
		setupWebView();
	}
	
	/**
	 * True only when onCreate completed its setup.
	 */
	public boolean created = false;
}
