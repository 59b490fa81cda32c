/*
 * Writes the screen's pixel size into the caller's Point. It first reads the window's display
 * metrics, and below API 28 replaces them with the non-compat width and height fields read through
 * reflection. It then asks the display for its real size and raises each axis to the larger of the
 * two readings. Errors in either stage are logged and swallowed, so if getRealSize fails, realSize
 * keeps whatever the caller put in it.
 */
package org.bradalix.lib;

import android.app.Activity;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import java.lang.reflect.Field;

public abstract class ScreenSizeHelper
{		
	public static void getRealScreenSize(Activity activity, Point realSize)
	{		
		DisplayMetrics metrics = null;
		// Starting at zero means a failed metrics read leaves the later comparisons unable to
		// change realSize.
		int widthPixels = 0;
		int heightPixels = 0;
		try
		{			
			 {										
				metrics = new DisplayMetrics();
				activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
				
				widthPixels = metrics.widthPixels;
				heightPixels = metrics.heightPixels;
				Log.d("xgame-log", 
						"Screen Ratio: [" + widthPixels + "x" + heightPixels + "]" + 
						",density=" + metrics.density +
						",densityDpi=" + metrics.densityDpi);	
				
				Log.d("xgame-log", "Screen mDisplayMetrics: " + metrics);
				
				// below API 28, read the non-compat resolution through reflection
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) 
				{
					Field pixelsFieldX = DisplayMetrics.class.getDeclaredField("noncompatWidthPixels");
					Field pixelsFieldY = DisplayMetrics.class.getDeclaredField("noncompatHeightPixels");
					if (pixelsFieldX != null && pixelsFieldY != null) {
						pixelsFieldX.setAccessible(true);
						widthPixels = pixelsFieldX.getInt(metrics);
						heightPixels = pixelsFieldY.getInt(metrics);
					}
				} 
			 }						
		}
		catch(NoSuchFieldException e)
		{
			e.printStackTrace();
		}
		catch(IllegalAccessException e)
		{
			e.printStackTrace();
		}
		catch(Exception e)
		{
			Log.e("xgame-log", e.toString());
		}
		catch(Error e)
		{
			Log.e("xgame-log", e.toString());
		} 
			 			 					
		try
		{
			 // Example: metrics report 1080x2160 and the real size is 1080x2220, so the result
			 // stays 1080x2220; only a larger measured axis overrides it.
			 activity.getWindowManager().getDefaultDisplay().getRealSize(realSize);
			 
			 // keep the larger of the measured and the real size
			 if (widthPixels > realSize.x) realSize.x = widthPixels;
			 if (heightPixels > realSize.y) realSize.y = heightPixels;
		}
		catch(Exception e)
		{
			Log.e("xgame-log", e.toString());
		}
		catch(Error e)
		{
			Log.e("xgame-log", e.toString());
		} 
		
		// The final size is logged even when both stages failed.
		Log.d("xgame-log", "ScreenRealSize: [" + realSize.x + "x" + realSize.y + "]");		
	}	
}
