/*
 * A translucent full-screen dialog that holds one WebView. resizeWindow sizes the window and
 * setupWebView loads the page; WebViewDialog2 calls both. register is the one place the open
 * dialog is recorded, so a subclass that overrides it keeps its own record and leaves
 * EvtHelper.currentDialog alone.
 */
package org.bradalix.lib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Dialog that shows one web page in a window of the given width and height, in pixels. It
 * registers itself as EvtHelper.currentDialog only when onCreate finishes without an error, and
 * every dismissal posts the dismiss message, as WebPageDialog does.
 */
public class WebViewDialog extends Dialog
{
	public WebViewDialog(Activity context, String url, int width, float height)
	{
		// The theme gives a full-screen window with a see-through background and no title;
		// resizeWindow can shrink it later.
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		this.url = url;
		this.width = width;
		this.height = height;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Any Exception or Error here is logged and swallowed. In that case ready stays false and
		// currentDialog is not set.
		try
		{
			// Touches outside do not cancel the dialog; WebViewDialog2.onCloseEvent turns this on.
			setCanceledOnTouchOutside(false);
			
			register(this);
			
			ready = true;
		}
		catch (Exception e)
		{
			Log.e("xgame-log", e.toString());
		}
		catch (Error e)
		{
			Log.e("xgame-log", e.toString());
		}
	}
	
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	@Override
	public void show()
	{
		// As in WebPageDialog: the window becomes focusable only after the immersive flags are set
		// on its decor view.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		super.show();
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
				View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
				View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
				View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
				View.SYSTEM_UI_FLAG_FULLSCREEN |
				View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
	}
	
	/**
	 * Keeps the open dialog where EvtHelper looks for it, EvtHelper.currentDialog; null clears it.
	 */
	protected void register(WebViewDialog dialog)
	{
		// WebViewDialog2 overrides this, so for that class neither onCreate nor dismiss touches
		// currentDialog.
		EvtHelper.currentDialog = dialog;
	}
	
	/**
	 * The window is centered at width x height pixels; the height's fraction is dropped.
	 */
	public void resizeWindow()
	{
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		layoutParams.gravity = Gravity.CENTER;
		layoutParams.width = width;
		// Example: 480.9 becomes 480. A width of MATCH_PARENT (-1) is passed through and fills the
		// screen's width.
		layoutParams.height = (int) height;
		getWindow().setAttributes(layoutParams);
	}
	
	/**
	 * Puts a new web view in the window and loads the URL in it. Links open in the same view.
	 */
	public void setupWebView()
	{
		m_webView = new WebView(getContext());
		// JavaScript is on for every page this view loads.
		m_webView.getSettings().setJavaScriptEnabled(true);
		m_webView.setWebViewClient(new WebViewClient());
		// The web view is the whole content, so it takes the window's size.
		setContentView(m_webView);
		m_webView.loadUrl(url);
	}
	
	/**
	 * Every dismissal posts userCanceled = true. The registration is cleared before the window
	 * goes away, and the web view is destroyed afterwards.
	 */
	@Override
	public void dismiss()
	{
		// The message goes out before anything is torn down, even when onCreate failed and nothing
		// was registered.
		WebPageDialog.postDismissMsg(true);
		
		register(null);
		
		super.dismiss();
		// Null when setupWebView never ran; clearing it makes a second dismiss skip the destroy.
		if (m_webView != null)
		{
			m_webView.destroy();
			m_webView = null;
		}
	}
	
	private String 		url;
	private int 		width;
	/**
	 * Kept as a float and truncated only in resizeWindow.
	 */
	private float 		height;
	private WebView 	m_webView;
	/**
	 * True only when onCreate completed its setup.
	 */
	public boolean ready = false;
}
