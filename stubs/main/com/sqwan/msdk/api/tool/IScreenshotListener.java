/*
 * Stand-in for the sign-in/billing SDK's screenshot callback (the SDK is not served by the registries).
 */
package com.sqwan.msdk.api.tool;

import android.graphics.Bitmap;

public interface IScreenshotListener {
    Bitmap createScreenshot();
}
