package org.bradalix.lib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Dialog of EvtHelper.showTimedDialog: one web page, the full width of the display and the given
 * height in pixels. The open one is kept in instance, and a new one replaces it. Every dismissal
 * clears instance and posts the dismiss message.
 */
public class WebViewDialog2 extends Dialog
{
	/**
	 * The open dialog, or null.
	 */
	public static WebViewDialog2 instance = null;
	
	public WebViewDialog2(Activity context, String url, int height)
	{
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		this.url = url;
		this.height = height;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Any Exception or Error here is logged and swallowed. In that case created stays false
		// and instance is not set.
		try
		{
			WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
			layoutParams.gravity = Gravity.CENTER;
			layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
			layoutParams.height = height;
			getWindow().setAttributes(layoutParams);
			
			instance = this;
			
			created = true;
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
	 * Sets how the dialog closes: the back key or a touch outside the page dismisses it.
	 */
	public void onCloseEvent()
	{
		setCanceledOnTouchOutside(true);
	}
	
	/**
	 * Puts a new web view in the window and loads the URL in it. Links open in the same view.
	 */
	public void loadPage()
	{
		m_webView = new WebView(getContext());
		m_webView.getSettings().setJavaScriptEnabled(true);
		m_webView.setWebViewClient(new WebViewClient());
		setContentView(m_webView);
		m_webView.loadUrl(url);
	}
	
	/**
	 * Every dismissal posts userCanceled = true. instance is cleared before the window goes away,
	 * and the web view is destroyed afterwards.
	 */
	@Override
	public void dismiss()
	{
		WebPageDialog.postDismissMsg(true);
		
		instance = null;
		
		super.dismiss();
		if (m_webView != null)
		{
			m_webView.destroy();
			m_webView = null;
		}
	}
	
	private String 		url;
	private int 		height;
	private WebView 	m_webView;
	/**
	 * True only when onCreate completed its setup.
	 */
	public boolean created = false;
}
