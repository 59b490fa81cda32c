/*
 * Shows a full-screen translucent dialog listing labeled menu items. Tapping a row puts a progress
 * view into slot 2 of the content layout and loads that item's URL in a new WebView, which
 * replaces the progress view once its first page finishes. The back button restores the list, and
 * closing or pressing back dismisses, posting message 1011 through EvtHelper and destroying the
 * web view. The flags bitmask chooses JavaScript, copy and cache behavior. The shared state is the
 * loading flag, m_webView and the contents of slot 2.
 */
package org.bradalix.lib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sq.data.R;

public class WebPageDialog extends Dialog
{	
	/**
	 * label fills a list row; url is loaded when that row is tapped.
	 */
	public static class MenuItem
	{
		public String label;
		public String url;
	}
	
	/**
	 * Only stores its arguments; views are built in onCreate, which reads items.length, so items
	 * must not be null.
	 */
	public WebPageDialog(Activity context, MenuItem[] items, int flags)
	{	
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		activity = context;
		this.items = items;
		this.flags = flags;
	}
	
	/**
	 * Clearing loading stops a late onPageFinished from swapping a web view back into slot 2 after
	 * the list has been restored.
	 */
	private void resetState()
	{
		loading = false;
	}
	
	/**
	 * Scales by screen density and rounds, e.g. 50 dp at density 2.625 gives 131.25, so 131 px.
	 */
	private int dpToPx(float value)
	{
		Resources res = getContext().getResources();
		DisplayMetrics metrics = res.getDisplayMetrics();
		float scale = metrics.density;
		return Math.round(value * scale);
	}
		
	/**
	 * The message is framed by begin and end calls: id 1011 followed by 1 for a user cancel or 0
	 * otherwise.
	 */
	public static void postDismissMsg(boolean userCanceled)
	{
		EvtHelper.nativeBeginPostMsg();
		EvtHelper.nativePostMsgInt(1011);
		EvtHelper.nativePostMsgInt(userCanceled ? 1 : 0);
        EvtHelper.nativeEndPostMsg();
	}
	
	@SuppressLint("NewApi")
	private void hideSystemUi(View v)
	{
		// Immersive sticky mode keeps the navigation and status bars hidden, bringing them back
		// only briefly on a swipe.
		v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |   
			    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |   
			    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
			    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
			    View.SYSTEM_UI_FLAG_FULLSCREEN |
			    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}
	
	/**
	 * Each call builds a fresh WebView into m_webView, so callbacks from any older view fail the
	 * view == m_webView check in onPageFinished. Example: flags 0x19 enables JavaScript, chooses
	 * cache-only mode because 0x10 is checked before 0x8, and swallows long clicks because bit 0x2
	 * is clear.
	 */
	private void setupWebView(String url)
	{
		m_webView = new WebView(getContext());
		
	    final WebSettings settings = m_webView.getSettings();
        
	    // flag 0x1: enable JavaScript
	    if ((flags & 1) != 0)
	    	settings.setJavaScriptEnabled(true);
	    else
	    	settings.setJavaScriptEnabled(false);
	    
	    settings.setSupportZoom(false);
	    settings.setBuiltInZoomControls(false);
	    
		// cache flags: 0x10 cache only, 0x8 cache else network, 0x4 no cache
		if ((flags & 0x10) != 0)
			settings.setCacheMode(WebSettings.LOAD_CACHE_ONLY);
		else if ((flags & 8) != 0)
			settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		else if ((flags & 4) != 0)
			settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		else
			settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		
		// flag 0x2: allow copying; otherwise long clicks are swallowed
		if ((flags & 2) == 0)
		{
			m_webView.setLongClickable(true);
			m_webView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					// Consuming the long click keeps text selection and copying from starting.
					return true;
				}

			});
		}
		
		m_webView.setWebViewClient(new WebViewClient() {
			
			@Override
			public void onPageFinished(WebView view, String url)
			{
				Log.d("xgame-log", "--->onPageFinished "+url);
				// The first page this view finishes takes the progress view's place in slot 2.
				if (loading && view == m_webView)
				{
					loading = false;
					replaceContent(view, true);
				}
			}

			@Override
			public void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error)
			{
				// The alert is built on the activity returned by EvtHelper.getActivity(), not on
				// this dialog's own context.
				AlertDialog.Builder builder = new AlertDialog.Builder(EvtHelper.getActivity());
				builder.setMessage("SSL certificate validation failed");
				// A page whose certificate fails is never shown: either button cancels the load.
				builder.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int which) {
								handler.cancel();
							}
						});
				builder.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int which) {
								handler.cancel();
							}
						});
				// Back on the alert cancels the load and closes the alert on key-up; any other key
				// is left to default handling.
				builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog,
										 int keyCode, KeyEvent event) {
						if (event.getAction() == KeyEvent.ACTION_UP
								&& keyCode == KeyEvent.KEYCODE_BACK) {
							handler.cancel();
							dialog.dismiss();
							return true;
						} else {
							return false;
						}
					}
				});
				builder.create().show();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				Log.d("xgame-log", "--->shouldOverrideUrlLoading "+url);
				
				// Every navigation stays in this same view. loading is already false by then, so
				// later pages do not trigger another replaceContent.
				view.loadUrl(url);
				return true;
			}

		});
		
		// The progress view stays in slot 2 until onPageFinished.
		loading = true;
		m_webView.loadUrl(url);
	}
	
	/**
	 * The progress view is inflated once and reused, since replaceContent removes it from slot 2
	 * before it is needed again.
	 */
	View createProgressView()
	{
		if (progressView == null)
		{
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			progressView = inflater.inflate(R.style.progressDialog, null);
		}
		
		return progressView;
	}
	
	/**
	 * Requires contentLayout to hold at least three children. Slot 2 holds the list, the progress
	 * view or the web view, and weight 1 lets it fill the remaining height.
	 */
	void replaceContent(View view, boolean noMargins)
	{
		contentLayout.removeViewAt(2);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	    layoutParams.weight = 1.0f;
	    // A false noMargins gives 6 dp margins on the top, left and right, and true gives none.
	    // The bottom margin is always 0.
	    layoutParams.topMargin = dpToPx(noMargins ? 0 : 6);
	    layoutParams.leftMargin = dpToPx(noMargins ? 0 : 6);
	    layoutParams.rightMargin = dpToPx(noMargins ? 0 : 6);
	    layoutParams.gravity = Gravity.CENTER;
	    
	    contentLayout.addView(view, 2, layoutParams);
	}

	/**
	 * getItem returns null and getItemId returns 0; clicks index items by position instead.
	 */
	class TextItemAdapter extends BaseAdapter
	{
		LayoutInflater	inflater;
		String[]		labels;
		Context			context;
		int				itemHeight;
		float			textSize;
		
		TextItemAdapter(String[] labels, Context context, int itemHeight, float textSize)
		{
			this.labels = labels;
			this.context = context;
			this.itemHeight = itemHeight;
			this.textSize = textSize;
			inflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() 
		{
			return labels.length;
		}

		@Override
		public Object getItem(int position) 
		{
			return null;
		}

		@Override
		public long getItemId(int position) 
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{			
			// Inflating against parent without attaching gives the row layout params, which the
			// height override below depends on.
			TextView view = (TextView) inflater.inflate(R.style.progressBarHorizontal, parent, false);
			view.setText(labels[position]);
			
			ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
			layoutParams.height = itemHeight;
			view.setLayoutParams(layoutParams);
			
			// textSize is applied in scaled pixels.
			view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
			
			return view;
		}
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        
        try
        {
	        // Any failure in this block is logged and leaves ready false.
	        setContentView(getLayoutInflater().inflate(R.style.style_account_menu_item, null));
	        
	        contentLayout = (LinearLayout) findViewById(com.sy37.sdk.libs.R.string.fg_net_again);
	        
	        itemList = (ListView) findViewById(com.sy37.sdk.libs.R.string.fg_net_click);
	        
	        String[] labels = new String[items.length];
	        
	        // each row shows its item's label
	        for (int i = 0; i < items.length; i++)
	        {
	        	labels[i] = items[i].label;
	        }
	        
			{
		        int normalHeight = dpToPx(50);
		        // Example: decor height 1080 px at density 2 gives normalHeight 100 and 1080/8 =
		        // 135, so rows are 135 px and text is min(40, 2700/100) = 27 sp.
		        int itemHeight = (int) Math.max(activity.getWindow().getDecorView().getHeight() / 8.0f, normalHeight);		        
		        
		        itemList.setAdapter( 
		        		new TextItemAdapter(labels, activity, itemHeight, Math.min(40, 20 * itemHeight / normalHeight)));
			}
		        
	        itemList.setOnItemClickListener(new AdapterView.OnItemClickListener() 
	        {
				@Override
				public void onItemClick(AdapterView parent, View view, int position, long id) 
				{		
					// Positions beyond the items array are ignored.
					if (position >= items.length)
						return;
					
					MenuItem item = items[position];
				
					// The progress view goes in before the load starts with loading set true, so
					// onPageFinished later swaps the web view in.
					replaceContent(createProgressView(), false);
															
					setupWebView(item.url);

					// The button becomes visible only while a page is open and serves as the way
					// back to the list.
					giftButton.setVisibility(View.VISIBLE);
				}
	        });
	        
			giftButton = (Button) findViewById(com.sy37.sdk.libs.R.string.fg_mygift);
			giftButton.setVisibility(View.INVISIBLE);
			giftButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{					
					// Nulling m_webView after restoring the list makes a still-pending
					// onPageFinished fail its view check.
					resetState();					
					replaceContent(itemList, false);
					m_webView = null;

					giftButton.setVisibility(View.INVISIBLE);
				}
			});
			
			// This view closes the whole dialog through dismiss.
			findViewById(com.sy37.sdk.libs.R.string.fg_pay_service).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			
			// Both the down and the up back-key events reach this listener; only the up event
			// dismisses, so one press posts one dismiss message. sdkStarted is set before
			// dismiss(), and returning true stops the default cancel handling.
			setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						if (event.getAction() == KeyEvent.ACTION_UP) {
							// EvtHelper.sdkStarted is set before dismiss posts its message.
							EvtHelper.sdkStarted = true;
							dismiss();
						}
						return true;
					}
					return false;
				}
			});

			// Touches outside the window do not cancel the dialog.
			setCanceledOnTouchOutside(false);

			// Registers this dialog with EvtHelper; dismiss clears the reference.
			EvtHelper.currentDialog = this;
			
	        // ready becomes true only after every step above has succeeded.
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
		// The window is shown without focus, the immersive flags are applied to its decor view,
		// and only then is focus restored so the dialog can take input.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		super.show();
		hideSystemUi(getWindow().getDecorView());
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
	}
	
	/**
	 * Sets the height to 95% of the display height and the width to 1.7 times that, capped at 85%
	 * of the display width. Example 2340x1080: h 1026, w 1744 stays below the cap of 1989. Example
	 * 1080x2340: h 2223, w 3779 is capped to 918.
	 */
	public void adjustWindowSize()
	{
 		float heightRatio = 0.95f;
 		float dialogRatio = 1.7f;
 		
		int maxHeight = activity.getWindow().getDecorView().getWidth();
		int maxWidth = activity.getWindow().getDecorView().getHeight();
		
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();             
	    layoutParams.gravity = Gravity.CENTER;
	    
	    maxHeight = (int)(getContext().getResources().getDisplayMetrics().heightPixels * heightRatio);
	    maxWidth = (int)(getContext().getResources().getDisplayMetrics().widthPixels * 0.85f);
	    
        int h = maxHeight;
        int w = (int)(h * dialogRatio);
        if (w > maxWidth)
        {
        	w = maxWidth;
        }
        layoutParams.width = w;
        layoutParams.height = h;
	    
	    getWindow().setAttributes(layoutParams);
	}
	
	@Override
	public void dismiss()
	{		
		// The dismiss message always carries userCanceled true, however the dialog was closed.
		postDismissMsg(true);
		
		EvtHelper.currentDialog = null;
		
		super.dismiss();
		// The web view is destroyed only after the window is dismissed, and any error during
		// teardown is logged.
		if (m_webView != null)
		{
			try
			{
				m_webView.destroy();
				m_webView = null;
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
	}
	
	private Activity 		activity;
	private ListView 		itemList;
	private LinearLayout 	contentLayout;
	private WebView 		m_webView;
	private View 			progressView;
	private Button 			giftButton;
	private MenuItem[] 		items;
	/**
	 * Bitmask read by setupWebView: 0x1 JavaScript, 0x2 allow copying, 0x4, 0x8 and 0x10 select
	 * the cache mode.
	 */
	private int 			flags;
	private boolean 		loading = false;
	/**
	 * Public flag that callers can check to see whether onCreate finished.
	 */
	public boolean ready = false;
}
