/*
 * Stand-in for the sign-in/billing SDK's result callback (the SDK is not served by the registries).
 */
package com.sqwan.msdk.api;

import android.os.Bundle;

public interface SQResultListener {
    void onSuccess(Bundle bundle);

    void onFailture(int code, String msg);
}
