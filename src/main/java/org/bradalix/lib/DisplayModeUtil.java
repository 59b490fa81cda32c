/*
 * Sets the display mode a window should prefer by writing the given id into its layout params.
 */
package org.bradalix.lib;

import android.view.WindowManager;

public abstract class DisplayModeUtil {

    public static void setPreferredDisplayMode(WindowManager.LayoutParams layoutParams, int displayModeId) {
        layoutParams.preferredDisplayModeId = displayModeId;
    }
}
