/*
 * Stand-in for the sign-in/billing SDK's entry point (the SDK is not served by the registries and
 * its services are not rebuilt). Only the members XGameSdk calls. init and the exit dialog answer
 * success; login and account change fail until a test signs an account in; pay answers unpaid
 * unless a test sets it paid; a feature answers success with the data a test set for its name, and
 * failure when none was set. It keeps the listeners for what the SDK starts by itself (the float
 * window's account switch, back to game login, the screenshot request), which a test's own call
 * fires as the SDK's screens would, and what it was last asked so a test can read it.
 */
package com.sqwan.msdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.sqwan.msdk.api.SQResultListener;
import com.sqwan.msdk.api.tool.IScreenshotListener;

import java.util.HashMap;

public class SQwanCore {
    private static SQwanCore instance;

    /** Account signed in by a test's own call; null means no account (login fails). */
    public Bundle account;
    /** Set only by a test's own call: pay then answers success. */
    public boolean paid;
    public String lastRoleCall;
    public HashMap<String, String> lastRoleInfo;
    public Object[] lastPay;
    public String lastWebUrl;
    public String lastFeature;
    public boolean agreementShown;
    /** Data a test set for a feature name: performFeature answers success with it. */
    public final HashMap<String, Bundle> featureData = new HashMap<>();
    private SQResultListener switchAccountListener;
    private SQResultListener backToGameLoginListener;
    private IScreenshotListener screenshotListener;

    public static synchronized SQwanCore getInstance() {
        if (instance == null) {
            instance = new SQwanCore();
        }
        return instance;
    }

    /** Signs an account in, so login and account change answer success with it. */
    public void signIn(String gid, String pid, String token) {
        account = new Bundle();
        account.putString("gid", gid);
        account.putString("pid", pid);
        account.putString("token", token);
    }

    private void answerLogin(SQResultListener listener) {
        if (account == null) {
            listener.onFailture(-1, "no account signed in");
        } else {
            listener.onSuccess(new Bundle(account));
        }
    }

    public void init(Context context, String appKey, SQResultListener listener) {
        listener.onSuccess(new Bundle());
    }

    public void setSwitchAccountListener(SQResultListener listener) {
        switchAccountListener = listener;
    }

    public void setBackToGameLoginListener(SQResultListener listener) {
        backToGameLoginListener = listener;
    }

    /** The float window's account switch: the signed-in account, or failure with none. */
    public void switchAccountFromFloatWindow() {
        answerLogin(switchAccountListener);
    }

    /** The float window's logout back to the game's login: signs the account out; fails with none. */
    public void backToGameLogin() {
        if (account == null) {
            backToGameLoginListener.onFailture(-1, "no account signed in");
        } else {
            account = null;
            backToGameLoginListener.onSuccess(new Bundle());
        }
    }

    /** The SDK's own screenshot request. */
    public Bitmap requestScreenshot() {
        return screenshotListener.createScreenshot();
    }

    public void onJoinRoomListener(Context context, SQResultListener listener) {
    }

    public void onQuitRoomListener(Context context, SQResultListener listener) {
    }

    public void setScreenshotListener(IScreenshotListener listener) {
        screenshotListener = listener;
    }

    public void performFeature(Context context, String feature, Object data, SQResultListener listener) {
        lastFeature = feature;
        if (listener != null) {
            Bundle result = featureData.get(feature);
            if (result == null) {
                listener.onFailture(-1, "feature not available: " + feature);
            } else {
                listener.onSuccess(new Bundle(result));
            }
        }
    }

    public void showExitDailog(Context context, SQResultListener listener) {
        listener.onSuccess(new Bundle());
    }

    public Resources getResources(Resources base) {
        return base;
    }

    public ClassLoader getClassLoader(ClassLoader base) {
        return base;
    }

    public void login(Context context, SQResultListener listener) {
        answerLogin(listener);
    }

    public void changeAccount(Context context, SQResultListener listener) {
        answerLogin(listener);
    }

    public void showSQWebDialog(String url) {
        lastWebUrl = url;
    }

    public void showUAgreement(Context context) {
        agreementShown = true;
    }

    public void creatRoleInfo(HashMap<String, String> info) {
        lastRoleCall = "creatRoleInfo";
        lastRoleInfo = info;
    }

    public void submitRoleInfo(HashMap<String, String> info) {
        lastRoleCall = "submitRoleInfo";
        lastRoleInfo = info;
    }

    public void upgradeRoleInfo(HashMap<String, String> info) {
        lastRoleCall = "upgradeRoleInfo";
        lastRoleInfo = info;
    }

    public void pay(Context context, String orderId, String productName, String currencyName,
                    String serverId, String serverName, String extend, String roleId,
                    String roleName, int roleLevel, float money, int rate, SQResultListener listener) {
        lastPay = new Object[]{orderId, productName, currencyName, serverId, serverName, extend,
                roleId, roleName, roleLevel, money, rate};
        if (paid) {
            listener.onSuccess(new Bundle());
        } else {
            listener.onFailture(-1, "unpaid");
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onConfigurationChanged(Configuration configuration) {
    }

    public void onDestroy() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onPause() {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onRestart() {
    }

    public void onResume() {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }

    public void startActivity(Intent intent) {
    }

    public void startActivityForResult(Intent intent, int requestCode) {
    }
}
