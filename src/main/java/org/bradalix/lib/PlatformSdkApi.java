/*
 * Declares the contract between the game shell and a platform SDK adapter. It covers Activity
 * lifecycle callbacks forwarded to the SDK, capability queries such as login, pay, exit and role
 * reporting, and requests such as pay, share, role report and game actions. PlatformSdkBase
 * supplies the shared state and default behaviour, so a concrete adapter mostly overrides the
 * SDK-specific calls.
 */
package org.bradalix.lib;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import org.json.JSONObject;

public interface PlatformSdkApi {
    void initialize();

    Activity getActivity();
    /**
     * PlatformSdkBase returns its orientation field here, which starts at -1.
     */
    int getCode();

    void onActivityCreate(Activity act, Bundle savedInstanceState);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onConfigurationChanged(Configuration newConfig);

    void onDestroy();

    void onNewIntent(Intent intent);

    void onPause();

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onResume();

    void onWindowFocusChanged(boolean hasFocus);

    boolean isLoginEnabled();

    boolean isPayEnabled();

    boolean isExitEnabled();
    boolean isSupportsRoleReport();
    void onEvent(String name, JSONObject params);

    void onExit();
    void onStartGame();
    void onReady();

    void onStart();
    public void onRestart() ;
    void onStop();
    void onRestore();
    void onGameStart();


    /**
     * In PlatformSdkBase this is true only after onInitSuccess has run.
     */
    boolean isReady();

    void reportStartup();
    void onAttachActivity(Activity activity);
    void shareItem(PlatformSDKItemShare share);

    int getStatusCode();

    boolean requestExit();
    Resources wrapResources(Resources resources);
    ClassLoader wrapClassLoader(ClassLoader loader) ;

    void startActivity(Intent intent);
    void startActivityForResult(Intent intent, int requestCode);


    void pay2(PlatformSDKPayParams payParams) ;
    void reportRole(PlatformSDKRoleReport roleReport) ;
    void onLogout();
    void onNewActivity(Activity activity, Bundle bundle);
    void setChannel(String url);
    void setPaySupport(boolean supported);
    void setLoginSupport(boolean supported);
    void onRelease();
    void onSwitchLogin();
    void onSwitchUser();
    void setAgeRestriction(boolean isRestriction);
    /**
     * PlatformSdkBase holds actions submitted before initialization and hands them to
     * onSubmitAction when it finishes.
     */
    void submitGameAction(int action);
    void showCustomerService();
}
