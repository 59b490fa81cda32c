/*
 * Copies the given display cutout mode into the supplied window layout parameters.
 */
package org.bradalix.lib;

import android.view.WindowManager;

public abstract class DisplayCutoutHelper {
	
	public static void setDisplayCutoutMode(WindowManager.LayoutParams lp,int mode)
	{
		lp.layoutInDisplayCutoutMode = mode;
	}
}
