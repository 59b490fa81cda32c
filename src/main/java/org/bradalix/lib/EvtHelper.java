/*
 * Static hub that links one Android activity with the native code behind the native methods
 * declared here. Most request methods only post a numbered message to the activity's uiHandler and
 * return, so the UI thread does the work later. The other methods read package, resource, storage,
 * display and audio information on the calling thread. init has to run first, because most methods
 * dereference the stored activity without checking it. The platform SDK goes through
 * earlyInitPlatformSDK, preInitPlatformSDK and initPlatformSDKInner, and then
 * onInitPlatformSDKFinal, which also starts a network monitor whose start was deferred. Screen
 * insets live in shared static fields, and updateSafeAreaInsets recomputes them from the render
 * size, the real screen size and the cutout or ROM notch size.
 */
package org.bradalix.lib;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.hnrc.jsxw.banma.R;

import dalvik.system.BaseDexClassLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import platform.SdkFactory;

public class EvtHelper {
    /**
     * Set by setHeadsetDetectionSupport; setGameStarted(false) resets it to 0.
     */
    public static volatile int headsetDetectionSupport = 0;

    /**
     * Values of googlePlayState. 1 and 0 cache the meta-data answer found by isGooglePlay, and 2
     * means that answer has not been read yet.
     */
    private static final int googlePlayDefined = 1;
    private static final int googlePlayunDefined = 0;
    private static final int googlePlayunInit = 2;
    public static int googlePlayState = googlePlayunInit;

    //activated indicate
    public volatile static boolean activated = true;
    /**
     * showProgressDialog and showCustomDialog open a new dialog only while this is null.
     */
    public static Dialog currentDialog = null;

    /**
     * Set by init and cleared by releaseResources, exitApp and forceExitApp. Most methods use it
     * without a null check, so they must not run before init or after it is cleared.
     */
    private static EvtActivity activity = null;
    /**
     * Created once by earlyInitPlatformSDK and dropped by clearPlatformSDK; the other SDK steps
     * only log when it is null.
     */
    private static PlatformSdkApi platformSDK = null;
    /**
     * -1 matches no rotation flag, so the first updateSafeAreaInsets call always computes and
     * reports insets.
     */
    private static int lastRequestedOrientation = -1;
    /**
     * Filled from system features by readVulkanInfo. -1 and 0 remain when no Vulkan feature is
     * found.
     */
    private static int vulkanLevel = -1;
    private static int vulkanVersion = 0;

    // safe area
    public static volatile boolean notchSupportEnabled = true;
    public static volatile boolean notchDisabled = false;
    /**
     * Last side inset sent to native code, in render pixels.
     */
    public static int safeAreaInset = 0;
    /**
     * Notch size used before API 28, as returned by NotchUtil. Index 0 is scaled by height and
     * index 1 by width. Once fetched it is reused for the life of the process.
     */
    public static int[] safeAreaSizes = null;
    /**
     * Set by markScreenSizeChanged and consumed by the next updateSafeAreaInsets call.
     */
    private static boolean screenSizeChanged = false;

    public static volatile boolean initialized = false;

    public static volatile boolean notchCheckPending = false;
    public static volatile boolean systemReturnKeyEnabled;
    public static volatile boolean sdkStarted = false;

    public static boolean sdCardSearchEnabled = true;
    /**
     * When true, getInnerSDCardPath returns "/sdcard" without searching.
     */
    private static boolean innerSdCardFixed = false;

    /**
     * Set by capiRegisterNativeComplete. onActivityUIInited and updateSafeAreaInsets call native
     * code only once it is set.
     */
    public static volatile boolean nativeRegistered = false;
    /**
     * Lets initAndroidPaths put the cache under the DocumentDir resource path.
     */
    public static volatile boolean documentDirEnabled = false;

    /**
     * Makes initPlatformSDKInner pass onNewActivity and the replayed lifecycle calls to the SDK
     * only once.
     */
    private static volatile boolean platformSdkInited = false;
    /**
     * Set by onInitPlatformSDKFinal; startNetworkMonitor may wait for it.
     */
    private static volatile boolean platformSdkFinal = false;
    public static volatile boolean gameStarted = false;
    private static String fcmToken = "";
    /**
     * Set when startNetworkMonitor defers the start. onInitPlatformSDKFinal clears it and starts
     * the monitor.
     */
    private static boolean networkMonitorPending = false;

    public static NetworkStateMonitor networkMonitor = null;
    public static Bundle savedBundle = null;
    /**
     * Set by init; it is never below 10.
     */
    private static float screenRefreshRate = 0;
    /**
     * Newline-separated path list built by initAndroidPaths and handed out by getAndroidPaths. It
     * stays null until that method has run.
     */
    private static String androidPaths = null;

    /**
     * Lookup table for appendHexByte: index n gives the lowercase hex digit for n.
     */
    protected static char[] hexChars = {
            '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
    };

    /**
     * Set by onActivityUIInited; while it is set, onUiThreadResumed repeats the native
     * notification.
     */
    public static volatile boolean uiInited = false;

    public static int permissionMask = 0;
    /**
     * Last code returned by requestPermissions; it wraps at 1000.
     */
    private static int requestCode = 0;

    // notch info
    private static int renderWidth = 0;
    /**
     * Content view size as last recorded by updateRenderWindowSize.
     */
    private static int renderHeight = 0;
    /**
     * Physical screen size, overwritten with the render size along the axis where the two match.
     * updateSafeAreaInsets creates it on first use.
     */
    private static Point screenRealSize = null;
    /**
     * Largest cutout inset from getNotchHeightAndroid9, in real screen pixels.
     */
    private static int notchHeight = 0;

    private static int defaultPermissionMode = 2;

    /**
     * Display mode id last passed to setCutoutMode. -1 means none, so applyPendingCutoutMode does
     * nothing.
     */
    private static int preferredDisplayModeId = -1;

    /**
     * Carries capiSaveToAlbum's arguments to the UI handler as one message object; quality travels
     * separately in arg1.
     */
    public static class SaveAlbumData{
        Bitmap bitmap;
        String relativePath;
        String displayName;
    }

    /**
     * The mask and the unsigned shift keep negative bytes in range. Byte 0xAB is -85, which is
     * promoted to 0xFFFFFFAB, masked to 0xA0 and shifted to 10, giving 'a'; then 0x0B gives 'b'.
     */
    private static void appendHexByte(byte b, StringBuffer sb) {
        char h = hexChars[(b & 0xF0) >>> 4];
        char l = hexChars[b & 0x0F];
        sb.append(h);
        sb.append(l);
    }

    private static String toHexString(byte[] buf) {
        return toHexSubstring(buf, 0, buf.length);
    }

    /**
     * Writes two hex digits for each byte from pos up to pos+len, so the result is exactly 2*len
     * characters long. pos and len must lie inside buf.
     */
    private static String toHexSubstring(byte[] buf, int pos, int len) {
        StringBuffer    result = new StringBuffer(len * 2);
        int end = pos + len;

        for (int i = pos;  i<end;  ++i)
            appendHexByte(buf[i], result);

        return result.toString();
    }

    /**
     * Hashes the string's bytes in the platform default charset and returns 32 lowercase hex
     * characters. If MD5 is unavailable it logs the error and returns an empty string.
     */
    public static String md5(String plainText) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(plainText.getBytes());
            byte[] digest = md.digest();
            return toHexString(digest);
        }catch (NoSuchAlgorithmException e) {
            Log.i("xgame-log", e.toString());
        }
        return "";
    }

    /**
     * Posts message 33 with ver as arg1 to the activity's UI handler. Like the other capi request
     * methods it only queues the work, returns before the UI thread handles it, and needs init to
     * have set the activity.
     */
    public static void capiRequestInitDeviceUUID(int ver) {
        Message msg = activity.uiHandler.obtainMessage(33, ver, 0);
        activity.uiHandler.sendMessage(msg);
    }

    /**
     * Only queues message 34; forceExitApp is the method here that finishes the activity and kills
     * the process directly.
     */
    public static void capiRequestForceExitApp()
    {
        Log.d("xgame-log", "EvtHelper.capiRequestForceExitApp");
        Message msg = activity.uiHandler.obtainMessage(34);
        activity.uiHandler.sendMessage(msg);
    }

    public static void capiRequestInitPlatformaSDK() {
        Message msg = activity.uiHandler.obtainMessage(16);
        activity.uiHandler.sendMessage(msg);
    }

    /**
     * The flag is set before message 35 is posted, so UI-thread code that runs afterwards already
     * sees native registration as done.
     */
    public static void capiRegisterNativeComplete() {
        EvtHelper.nativeRegistered = true;
        Message msg = activity.uiHandler.obtainMessage(35);
        activity.uiHandler.sendMessage(msg);
    }

    /**
     * Queues message 40 and returns at once. getAndroidPaths stays null until initAndroidPaths has
     * built the list.
     */
    public static void capiReqInitAndroidPaths(){
        Message msg = activity.uiHandler.obtainMessage(40);
        activity.uiHandler.sendMessage(msg);
    }

    public static void capiShowDebugConfirm()
    {
        Message msg = activity.uiHandler.obtainMessage(11);
        activity.uiHandler.sendMessage(msg);
    }

    public static void capiStartNotchScreenMonitor()
    {
        Message msg = activity.uiHandler.obtainMessage(8);
        activity.uiHandler.sendMessage(msg);
    }

    public static void capiStartNetworkMonitor()
    {
        Message msg = activity.uiHandler.obtainMessage(31);
        activity.uiHandler.sendMessage(msg);
    }

    /**
     * initState and mask travel as arg1 and arg2 of message 6.
     */
    public static void capiRequestInitUninitFMod(int initState, int mask) {
        Message msg = activity.uiHandler.obtainMessage(6, initState, mask);
        activity.uiHandler.sendMessage(msg);
    }

    public static void capiOnApkVersionError(){
        Message msg = activity.uiHandler.obtainMessage(14);
        activity.uiHandler.sendMessage(msg);
    }

    public static void capiOnMainVersionTooLow(){
        Message msg = activity.uiHandler.obtainMessage(61);
        activity.uiHandler.sendMessage(msg);
    }

    /**
     * The boolean is encoded as 1 or 0 in arg1 of message 62.
     */
    public static void capiSetThermalListen(boolean enable) {
        Message msg = activity.uiHandler.obtainMessage(62,enable? 1 : 0, 0);
        activity.uiHandler.sendMessage(msg);
    }

    /**
     * Unlike most request methods this one checks the activity, so a call made after release is
     * dropped.
     */
    public static void capiSystemReturnKeyCallbackResult(boolean intercept) {
        if (activity != null) {
            Message msg = activity.uiHandler.obtainMessage(59,intercept? 1 : 0, 0);
            activity.uiHandler.sendMessage(msg);
        }
    }

    /**
     * Marks the SDK as final and, if startNetworkMonitor was deferred, starts the monitor now. The
     * succeeded argument changes neither step.
     */
    public static void onInitPlatformSDKFinal(boolean succeeded) {
        Log.i("xgame-log", "onInitPlatformSDKFinal");
        platformSdkFinal = true;
        if (networkMonitorPending)
        {
            networkMonitorPending = false;
            Log.d("xgame-log", "onInitPlatformSDKFinal startNetworkMonitorImpl");
            startNetworkMonitorImpl();
        }
    }

    /**
     * If native code is not registered yet, only the flag records the event; onUiThreadResumed
     * sends the notice on a later resume.
     */
    public static void onActivityUIInited() {
        uiInited = true;
        if (nativeRegistered) {
            nativeNotifyActivityUIInited();
        }
    }

    public static void onFmodStateChanged(int initState, int mask) {
        // Any non-zero initState is reported as 2 and zero is reported as 0. The mask is not used.
        if (initState != 0) {
            nativeNotifyFmodState(2);
        } else {
            nativeNotifyFmodState(0);
        }
    }

    /**
     * Re-applies the native UI thread affinity on every resume, and repeats the UI-inited notice
     * once the UI has been set up.
     */
    public static void onUiThreadResumed() {
        nativeSetUIThreadAffinityMask();
        if (uiInited) {
            nativeNotifyActivityUIInited();
        }
    }

    /**
     * Starts at once unless the SDK is not final and a boolean resource flag asks to wait. In that
     * case onInitPlatformSDKFinal starts the monitor later. Each call takes exactly one of the two
     * paths.
     */
    public static void startNetworkMonitor() {
        if (!platformSdkFinal && activity.getResources().getBoolean(com.sq.data.R.color.s_gray_btn_bg))
        {
            networkMonitorPending = true;
            Log.d("xgame-log", "startNetworkMonitorMainThread Wait SDK ...");
        }
        else
        {
            Log.d("xgame-log", "startNetworkMonitorMainThread startNetworkMonitorImpl");
            startNetworkMonitorImpl();
        }

    }

    public static void unsupportedStub()
    {
        throw null;
    }

    public static void markScreenSizeChanged() {
        screenSizeChanged = true;
    }

    /**
     * The text goes to native code as UTF-8 bytes together with state and key. If encoding fails,
     * nothing is sent.
     */
    public static void setEditTextDialogResult(int state, String text, int key)
    {
        try {
            nativeSetEditTextDialogResult(state,text.getBytes("UTF8"),key);
        }
        catch (UnsupportedEncodingException e) {
            //Do nothing
        }
    }

    /**
     * Re-applies the last display mode id given to setCutoutMode, if any.
     */
    public static void applyPendingCutoutMode()
    {
        if (preferredDisplayModeId != -1)
        {
            setCutoutMode(preferredDisplayModeId);
        }
    }

    public static void startSelectFromGallery()
    {
        Message msg = activity.uiHandler.obtainMessage(50);
        activity.uiHandler.sendMessage(msg);
    }

    /**
     * The title falls back to the TipsText resource when null. Back and outside touches do not
     * cancel the dialog, so it closes only through its OK button.
     */
    public static void showAlertDialog(String message, String title, boolean trial) {
        // Use the Builder class for convenient dialog construction
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title == null? activity.getApplicationContext().getResources().getString(R.string.TipsText) : title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.OkText, new Dialog.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .create();
        dialog.show();
        // trial sets the button and title text to 16 sp and the message to 14 sp. Title and
        // message are reached through AlertDialog's private controller fields by reflection. A
        // missing field is logged and the sizes not yet set keep their defaults.
        if (trial)
        {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(16.0f);
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize(16.0f);
            try {
                Field mAlert = android.app.AlertDialog.class.getDeclaredField("mAlert");
                mAlert.setAccessible(true);
                //获得了 mAlert 变量
                Object mAlertController = mAlert.get(dialog);
                //从mAlertController中获得mTitleView
                Field mTitle = mAlertController.getClass().getDeclaredField("mTitleView");
                mTitle.setAccessible(true);
                TextView mTitleView = (TextView) mTitle.get(mAlertController);
                mTitleView.setTextSize(16.0f);
                //从mAlertController中获得mMessageView
                Field mMessage = mAlertController.getClass().getDeclaredField("mMessageView");
                mMessage.setAccessible(true);
                TextView mMessageView = (TextView) mMessage.get(mAlertController);
                mMessageView.setTextSize(14.0f);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Calls the activity directly on the calling thread, without going through the handler.
     */
    public static void showActivityDialog(int requestId, int permissionMask, int allowedMask, int necessaryMask, String tips, int tipsType) {
        activity.onStatusUpdate(requestId,permissionMask,allowedMask,necessaryMask,tips,tipsType);
    }

    /**
     * Shown directly from the calling thread; showToast is the variant that is queued to the UI
     * handler.
     */
    public static void showShortToast(String message, boolean isLong) {
        Toast.makeText(activity.getApplicationContext(), message, isLong? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public static void gotoWebPage(String url)
    {
        // The URL travels as obj of message 39.
        Message msg = activity.uiHandler.obtainMessage(39, url);
        activity.uiHandler.sendMessage(msg);
    }

    public static void showWebPage(String url, int height)
    {
        // height travels in arg1 and the URL in obj of message 43.
        Message msg = activity.uiHandler.obtainMessage(43, height, 0, url);
        activity.uiHandler.sendMessage(msg);
    }

    public static void hideBottomUIMenu()
    {
        Message msg = activity.uiHandler.obtainMessage(12);
        activity.uiHandler.sendMessage(msg);
    }

    /**
     * Opens only while no dialog is current. When construction throws, or the dialog does not
     * report ready, a dismiss message with false is posted.
     */
    public static void showProgressDialog(String url, int width, float height)
    {
        if (EvtHelper.currentDialog == null)
        {
            WebViewDialog newDialog = null;
            try
            {
                newDialog = new WebViewDialog(activity, url, width, height);
                newDialog.show();
                newDialog.resizeWindow();
                final WebViewDialog myDialog=newDialog;
                // The Handler binds to the calling thread's looper, so this must run on a looper
                // thread. setupWebView runs 30 ms later, after show and resizeWindow have
                // returned.
                new Handler().postDelayed(new Runnable(){
                    public void run() {
                        myDialog.setupWebView();
                    }
                }, 30);
            }
            catch (Exception e)
            {
                Log.e("xgame-log", e.toString());
            }
            catch (Error e)
            {
                Log.e("xgame-log", e.toString());
            }
            if (newDialog == null || !newDialog.ready)
            {
                WebPageDialog.postDismissMsg(false);
            }
        }
    }

    public static void showTimedDialog(String url, int height)
    {
        // An open WebViewDialog2 is dismissed and replaced, where showProgressDialog would refuse.
        // The page loads 30 ms after show, and a failed or uncreated dialog posts the dismiss
        // message with false.
        if (WebViewDialog2.instance !=null)
        {
            WebViewDialog2.instance.dismiss();
            WebViewDialog2.instance = null;
        }
        WebViewDialog2 newDialog = null;
        try
        {
            newDialog = new WebViewDialog2(activity, url, height);
            newDialog.show();
            newDialog.onCloseEvent();
            final WebViewDialog2 myDialog=newDialog;
            new Handler().postDelayed(new Runnable(){
                public void run() { myDialog.loadPage(); }
            }, 30);
        }
        catch (Exception e)
        {
            Log.e("xgame-log", e.toString());
        }
        catch (Error e)
        {
            Log.e("xgame-log", e.toString());
        }
        if (newDialog == null || !newDialog.created)
        {
            WebPageDialog.postDismissMsg(false);
        }
    }

    public static void showCustomDialog(Object items, int flags)
    {
        if(EvtHelper.currentDialog == null)
        {
            // items must be a WebPageDialog.MenuItem[]. The cast runs before the try block.
            WebPageDialog.MenuItem[] menuItems = (WebPageDialog.MenuItem[]) items;
            WebPageDialog newDialog = null;
            try {
                newDialog = new WebPageDialog(activity, menuItems, flags);
                newDialog.show();
                newDialog.adjustWindowSize();
            }
            catch (Exception e) {
                Log.e("xgame-log", e.toString());
            }
            catch (Error e) {
                Log.e("xgame-log", e.toString());
            }
            // Same failure signal as the other dialog methods: a dismiss message with false.
            if (newDialog == null || !newDialog.ready)
            {
                WebPageDialog.postDismissMsg(false);
            }
        }
    }

    /**
     * Implemented in native code; calling any of them before the library that provides them is
     * loaded throws UnsatisfiedLinkError.
     */
    public static native void nativeBeginPostMsg();
    public static native void nativeEndPostMsg();
    public static native void nativePostMsgInt(int i);
    public static native void nativePostMsgInt64(long l);
    public static native void nativePostMsgString(String msg);
    public static native void nativePostMsgFloat(float v);
    public static native void nativePostMsgData(byte[] data);
    public static native void nativePostMsgShort(short v);
    public static native Bitmap nativePrintScreenToBitmap(int full);
    public static native void nativeSetOrientationSensorValues(float x, float y, float z);
    public static native void nativeOnThermalStatusChanged(int status);
    public static native void nativeBatteryPowerChanged2(float level, int status);
    public static native void nativeBatteryPowerChanged(float level);
    private static native void nativeNotifyActivityUIInited();
    private static native void nativeNotifyFmodState(int state);
    public static native void nativeNotifyImeHeight(int height);
    public static native void nativeNotifyInitedAndroidPaths();
    public static native void nativeNotifyPermissionsResult(int index, int granted, int denied);
    public static native void nativeNotifyDeviceUUID(String uuid);
    public static native void nativeNotifySafeAreaInsets(int left, int top, int right, int bottom, int notchTop, int notchBottom);
    public static native void nativeSendErrorRpt(String dumpType, int dumpCode, long dumpTime, String desc, String info);
    public static native void nativeNetworkStateChanged(int networkType, int signalLevel);
    public static native void nativeNotifyDebugConfirmResult();
    private static native void nativeSetEditTextDialogResult(int state, byte[] text, int key);
    public static native void nativeSetUIThreadAffinityMask();

    /**
     * Title and message travel together as a DialogMessage in obj of message 1.
     */
    public static void showDialog(String title, String message) {
        Message msg = activity.uiHandler.obtainMessage(1, new EvtHandler.DialogMessage(title, message));
        activity.uiHandler.sendMessage(msg);
    }

    /**
     * Returns the code now in use. With requestCode 998 the call returns 999. With 999 it returns
     * 1000 and resets the counter to 0, so the next call returns 1. Message 7 carries the code in
     * arg1 and reqMask in arg2, and the lowest bit of Flags is always set.
     */
    public static int requestPermissions(int reqMask, int showDlgMask, int necessaryMask, String title, int flags) {
        int nextCode = requestCode + 1;
        requestCode = nextCode;
        if (nextCode >= 1000)
        {
            requestCode = 0;
        }
        Message msg = activity.uiHandler.obtainMessage(7, nextCode, reqMask);
        Bundle b = new Bundle();
        b.putInt("Flags", flags | 1);
        b.putInt("showDlgMask", showDlgMask);
        b.putInt("necessaryMask", necessaryMask);
        b.putString("title", title);
        msg.setData(b);
        activity.uiHandler.sendMessage(msg);
        return nextCode;
    }

    /**
     * Unregisters the network monitor if one exists, then drops the activity and the saved bundle.
     * After this, every method that uses the activity without a check throws.
     */
    public static void releaseResources() {
        if (networkMonitor != null)
        {
            networkMonitor.unregister();
        }
        activity = null;
        savedBundle = null;
    }

    /**
     * Full locale string such as "en_US"; getDefaultLanguageCategory gives only the language code,
     * such as "en".
     */
    public static String getDefaultLanguage() {
        return Locale.getDefault().toString();
    }

    public static String getDefaultLanguageCategory() {
        return Locale.getDefault().getLanguage();
    }

    public static float getScreenRefreshRate() {
        return screenRefreshRate;
    }

    /**
     * Uses reflection for the hidden volume list API. Returns the first listed volume whose
     * removable flag equals wantRemovable, skipping any path that contains "usbdisk" or "usbotg".
     * Returns null when nothing matches or reflection fails.
     */
    private static String findStorageVolumePath(boolean wantRemovable)
    {
        String result = null;
        StorageManager sm = (StorageManager)activity.getApplicationContext().getSystemService(Context.STORAGE_SERVICE);
        try
        {
            Class<?> storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");
            Method getVolumeList = sm.getClass().getMethod("getVolumeList");
            Method getPath = storageVolumeClazz.getMethod("getPath");
            Method isRemovable = storageVolumeClazz.getMethod("isRemovable");
            Object volumes = getVolumeList.invoke(sm);
            final int length = Array.getLength(volumes);
            for (int i = 0; i < length; ++i)
            {
                Object storageVolumeElement = Array.get(volumes, i);
                String path = (String)getPath.invoke(storageVolumeElement);
                if (path.indexOf("usbdisk") != -1 || path.indexOf("usbotg") != -1)
                {
                    continue;
                }
                boolean removable = (Boolean)isRemovable.invoke(storageVolumeElement);
                Log.d("xgame-log", "storage: " + path + " isremovale " + removable);
                if (wantRemovable == removable)
                {
                    result = path;
                    break;
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return result;
    }

    @SuppressWarnings("unused")
    public static String getInnerSDCardPath()
    {
        // Search order: below API 23 the public external storage directory if it exists, then the
        // first non-removable volume that is a directory, and finally the literal "/sdcard".
        if (innerSdCardFixed)
        {
            return "/sdcard";
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            try
            {
                String externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
                if (isDirectory(externalStoragePath))
                {
                    return externalStoragePath;
                }
            }
            catch (Exception e)
            {
                Log.e("xgame-log", e.toString());
            }
        }
        String result = findStorageVolumePath(false);
        if (isDirectory(result))
        {
            return result;
        }
        return "/sdcard";
    }

    @SuppressWarnings("unused")
    public static String getExternalSDCardPath()
    {
        // When search is enabled: below API 23 the SECONDARY_STORAGE directory, then the first
        // removable volume that exists. If neither is a directory, the inner card path is
        // returned. isDirectory treats null as false, so a missing variable or volume falls
        // through to the next step.
        if (sdCardSearchEnabled)
        {
            String result = null;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            {
                try
                {
                    String secondaryStoragePath = System.getenv("SECONDARY_STORAGE");
                    if (isDirectory(secondaryStoragePath))
                    {
                        sdCardSearchEnabled = true;
                        return secondaryStoragePath;
                    }
                }
                catch (Exception e)
                {
                    Log.e("xgame-log", e.toString());
                }
            }
            result = findStorageVolumePath(true);
            if (isDirectory(result))
            {
                sdCardSearchEnabled = true;
            }
            else
            {
                result = getInnerSDCardPath();
            }
            return result;
        }
        return getInnerSDCardPath();
    }

    @SuppressWarnings("unused")
    public static String getSDCardSize(int sdcard)
    {
        // Total and available bytes, formatted as "total,available". 0 names the inner SD card and
        // any other value the external one. A path StatFs cannot read reports "0,0".
        long totalBytes = 0;
        long availableBytes = 0;
        try
        {
            StatFs statFs = new StatFs(sdcard == 0 ? getInnerSDCardPath() : getExternalSDCardPath());
            totalBytes = statFs.getTotalBytes();
            availableBytes = statFs.getAvailableBytes();
        }
        catch (Exception e)
        {
            Log.e("xgame-log", e.toString());
        }
        return Long.toString(totalBytes) + "," + Long.toString(availableBytes);
    }

    @SuppressWarnings("unused")
    public static void forceExitApp()
    {
        // Finishes the activity if one is set, then kills its own process even if finishing threw.
        Log.d("xgame-log", "EvtHelper.forceExitApp");
        try {
            if (activity != null)
            {
                activity.finish();
                activity = null;
            }
        }
        catch (Exception e)
        {
            Log.e("xgame-log", e.toString());
        }
        catch (Error e)
        {
            Log.e("xgame-log", e.toString());
        }

        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @SuppressWarnings("unused")
    public static void exitApp() {
        // Only finishes the activity and clears the reference; unlike forceExitApp, the process
        // keeps running.
        Log.d("xgame-log", "EvtHelper.exitApp enter");
        try
        {
            if (activity != null)
            {
                activity.finish();
                activity = null;
            }
        }
        catch (Exception e)
        {
            Log.e("xgame-log", e.toString());
        }
        catch (Error e)
        {
            Log.e("xgame-log", e.toString());
        }
        Log.d("xgame-log", "EvtHelper.exitApp2");
        Log.d("xgame-log", "EvtHelper.exitApp leave");
    }

    @SuppressWarnings("unused")
    public static void restartApplication()
    {
        // Queues message 30; the restart itself happens on the UI thread.
        Message msg = activity.uiHandler.obtainMessage(30);
        activity.uiHandler.sendMessage(msg);
    }

    @SuppressWarnings("unused")
    public static void requestExitApp()
    {
        // Does nothing once the activity has been cleared.
        if (activity != null)
        {
            Message msg = activity.uiHandler.obtainMessage(3);
            activity.uiHandler.sendMessage(msg);
        }
    }

    public static void onGainedFocus()
    {
        // Checks both the activity and its handler before posting message 13.
        if (activity != null && activity.uiHandler != null)
        {
            Message msg = activity.uiHandler.obtainMessage(13);
            activity.uiHandler.sendMessage(msg);
        }
    }

    @SuppressWarnings("unused")
    public static boolean gotoAndroidMarket(String marketName, boolean useWebApp) {
        // Tries a market details URI restricted to the marketName app first. If no activity
        // resolves it and useWebApp is set, it opens the store's web details page in any app that
        // can show it. Returns true only when an activity was started; exceptions are logged and
        // give false.
        boolean result = false;

        try
        {
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setPackage(marketName);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            if (intent.resolveActivity(activity.getPackageManager()) != null)
            {
                activity.startActivity(intent);
                result = true;
            }
            else if (useWebApp)
            {
                uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());
                intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (intent.resolveActivity(activity.getPackageManager()) != null)
                {
                    activity.startActivity(intent);
                    result = true;
                }
            }
        }
        catch (Exception e)
        {
            Log.e("xgame-log", "gotoGooglePlay Exctption:" + e.toString());
        }

        return result;
    }

    @SuppressWarnings("unused")
    public static void openUrl(String url) {
        // This is general method to open URL
        Intent openURL = new Intent();
        // There is no resolve check, so if no app handles the URL, startActivity throws
        // ActivityNotFoundException to the caller.
        openURL.setData(Uri.parse(url));
        openURL.setAction(Intent.ACTION_VIEW);
        activity.startActivity(openURL);
    }

    public static void earlyInitPlatformSDK(EvtActivity act) {
        // Creates and attaches the SDK only on the first call; later calls keep the existing
        // instance. It must run before preInitPlatformSDK and initPlatformSDKInner.
        Log.d("xgame-log", "earlyInitPlatformSDK");
        if (platformSDK == null) {
            platformSDK = SdkFactory.create();
            platformSDK.onAttachActivity(act);
        }
    }

    public static void preInitPlatformSDK(EvtActivity act, Bundle bundle) {
        // Forwards the activity's creation to the SDK; without earlyInitPlatformSDK it only logs.
        Log.d("xgame-log", "preInitPlatformSDK");
        if (platformSDK != null) {
            platformSDK.onActivityCreate(act, bundle);
            return;
        }
        Log.e("xgame-log", "preInitPlatformSDK error sPlatformSDK is null!");
    }

    public static void initPlatformSDK(EvtActivity act, Bundle bundle) {
        initPlatformSDKInner(act, bundle);
    }

    public static void initPlatformSDKInner(EvtActivity act, Bundle bundle) {
        // Does nothing after its first successful call, and only logs while the SDK is missing.
        Log.d("xgame-log", "initPlatformSDKInner");
        if (platformSDK == null) {
            Log.e("xgame-log", "EvtHelper.initPlatformSDKInner \u51fa\u9519\uff0csPlatformSDK\u672a\u521b\u5efa\uff01");
            return;
        }
        if (!platformSdkInited) {
            platformSdkInited = true;
            platformSDK.onNewActivity(act, bundle);
            // Replay lifecycle events that arrived before the SDK was initialised
            int pendingFlags = act.stateFlags;
            // Flags are cleared before the replay. Value 1 replays onStart and value 2 replays
            // onResume, in that order, so flags 3 give both.
            act.stateFlags = 0;
            if ((pendingFlags & 1) != 0) {
                platformSDK.onStart();
            }
            if ((pendingFlags & 2) != 0) {
                platformSDK.onResume();
            }
        }
    }

    public static void clearPlatformSDK() {
        platformSDK = null;
    }

    @SuppressWarnings("unused")
    public static PlatformSdkApi getPlatformSDK() {
        return platformSDK;
    }

    @SuppressWarnings("unused")
    public static EvtHandler getAppStatus() {
        // null when no activity is set, unlike getHandler, which throws.
        return (activity != null) ? activity.uiHandler : null;
    }

    public static Handler getHandler() {
        return activity.uiHandler;
    }

    public static EvtActivity getActivity() {
        return activity;
    }

    public static void init(EvtActivity act, Bundle bundle) {
        // Must run first, because it sets the activity that every other method uses. A reported
        // refresh rate below 10 Hz, such as 0, is replaced by 60. Vulkan info is read only here.
        activity = act;
        float refreshRate = act.getWindowManager().getDefaultDisplay().getRefreshRate();
        screenRefreshRate = refreshRate < 10.0f ? 60.0f : refreshRate;
        readVulkanInfo();
        savedBundle = bundle;
    }

    public static Bundle getSavedBundle() {
        return savedBundle;
    }

    // Collects the app's paths, one per line, and hands them to native code
    public static void initAndroidPaths()
    {
        // Paths come out in this order, each ending in a newline: data dir, public source dir,
        // native lib name from activity meta-data, document dir, cache dir, files dir, app name,
        // and for Play builds the install-time pack beside the APK if it exists. A missing
        // activity entry or package name ends the process through System.exit(0).
        Context applicationContext = activity.getApplicationContext();
        PackageManager packageManager = applicationContext.getPackageManager();
        String splitApkPath = null;
        ActivityInfo activityInfo;
        try {
            activityInfo = packageManager.getActivityInfo(activity.getIntent().getComponent(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("xgame-log", "--->InitAndroidPaths getActivityInfo exctption " + e.toString());
            System.exit(0);
            activityInfo = null;
        }
        String libName = activityInfo.metaData.getString("android.app.lib_name");
        String documentPath;
        // From API 30 on, the DocumentDir resource is ignored; the empty string then skips the
        // custom document branch.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
        {
            documentPath = activity.getResources().getString(R.string.DocumentDir);
        }
        else
        {
            documentPath = "";
        }
        String cachePath = null;
        String filesPath = null;
        try
        {
            filesPath = applicationContext.getFilesDir().getAbsolutePath();
            // The resource path is used only when enabled, non-empty and not "false" in any letter
            // case. documentPath then keeps the resource value and the cache goes in its "/cache"
            // child.
            if (documentDirEnabled && documentPath.length() != 0 && documentPath.compareToIgnoreCase("false") != 0)
            {
                cachePath = documentPath + "/cache";
            }
            else if ("mounted".equals(Environment.getExternalStorageState()))
            {
                String packName = null;
                // Uses the app's external files dir. If the system returns null, the path is built
                // under the external card and created.
                File externalFilesDir = applicationContext.getExternalFilesDir(null);
                if (externalFilesDir != null)
                {
                    documentPath = externalFilesDir.getAbsolutePath();
                }
                else
                {
                    packName = getPackageName();
                    if (packName != null && packName.length() > 1)
                    {
                        documentPath = getExternalSDCardPath() + "/Android/data/" + packName + "/files";
                        createDirectory(documentPath);
                    }
                    else
                    {
                        Log.e("xgame-log", "--->InitAndroidPaths getPath exctption no packName");
                        System.exit(0);
                    }
                }
                File externalCacheDir = applicationContext.getExternalCacheDir();
                if (externalCacheDir != null)
                {
                    cachePath = externalCacheDir.getAbsolutePath();
                }
                else
                {
                    if (packName == null)
                    {
                        packName = getPackageName();
                    }
                    if (packName != null && packName.length() > 1)
                    {
                        cachePath = getExternalSDCardPath() + "/Android/data/" + packName + "/cache";
                        createDirectory(cachePath);
                    }
                    else
                    {
                        Log.e("xgame-log", "--->InitAndroidPaths getPath exctption no packName");
                        System.exit(0);
                    }
                }
                // resolveSdcardPath returns the same String object when it keeps the path, so the
                // reference comparison detects a rewrite. A cache path under
                // "/storage/emulated/0/" (20 characters) then moves to "/sdcard/" as well. For
                // example, "/storage/emulated/0/Android/data/p/cache" becomes
                // "/sdcard/Android/data/p/cache".
                String resolvedPath = resolveSdcardPath(documentPath);
                if (resolvedPath != documentPath && cachePath.indexOf("/storage/emulated/0/") == 0)
                {
                    cachePath = "/sdcard/" + cachePath.substring(20);
                }
                documentPath = resolvedPath;
            }
            else
            {
                // External storage is not mounted, so the internal files and cache directories are
                // used.
                documentPath = filesPath;
                cachePath = applicationContext.getCacheDir().getAbsolutePath();
            }
        }
        catch (Exception e)
        {
            Log.e("xgame-log", "--->InitAndroidPaths getPath exctption" + e.toString());
            System.exit(0);
        }
        activity.getResources().getString(R.string.CustomAPK);
        String paths = activityInfo.applicationInfo.dataDir + "\n";
        if (isGooglePlay())
        {
            // The pack is looked for as "split_install_time_pack.apk" in sourceDir's directory. A
            // missing pack is logged and left out of the list.
            int pos = activityInfo.applicationInfo.sourceDir.lastIndexOf('/');
            if (pos != -1)
            {
                String packPath = activityInfo.applicationInfo.sourceDir.substring(0, pos) + "/split_install_time_pack.apk";
                if (isFile(packPath))
                {
                    splitApkPath = packPath;
                }
                else
                {
                    Log.e("xgame-log", "APK \u4e0d\u5b58\u5728 " + packPath);
                }
            }
        }
        paths = paths + activityInfo.applicationInfo.publicSourceDir + "\n";
        paths = paths + libName + "\n";
        paths = paths + documentPath + "\n";
        paths = paths + cachePath + "\n";
        paths = paths + filesPath + "\n";
        paths = paths + getAppName() + "\n";
        androidPaths = splitApkPath != null ? paths + splitApkPath + "\n" : paths;
        // Native code is told only after androidPaths holds the full list.
        nativeNotifyInitedAndroidPaths();
    }

    public static String getAndroidPaths() {
        return androidPaths;
    }

    @SuppressWarnings("unused")
    public static void setClipboardText(String text) {
        Message msg = activity.uiHandler.obtainMessage(36, text);
        activity.uiHandler.sendMessage(msg);
    }

    @SuppressWarnings("unused")
    public static String getClipboardText() {
        // Blocks the calling thread, polling every millisecond until the UI handler sets status to
        // non-zero, then returns message. If called on the UI thread, message 37 could never be
        // handled and the loop would not end. Interruption returns "".
        ConfigHolder result = new ConfigHolder();
        result.status = 0;
        result.message = "";

        Message msg = activity.uiHandler.obtainMessage(37, result);
        activity.uiHandler.sendMessage(msg);

        String retString = "";
        try {
            // Wait until the UI thread has filled in the result
            while (result.status == 0)
            {
                Thread.sleep(1);
            }
            retString = result.message;
        } catch (InterruptedException e) {
            Log.e("xgame-log" , e.toString());
        }
        return retString;
    }

    @SuppressWarnings("unused")
    public static void setCutoutMode(int displayModeId)
    {
        // The id is recorded for applyPendingCutoutMode even below API 24, where nothing is
        // applied. From API 24 the window attributes are rewritten with the preferred mode.
        preferredDisplayModeId = displayModeId;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            Window window = activity.getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            DisplayModeUtil.setPreferredDisplayMode(layoutParams, displayModeId);
            window.setAttributes(layoutParams);
        }
    }

    public static String getAppName() {

        // Reads the application's label resource. A label given as a plain string has labelRes 0,
        // so getString throws and "" is returned.
        try {
            Context context =  activity.getApplicationContext();
            int labelRes = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.labelRes;
            return context.getResources().getString(labelRes);
        }
        catch (Exception e)
        {
            Log.e("xgame-log", e.toString());
        }
        return "";
    }
    @SuppressWarnings("unused")
    public static String getApkVersionName() {
        // versionName from the package info; "" if the lookup throws.
        try {
            PackageManager manager = activity.getPackageManager();
            PackageInfo info = manager.getPackageInfo(activity.getPackageName(), 0);
            return info.versionName;
        }
        catch (Exception e)
        {
            Log.e("xgame-log", e.toString());
        }
        return "";
    }

    @SuppressWarnings("unused")
    public static long getApkVersionCode() {
        // Below API 28 the int versionCode is widened to long; from 28 on getLongVersionCode is
        // used. Returns 0 on failure.
        try {
            PackageManager manager = activity.getPackageManager();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P)
            {
                PackageInfo info = manager.getPackageInfo(activity.getPackageName(), 0);
                return info.versionCode;
            }
            else
            {
                return manager.getPackageInfo(activity.getPackageName(), 0).getLongVersionCode();
            }

        }
        catch (Exception e)
        {
            Log.e("xgame-log", e.toString());
        }
        return 0;
    }

    @SuppressWarnings("unused")
    public static boolean needsSafeArea()
    {
        // False whenever notch support is off or disabled. ROM type 5 with a render narrower than
        // the real screen needs no notch area. From API 28 the answer is whether any cutout inset
        // exists, which also refreshes notchHeight. Below 28 each known ROM type uses its
        // NotchUtil check and every other type returns false.
        if (notchSupportEnabled && !notchDisabled)
        {
            // This local shadows the static field, which this method leaves unchanged.
            Point screenRealSize = new Point();
            ScreenSizeHelper.getRealScreenSize(activity, screenRealSize);
            if (RomInfo.getRomType() == 5 && renderWidth < screenRealSize.x)
            {
                return false;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            {
                notchHeight = getNotchHeightAndroid9();
                Log.d("xgame-log", "NotchHeight:" + notchHeight);
                return notchHeight != 0;
            }
            else
            {
                boolean hasSafeArea = false;
                switch (RomInfo.getRomType())
                {
                    case 1:
                        hasSafeArea = NotchUtil.hasNotchOppo(activity.getApplicationContext());
                        break;
                    case 2:
                        hasSafeArea = NotchUtil.hasNotchHuawei(activity.getApplicationContext());
                        break;
                    case 3:
                        hasSafeArea = NotchUtil.hasNotchMiui(activity.getApplicationContext());
                        break;
                    case 5:
                        // Type 5 checks further only on screens at least twice as wide as tall.
                        // 2340 x 1080 gives 2.17 and is checked; 1920 x 1080 gives 1.78 and is
                        // not.
                        if ((float)screenRealSize.x / screenRealSize.y < 2.0f)
                        {
                            hasSafeArea = false;
                        }
                        else
                        {
                            hasSafeArea = NotchUtil.hasNotchVivo(activity.getApplicationContext());
                        }
                        break;
                    case 8:
                        hasSafeArea = NotchUtil.isNotchLcdHeight(activity.getApplicationContext(), renderWidth);
                        break;
                    case 9:
                        hasSafeArea = NotchUtil.hasNotchLenovo(activity.getApplicationContext(), renderWidth);
                        break;
                    default:
                        hasSafeArea = false;
                        break;
                }
                return hasSafeArea;
            }
        }
        return false;
    }

    @SuppressWarnings("unused")
    public static boolean updateRenderWindowSize(int rWidth, int rHeight)
    {
        // Returns true only when either dimension differs from the stored one, which it then
        // replaces. updateSafeAreaInsets uses the result to decide whether to recompute.
        if (renderWidth != rWidth || renderHeight != rHeight)
        {
            renderWidth = rWidth;
            renderHeight = rHeight;
            Log.i("xgame-log", "---->updateRenderWindowSize (" + renderWidth + ","+ renderHeight + ")");
            return true;
        }
        else
        {
            return false;
        }
    }

    public static void updateSafeAreaInsets(){
        // Does nothing until native code is registered and an activity exists. It takes in a
        // pending screen size change first. It then recomputes and sends insets only when the
        // rotation flag or the render size changed since the last report, so repeated calls cost
        // little.
        int left = 0, right = 0, top = 0, bottom = 0;
        boolean renderSizeChanged = false;

        if (!nativeRegistered) return;
        if (activity == null) return;
        if (screenSizeChanged)
        {
            screenSizeChanged = false;
            View root = activity.findViewById(android.R.id.content);
            if (root != null)
            {
                int rWidth = root.getWidth();
                int rHeight = root.getHeight();
                renderSizeChanged = updateRenderWindowSize(rWidth,rHeight);
                if (renderSizeChanged)
                {
                    //Calculate real device resolution
                    if (screenRealSize == null)
                    {
                        screenRealSize = new Point();
                    }
                    ScreenSizeHelper.getRealScreenSize(activity, screenRealSize);
                    // Aligns the real size with the render size along the axis they share. Real
                    // 2400 x 1080 with render 2200 x 1080 becomes 2200 x 1080, so later width
                    // scaling uses the rendered area.
                    if (screenRealSize.y == rHeight)
                    {
                        screenRealSize.x = rWidth;
                    }
                    else if (screenRealSize.x == rWidth)
                    {
                        screenRealSize.y = rHeight;
                    }
                    Log.d("xgame-log", "updateSafeAreaInsets ScreenSizeChanged RenderSize:" + rWidth + " x " + rHeight + "; RealSize: " + screenRealSize.x + " x " + screenRealSize.y);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                    {
                        notchHeight = getNotchHeightAndroid9();
                        Log.d("xgame-log", "NotchHeight:" + notchHeight);
                    }
                }
            }
        }
        int orientation = activity.getRotationFlag();
        if (lastRequestedOrientation != orientation || renderSizeChanged)
        {
            lastRequestedOrientation = orientation;
            // Created here only if no size change has been processed yet; an existing Point is
            // reused as it is.
            if (screenRealSize == null)
            {
                screenRealSize = new Point();
                ScreenSizeHelper.getRealScreenSize(activity, screenRealSize);
                if (screenRealSize.y == renderHeight)
                {
                    screenRealSize.x = renderWidth;
                }
                else if (screenRealSize.x == renderWidth)
                {
                    screenRealSize.y = renderHeight;
                }
            }

            Log.i("xgame-log", "EvtHelper.updateSafeAreaInsets: getRequestedOrientation = " +orientation + "; ScreenRealSize("+screenRealSize.x + "," +screenRealSize.y+"); RenderWindowSize(" + renderWidth + "," + renderHeight + ")");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            {
                int notchTop = 0;
                int notchBottom = 0;
                // The notch band is taken from the first bounding rect only; the other rects are
                // just logged.
                if (notchHeight > 0)
                {
                    WindowInsets displayInsets = activity.getWindow().getDecorView().getRootWindowInsets();
                    if (displayInsets != null)
                    {
                        try {
                            DisplayCutout cutout = displayInsets.getDisplayCutout();
                            if (cutout != null)
                            {
                                List<Rect> rects = cutout.getBoundingRects();
                                if (rects != null && rects.size() > 0)
                                {
                                    for (int i=0; i < rects.size(); i++)
                                    {
                                        Rect r = rects.get(i);
                                        if (r != null)
                                        {
                                            Log.i("xgame-log", "---->Android9 Cutout Rect[" + i + "]: Left:" + r.left + " Right:" + r.right + " Top:" +r.top + " Bottom:" + r.bottom);
                                        }
                                    }
                                    Rect r = rects.get(0);
                                    notchTop = r.top;
                                    notchBottom = r.bottom;
                                }
                            }
                        }catch (Exception e){
                            Log.e("xgame-log","updateSafeAreaInsets Exception"+e.toString());
                        }
                    }
                    // If the cutout rect gave no vertical extent, or no rect could be read, a band
                    // twice notchHeight tall is centred on the real height instead. For example,
                    // height 1080 and notchHeight 80 give bandHeight = 160, top 460 and bottom 620.
                    if (notchTop == notchBottom) {
                        int bandHeight = notchHeight*2;
                        notchTop = (screenRealSize.y - bandHeight) / 2;
                        notchBottom = notchTop + bandHeight;
                    }
                }
                // Scales real pixels to render pixels, multiplying before dividing to keep integer
                // precision. notchHeight 100, render width 2200 and real width 2400 give 91.
                int sideInset = notchHeight * renderWidth / screenRealSize.x;
                notchTop = notchTop * renderHeight / screenRealSize.y;
                notchBottom = notchBottom * renderHeight / screenRealSize.y;
                safeAreaInset = sideInset;
                // Orientation 0 puts the inset on the left and any other value on the right; top,
                // the other side and bottom stay 0.
                if (orientation == 0)
                {
                    // Left
                    nativeNotifySafeAreaInsets(sideInset, top, right, bottom, notchTop, notchBottom);
                }
                else
                {
                    // Right
                    nativeNotifySafeAreaInsets(left, top, sideInset, bottom, notchTop, notchBottom);
                }
            }
            else
            {
                // Looked up once. An unknown ROM type leaves it null, so the lookup runs again on
                // the next recompute.
                if (safeAreaSizes == null)
                {
                    switch (RomInfo.getRomType())
                    {
                        case 1:
                            safeAreaSizes = NotchUtil.getNotchSizeOppo(activity.getApplicationContext());
                            break;
                        case 2:
                            safeAreaSizes = NotchUtil.getNotchSizeHuawei(activity.getApplicationContext());
                            break;
                        case 3:
                            safeAreaSizes = NotchUtil.getNotchSizeAndroid(activity.getApplicationContext());
                            break;
                        case 5:
                            safeAreaSizes = NotchUtil.getNotchSizeDefault(activity.getApplicationContext());
                            break;
                        case 8:
                            safeAreaSizes = NotchUtil.getNotchRectFreeme(activity.getApplicationContext());
                            break;
                        case 9:
                            safeAreaSizes = NotchUtil.getNotchSizeLenovo(activity.getApplicationContext());
                            break;
                        default:
                            break;
                    }
                }
                // This local shadows the field, which keeps its API 28 value.
                int notchHeight = 0;
                int notchWidth = 0;
                if (safeAreaSizes != null)
                {
                    notchHeight = safeAreaSizes[0] * renderHeight / screenRealSize.y;
                    notchWidth = safeAreaSizes[1] * renderWidth / screenRealSize.x;
                }
                // The notch band is centred vertically in render pixels. For example, render
                // height 1080 and scaled notch height 200 give bandTop 440 and bandBottom 640.
                int bandTop = (renderHeight - notchHeight) / 2;
                int bandBottom = bandTop + notchHeight;
                safeAreaInset = notchWidth;
                if (orientation == 0)
                {
                    // Left
                    nativeNotifySafeAreaInsets(notchWidth, 0, 0, 0, bandTop, bandBottom);
                }
                else
                {
                    // Right
                    nativeNotifySafeAreaInsets(0, 0, notchWidth, 0, bandTop, bandBottom);
                }

            }
        }
    }

    @SuppressWarnings("unused")
    public static void capiEnableSystemReturnKeyCallback(boolean intercept)
    {
        Log.i("xgame-log", "capiEnableSystemReturnKeyCallback " + intercept);
        // Only records the flag; nothing else reads it here.
        systemReturnKeyEnabled = intercept;
    }

    private static int getNotchHeightAndroid9(){
        // Returns the largest of the four safe insets; for example 0, 0, 80, 0 gives 80. Returns 0
        // below API 28, before the window has insets, with no cutout or bounding rect, in
        // multi-window mode, or on any exception.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
        {
            try {
                final WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
                if (insets == null) {
                    return 0;
                }
                final DisplayCutout displayCutout = insets.getDisplayCutout();
                if (displayCutout == null) {
                    return 0;
                }
                List<Rect> rects = displayCutout.getBoundingRects();
                if (rects != null && rects.size() > 0){
                    // 刘海屏
                    for(int r=0;r<rects.size();r++){
                        Rect rect = rects.get(r);
                        if (rect != null){
                            Log.i("xgame-log", "---->Android9 Cutout Rect[" + r + "]: Left:" + rect.left + " Right:" + rect.right + " Top:" +rect.top + " Bottom:" + rect.bottom);
                        }
                    }
                    if (!activity.isInMultiWindowMode()){
                        final int left = displayCutout.getSafeInsetLeft();
                        final int right = displayCutout.getSafeInsetRight();
                        final int top = displayCutout.getSafeInsetTop();
                        final int bottom = displayCutout.getSafeInsetBottom();
                        Log.i("xgame-log", "---->Android9 安全区域 Left:" + left + " Right:" + right + " Top:" +top + " Bottom:" + bottom);
                        return Math.max(Math.max(Math.max(left, right), top), bottom);
                    }
                }
            }catch (Exception e){
                Log.e("xgame-log","getNotchHeightAndroid9 Exception"+e.toString());
            }
        }
        return 0;
    }

    @SuppressWarnings("unused")
    public static String getMetaData(String name)
    {
        // Converts any meta-data value to its string form, so an integer 5 gives "5". Returns null
        // when the key is missing, the app has no meta-data, or anything throws.
        String value = null;
        try
        {
            Context context = activity;
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object valueObj = appInfo.metaData.get(name);
            if (valueObj != null) {
                value = valueObj.toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("xgame-log", e.toString());
        } catch (Exception e) {
            Log.e("xgame-log", e.toString());
        } catch (Error e) {
            Log.e("xgame-log", e.toString());
        }
        return value;
    }

    public static String getMetaDataBoolean(String name)
    {
        // Returns "true" or "false". A missing key or a non-boolean value reads as "false" because
        // Bundle.getBoolean defaults to false; null comes back only when the lookup throws.
        try
        {
            ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            return Boolean.toString(appInfo.metaData.getBoolean(name));
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("xgame-log", e.toString());
        } catch (Exception e) {
            Log.e("xgame-log", e.toString());
        } catch (Error e) {
            Log.e("xgame-log", e.toString());
        }
        return null;
    }

    public static String getMetaDataString(String name)
    {
        // Returns null for a missing key, a non-String value, or a failed lookup.
        try
        {
            Context context = activity;
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return appInfo.metaData.getString(name);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("xgame-log", e.toString());
        } catch (Exception e) {
            Log.e("xgame-log", e.toString());
        } catch (Error e) {
            Log.e("xgame-log", e.toString());
        }
        return null;
    }

    // Returns 1 for wired headphones, 2 for bluetooth output, 0 otherwise; excludedType names a type to skip
    public static int getAudioPlugType(Context context, int excludedType)
    {
        int result = 0;
        int targetType = -1;
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            AudioDeviceInfo audioDevices[] = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
            boolean complete = false;
            if (audioDevices != null)
            {
                for (AudioDeviceInfo deviceInfo : audioDevices)
                {
                    // The first device whose type is not excluded by excludedType wins. A wired
                    // device that is excluded does not stop the scan, so a later bluetooth device
                    // can still match. Device list order decides between a wired device and a
                    // bluetooth one.
                    if (deviceInfo.getType() == AudioDeviceInfo.TYPE_WIRED_HEADPHONES
                            || deviceInfo.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET)
                    {
                        if (excludedType != 1)
                        {
                            targetType = 1;
                            complete = true;
                        }
                        if (complete) break;
                    }
                    if (deviceInfo.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP
                            || deviceInfo.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO)
                    {
                        if (excludedType != 2)
                        {
                            targetType = 2;
                            complete = true;
                        }
                        if (complete) break;
                    }
                }
            }
        }
        else
        {
            // Below API 23 only the global flags exist, so a wired output beats bluetooth whatever
            // the device order.
            if (excludedType != 1
                    && audioManager.isWiredHeadsetOn())
            {
                targetType = 1;
            }
            else if (excludedType != 2
                    && (audioManager.isBluetoothA2dpOn()
                    || audioManager.isBluetoothScoOn()))
            {
                targetType = 2;
            }
        }
        if (targetType != -1)
        {
            result = targetType;
        }

        return result;
    }

    @SuppressWarnings("unused")
    public static int getAudioPlugTypeS()
    {
        // -1 matches no type, so nothing is excluded.
        return getAudioPlugType(activity.getApplicationContext(), -1);
    }

    public static int getAudioOutputBlockSize()
    {
        // Frames per output buffer as reported by the audio system, or 0 when the property is
        // missing. A non-numeric value makes parseInt throw to the caller.
        String value = ((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).getProperty("android.media.property.OUTPUT_FRAMES_PER_BUFFER");
        Log.d("xgame-log", "getAudioOutputBlockSize var=" + value);
        if (value != null)
        {
            return Integer.parseInt(value);
        }
        return 0;
    }

    public static int getAudioOutputSampleRate()
    {
        // Same pattern for the output sample rate: 0 when missing, and parseInt throws on
        // non-numeric text.
        String value = ((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).getProperty("android.media.property.OUTPUT_SAMPLE_RATE");
        if (value != null)
        {
            return Integer.parseInt(value);
        }
        return 0;
    }

    @SuppressWarnings("unused")
    public static int getNumberOfCPUCores() {
        // Counts entries in the CPU sysfs directory named "cpu" followed only by digits, so cpu0
        // to cpu7 give 8 while cpufreq and cpuidle are rejected. A bare "cpu" also passes, because
        // the digit loop has nothing to check. An unreadable directory makes listFiles return
        // null, which is caught as NullPointerException and gives 0.
        int cores = 0;
        try
        {
            class CpuFilter implements FileFilter
            {
                @Override
                public boolean accept(File pathname)
                {
                    String name = pathname.getName();
                    if (name.startsWith("cpu"))
                    {
                        for (int i = 3; i < name.length(); i++)
                        {
                            if (name.charAt(i) < '0' || name.charAt(i) > '9')
                                return false;
                        }
                        return true;
                    }
                    return false;
                }
            }
            File dir = new File("/sys/devices/system/cpu/");
            File[] files = dir.listFiles(new CpuFilter());
            cores = files.length;
        }
        catch (SecurityException error)
        {
            Log.i("xgame-log" , error.toString());
        }
        catch (NullPointerException error)
        {
            Log.i("xgame-log" , error.toString());
        }
        catch (Error error)
        {
            Log.i("xgame-log" , error.toString());
        }
        return cores;
    }
    @SuppressWarnings("unused")
    public static String getIMEI()
    {
        // Returns "" when the telephony service gives null or throws, for example a
        // SecurityException when permission is missing.
        String deviceId = null;
        Context context =  activity.getApplicationContext();
        try
        {
            deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        }
        catch (Exception e)
        {
            Log.e("xgame-log",e.toString());
        }
        if (deviceId == null)
        {
            deviceId = "";
        }
        return deviceId;
    }

    @SuppressWarnings("unused")
    public static String getMac()
    {
        // Colons are removed. Any exception from MacAddressUtil returns the fixed 12-character
        // fallback string instead.
        Context cxt = activity.getApplicationContext();
        try{
            return MacAddressUtil.getMacAddress2(cxt).replace(":","");
        }catch (Exception e)
        {

        }
        return "020000000000";
    }

    @SuppressWarnings("unused")
    public static int getNativeDisplayRefreshRate()
    {
        // Truncates the mode rate, so 59.94 Hz gives 59; returns 60 below API 24.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            Display display = activity.getWindowManager().getDefaultDisplay();
            Display.Mode mode = display.getMode();
            return (int) mode.getRefreshRate();
        }
        return 60;
    }

    @SuppressWarnings("unused")
    public static int[] getSupportedNativeDisplayRefreshRates()
    {
        // Lists the truncated rates of every mode with the current physical resolution, in the
        // order the system gives them; duplicates are possible. Returns 60 alone if none match.
        // Below API 24 or without an activity it returns the rate that init stored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && activity != null)
        {
            Display display = activity.getWindowManager().getDefaultDisplay();
            Display.Mode mode = display.getMode();
            Display.Mode[] supportedModes = display.getSupportedModes();
            ArrayList<Integer> refreshRates = new ArrayList<Integer>();
            for (int i = 0; i < supportedModes.length; i++)
            {
                if (supportedModes[i].getPhysicalHeight() == mode.getPhysicalHeight() &&
                        supportedModes[i].getPhysicalWidth() == mode.getPhysicalWidth())
                {
                    refreshRates.add((int)supportedModes[i].getRefreshRate());
                }
            }
            if (refreshRates.size() == 0)
            {
                refreshRates.add(60);
            }
            int[] result = new int[refreshRates.size()];
            for (int i = 0; i < result.length; i++)
            {
                result[i] = refreshRates.get(i);
            }
            return result;
        }
        return new int[]{(int)screenRefreshRate};
    }

    @SuppressWarnings("unused")
    public static boolean setNativeDisplayRefreshRate(int refreshRate)
    {
        // Picks the first mode with the current resolution whose truncated rate equals
        // refreshRate. Message 53 with its id is queued only when it differs from the current
        // mode. Returns true whenever a match exists, even if it is already active. Below API 24
        // only 60 is accepted, and nothing changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            WindowManager wm = activity.getWindowManager();
            Display display;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            {
                display = activity.getDisplay();
            }
            else
            {
                display = wm.getDefaultDisplay();
            }
            Display.Mode mode = display.getMode();
            int currentModeId = mode.getModeId();
            Display.Mode[] supportedModes = display.getSupportedModes();
            boolean found = false;
            for (int i = 0; i < supportedModes.length; i++)
            {
                if (supportedModes[i].getPhysicalHeight() == mode.getPhysicalHeight() &&
                        supportedModes[i].getPhysicalWidth() == mode.getPhysicalWidth() &&
                        (int)supportedModes[i].getRefreshRate() == refreshRate)
                {
                    found = true;
                    int modeId = supportedModes[i].getModeId();
                    if (currentModeId != modeId)
                    {
                        Message msg = activity.uiHandler.obtainMessage(53, modeId, 0);
                        activity.uiHandler.sendMessage(msg);
                        Log.d("xgame-log", "setNativeDisplayRefreshRate mode: " + modeId + " refreshRate: " + refreshRate);
                    }
                    break;
                }
            }
            return found;
        }
        else
        {
            if (refreshRate == 60)
            {
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("unused")
    public static String getGalleryPath()
    {
        // The DCIM folder under the external card path; "" on failure.
        try {
            return EvtHelper.getExternalSDCardPath() + File.separator + Environment.DIRECTORY_DCIM;
        }catch (Exception e)
        {
            Log.e("xgame-log",e.toString());
        }
        return "";
    }

    @SuppressWarnings("unused")
    public static void notifyGalleryUpdate(String picPath)
    {
        Message msg = activity.uiHandler.obtainMessage(42, picPath);
        activity.uiHandler.sendMessage(msg);
    }

    public static void scanMediaFile(String path)
    {
        // Broadcasts a media scanner request for the file at path; failures are only logged.
        try
        {
            Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
            intent.setData(Uri.fromFile(new File(path)));
            activity.sendBroadcast(intent);
        }
        catch (Exception e)
        {
            Log.e("xgame-log", e.toString());
        }
    }

    @SuppressWarnings("unused")
    public static void saveBitmapToAlbum(Bitmap bitmap, String relativePath, String displayName, int quality)
    {
        try
        {
            // Inserts a new image row first and then writes the JPEG into it, passing quality (0
            // to 100) to Bitmap.compress. A failed insert or compress shows the SaveFailed toast
            // and success shows SaveAlbumSuccess; exceptions are only logged.
            ContentValues  values= new ContentValues();
            // The media store has the relative-path column from Android 10 (API 29) on; below it the
            // image goes to the store's default folder.
            if(relativePath != null && relativePath.length() > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            {
                values.put(MediaStore.MediaColumns.RELATIVE_PATH,Environment.DIRECTORY_PICTURES + File.separator +relativePath);
            }
            if(displayName != null && displayName.length() > 0)
            {
                values.put(MediaStore.MediaColumns.DISPLAY_NAME,displayName);
            }
            values.put(MediaStore.MediaColumns.MIME_TYPE,"image/jpeg");
            Uri insertUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,values);
            String uri = insertUri == null ? null : insertUri.toString();
            // A null insert result is a failed save.
            if (TextUtils.isEmpty(uri))
            {
                Toast.makeText(activity,activity.getResources().getString(R.string.SaveFailed),Toast.LENGTH_SHORT).show();
                return;
            }
            OutputStream outputStream = activity.getContentResolver().openOutputStream(insertUri);
            boolean compressed = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
            outputStream.close();
            if (!compressed)
            {
                Toast.makeText(activity,activity.getResources().getString(R.string.SaveFailed),Toast.LENGTH_SHORT).show();
                return;
            }
            Toast.makeText(activity, activity.getResources().getString(R.string.SaveAlbumSuccess), Toast.LENGTH_SHORT).show();
        }
        catch (Exception e)
        {
            Log.e("xgame-log", e.toString());
        }
    }

    /**
     * Code 32 sends no bitmap, so the screen is captured here with captureFlag.
     */
    public static void saveBitmap(Bitmap bitmap, int captureFlag)
    {
        if (bitmap == null)
        {
            bitmap = nativePrintScreenToBitmap(captureFlag);
        }
        // Passes no relative path or name, so the media store picks the folder and name; quality
        // is 100.
        saveBitmapToAlbum(bitmap, null, null, 100);
    }

    public static boolean isFile(String path) {
        if (path == null || path.length() == 0) return false;
        try {
            File file = new File(path);
            return  file.exists() && file.isFile();
        } catch (Exception e) {
            Log.e("xgame-log", e.toString());
        }
        return false;
    }

    public static String getTestDevID()
    {
        return activity.getResources().getString(R.string.TestDevID);
    }

    public static void startOrientationSensor(int sensorDelay)
    {
        // sensorDelay travels in arg1 of message 48.
        Message msg = activity.uiHandler.obtainMessage(48, sensorDelay, 0);
        activity.uiHandler.sendMessage(msg);
    }

    public static void stopOrientationSensor()
    {
        Message msg = activity.uiHandler.obtainMessage(49);
        activity.uiHandler.sendMessage(msg);
    }

    private static void startNetworkMonitorImpl()
    {
        // Reached from startNetworkMonitor and onInitPlatformSDKFinal. Besides the monitor it
        // registers the battery receiver; releaseResources later unregisters the monitor.
        activity.registerBatteryReceiver();
        networkMonitor = new NetworkStateMonitor(activity);
    }

    public static boolean capiIsCloudGame() {
        // Reads a boolean resource flag; like the capiIs getters below, it depends on resources
        // bundled with the app.
        return activity.getResources().getBoolean(com.sq.data.R.color.notification_material_background_media_default_color);
    }

    public static void capiLoadLibrary(String path)
    {
        // Loads by absolute path. Every failure is logged and swallowed, so the caller gets no
        // sign that the library is missing.
        try {
            System.load(path);
            Log.i("xgame-log", "capiLoadLibrary:" + path +" ok.");
        }
        catch (UnsatisfiedLinkError e)
        {
            Log.e("xgame-log", "libxgame.so not loaded: " + e.getMessage());
            Log.d("xgame-log", "capiLoadLibrary exception:"+e.toString());
        }
        catch (Exception e) {
            Log.e("xgame-log", "capiLoadLibrary exception:" + e.toString());
        }
        catch (Error e) {
            Log.e("xgame-log", "capiLoadLibrary error:" + e.toString());
        }
    }

    public static void setGameStarted(boolean started)
    {
        Log.i("xgame-log", "--->setGameStarted "+ started);
        // Stopping the game also resets headset detection support to 0.
        if (started)
        {
            gameStarted = true;
        }
        else
        {
            gameStarted = false;
            headsetDetectionSupport = 0;
        }
    }

    public static void setHeadsetDetectionSupport(int support)
    {
        headsetDetectionSupport = support;
    }

    public static int capiIsActivate() {
        return (activated? 1 : 0);
    }

    public static int capiIsForceOpenGLES20() {
        // Converts a boolean resource to 1 or 0, as the other flag getters do.
        return (activity.getResources().getBoolean(com.sq.data.R.color.s_gray)? 1 : 0);
    }

    public static int isDebugMode() {
        return (activity.getResources().getBoolean(com.sq.data.R.color.button_checked)? 1 : 0);
    }

    public static int capiIsLoadMemMgrDLL() {
        return (activity.getResources().getBoolean(com.sq.data.R.color.primary_text_default_material_dark)? 1 : 0);
    }

    public static int capiIsNoUpdate() {
        return (activity.getResources().getBoolean(com.sq.data.R.color.ripple_material_light)? 1 : 0);
    }

    public static String capiGetEmulatorName(){
        return EmulatorDetector.getEmulatorName(activity.getApplicationContext());
    }
    public static float capiGetThermalHeadroom(int forecastSeconds){
        // Below API 30 this returns 0. forecastSeconds is the forecast horizon in seconds passed to
        // getThermalHeadroom.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R){
            return 0;
        }
        PowerManager powerManager = (PowerManager) (activity.getSystemService(Context.POWER_SERVICE));
        if (powerManager == null){
            return 0;
        }
        return powerManager.getThermalHeadroom(forecastSeconds);
    }

    public static String capiGetNativeLibraryDir()
    {
        // For Play builds, asks the class loader where the library named by the activity's
        // lib_name meta-data (default "xgame") lives and returns its directory, so
        // "/a/b/libxgame.so" gives "/a/b". Otherwise, or when that lookup finds nothing, returns
        // nativeLibraryDir with one trailing slash removed. A missing activity entry throws
        // RuntimeException.
        if (isGooglePlay())
        {
            String libName = "xgame";
            try {
                BaseBundle metaData = activity.getPackageManager().getActivityInfo(activity.getIntent().getComponent(), PackageManager.GET_META_DATA).metaData;
                if (metaData != null)
                {
                    libName = metaData.getString("android.app.lib_name");
                    if (libName == null)
                    {
                        libName = "xgame";
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                throw new RuntimeException("Error getting activity info", e);
            }
            BaseDexClassLoader loader = (BaseDexClassLoader) activity.getClassLoader();
            String path = loader.findLibrary(libName);
            if (path != null)
            {
                int pos = path.lastIndexOf('/');
                if (pos >= 0)
                {
                    return path.substring(0, pos);
                }
            }
        }
        String libDir = activity.getApplicationInfo().nativeLibraryDir;
        if (libDir.length() != 0 && libDir.charAt(libDir.length() - 1) == '/')
        {
            libDir = libDir.substring(0, libDir.length() - 1);
        }
        return libDir;
    }

    static int capiGetShowDlgPermissionMask() {
        // Each of five integer settings adds its bits to the show-dialog mask when it is 2 or
        // more: IMEI adds 1, SD card write adds 6, then 0x40, 0x20 and 8. The request mask below
        // uses any non-zero value and the necessary mask only 3. With IMEI at 3 and SD card at 1
        // the three masks are 1, 7 and 1.
        return ((capiIsEnableReqIMEI() >= 2) ? 1 : 0)
                | ((capiIsNeedWriteSDCard() >= 2) ? 6 : 0)
                | ((activity.getResources().getInteger(com.sq.data.R.layout.layout_auth_preview) >= 2) ? 0x40 : 0)
                | ((activity.getResources().getInteger(com.sq.data.R.layout.notification_media_action) >= 2) ? 0x20 : 0)
                | ((activity.getResources().getInteger(com.sq.data.R.layout.activity_web_view) >= 2) ? 8 : 0);

    }

    static int capiGetReqPermissionMask() {
        // Same bits as the show-dialog mask, set for any non-zero setting.
        return ((capiIsEnableReqIMEI() != 0) ? 1 : 0)
                | ((capiIsNeedWriteSDCard() != 0) ? 6 : 0)
                | ((activity.getResources().getInteger(com.sq.data.R.layout.layout_auth_preview) != 0) ? 0x40 : 0)
                | ((activity.getResources().getInteger(com.sq.data.R.layout.notification_media_action) != 0) ? 0x20 : 0)
                | ((activity.getResources().getInteger(com.sq.data.R.layout.activity_web_view) != 0) ? 8 : 0);

    }

    static int capiGetNecessaryPermissionMask() {
        // Same bits again, set only for settings equal to 3.
        return ((capiIsEnableReqIMEI() == 3) ? 1 : 0)
                | ((capiIsNeedWriteSDCard() == 3) ? 6 : 0)
                | ((activity.getResources().getInteger(com.sq.data.R.layout.layout_auth_preview) == 3) ? 0x40 : 0)
                | ((activity.getResources().getInteger(com.sq.data.R.layout.notification_media_action) == 3) ? 0x20 : 0)
                | ((activity.getResources().getInteger(com.sq.data.R.layout.activity_web_view) == 3) ? 8 : 0);
    }

    public static boolean capiIsInitPSDKFinal() {
        return platformSdkFinal;
    }

    public static int capiIsEnableProfiler() {
        return (activity.getResources().getBoolean(com.sq.data.R.color.notification_action_color_filter)? 1 : 0);
    }
    public static int capiIsEarlyLoginSDK() {
        return (activity.getResources().getBoolean(com.sq.data.R.color.button_uncheck)? 1 : 0);
    }
    public static int capiGetMinSdk() {
        // Fixed value, returned without reading any resource.
        return 28;
    }

    public static int capiGetAppInfoFlags() {
        // Returns the application flags, with FLAG_DEBUGGABLE cleared when a boolean resource flag
        // is set; 0 if anything throws.
        try {
            Context context = activity.getApplicationContext();
            int flags = context.getApplicationInfo().flags;
            if (activity.getResources().getBoolean(com.sq.data.R.color.kefu_black)) {
                flags &= ~ ApplicationInfo.FLAG_DEBUGGABLE;
            }
            return flags;
        }
        catch (Exception e) {
            return 0;
        }
    }
    /**
     * The same flags unchanged.
     */
    public static int capiGetAppInfoFlags2() {
        try {
            Context context = activity.getApplicationContext();
            return context.getApplicationInfo().flags;
        }
        catch (Exception e) {
            return 0;
        }
    }

    public static int capiIsEmulator() {
        // Returns 1 in three cases: any build-property pattern matches, an IMEI is present but the
        // network operator name is "android", or an IMEI is present but no app handles a dial
        // intent. Otherwise it returns 0. A failure to read Build.SERIAL is logged and leaves it
        // "".
        String imei = getIMEI();
        Intent intent    = new Intent();
        intent.setData(Uri.parse("tel:" + "123456"));
        intent.setAction(Intent.ACTION_DIAL);
        Context context =  activity.getApplicationContext();

        //获取设备序列号
        String SERIAL = "";
        try {
            SERIAL = Build.SERIAL;
        }catch(Error e)
        {
            Log.i("xgame-log",e.toString());
        }
        catch(Exception e)
        {
            Log.i("xgame-log",e.toString());
        }

        //检测电话状态
        boolean hasIntent = imei.length() == 0 || intent.resolveActivity(context.getApplicationContext().getPackageManager()) != null;

        Log.i("xgame-log","imei:"+ imei);
        Log.i("xgame-log","canResolveIntent:"+  hasIntent);

        String FINGERPRINT = Build.FINGERPRINT;
        Log.i("xgame-log","Build.FINGERPRINT:"+FINGERPRINT);

        String MODEL = Build.MODEL;
        Log.i("xgame-log","Build.MODEL:"+MODEL);

        Log.i("xgame-log","Build.SERIAL:"+ SERIAL);

        String MANUFACTURER = Build.MANUFACTURER;
        Log.i("xgame-log","Build.MANUFACTURER:"+ MANUFACTURER);

        String BRAND = Build.BRAND;
        Log.i("xgame-log","Build.BRAND:"+ BRAND);

        String PRODUCT = Build.PRODUCT;
        Log.i("xgame-log","Build.PRODUCT:"+ PRODUCT);

        String DEVICE = Build.DEVICE;
        Log.i("xgame-log","Build.DEVICE:"+ DEVICE);

        Log.i("xgame-log","Build.FINGERPRINT:"+ FINGERPRINT);

        // Compares fingerprint, model, serial, manufacturer, brand with device, and product
        // against fixed strings. Two fingerprint checks are case-insensitive, and the
        // operator-name check runs only when an IMEI was read.
        boolean notEmulator = !FINGERPRINT.startsWith("generic")
                && !FINGERPRINT.toLowerCase().contains("vbox")
                && !FINGERPRINT.toLowerCase().contains("test-keys")
                && !MODEL.contains("google_sdk")
                && !MODEL.contains("Emulator")
                && !MODEL.equals("MuMu") //MuMu模拟器
                && !MODEL.contains("Android SDK built for x86")
                && !SERIAL.equalsIgnoreCase("android")
                && !MANUFACTURER.contains("Genymotion")
                && !(BRAND.startsWith("generic") && DEVICE.startsWith("generic"))
                && !PRODUCT.equals("google_sdk")
                && !(imei.length() != 0 && ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName().toLowerCase().equals("android"))
                && hasIntent;
        return notEmulator ? 0 : 1;
    }

    public static int capiIsEnableReqIMEI() {
        // From API 29 on, the setting comes from a different integer resource. The mask getters
        // compare it against 2 and 3.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            return (activity.getResources().getInteger(com.sq.data.R.layout.notification_action));
        }else{
            return (activity.getResources().getInteger(com.sq.data.R.layout.layout_auth_tips));
        }
    }

    public static int capiIsEnableDebugVulkan() {
        return (activity.getResources().getBoolean(com.sq.data.R.color.kefu_blue)? 1 : 0);
    }

    public static int capiIsEnableGM() {
        return (activity.getResources().getBoolean(com.sq.data.R.color.kefu_yellow)? 1 : 0);
    }

    public static int capiIsNeedWriteSDCard() {
        // Below API 30, a DocumentDir containing "%sdcard" forces 3, which the mask getters treat
        // as necessary. Otherwise an integer resource decides.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
        {
            String documentDir = activity.getResources().getString(R.string.DocumentDir);
            if (documentDir != null && documentDir.indexOf("%sdcard") != -1)
            {
                return 3;
            }
        }
        return (activity.getResources().getInteger(com.sq.data.R.layout.notification_media_cancel_action));
    }

    public static int capiGetEnableVulkanLevel() {
        // Integer resource, returned as it is.
        return (activity.getResources().getInteger(com.sq.data.R.layout.notification_action_tombstone));
    }

    public static int capiEnableEventThread() {
        return (activity.getResources().getBoolean(com.sq.data.R.color.kefu_green)? 1 : 0);
    }

    public static int capiGetBugServerPort() {
        // Integer resource, returned as it is; capiGetBugServerAddr reads the matching string
        // resource.
        return (activity.getResources().getInteger(com.sq.data.R.layout.layout_auth_permission));
    }

    public static int capiGetVulkanHardwareLevel() {
        return vulkanLevel;
    }

    public static int capiGetVulkanVersion() {
        return vulkanVersion;
    }

    public static String capiGetBugServerAddr() {
        return activity.getResources().getString(R.string.BugServerAddr);
    }

    public static String capiGetAppDir() {
        ActivityInfo activityInfo;
        try {
            activityInfo = activity.getPackageManager().getActivityInfo(activity.getIntent().getComponent(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Error getting activity info", e);
        }
        return activityInfo.applicationInfo.dataDir;
    }

    public static String capiGetConfigIni() {
        return getMetaDataString("XGAME_CONFIG_INI");
    }

    public static String capiGetSavedFCMToken() {
        return fcmToken;
    }

    private static void readVulkanInfo() {
        // Parses each Vulkan feature's toString for the digits between "v=" and the next space; if
        // no space follows the value, nothing is stored. Level and version keep -1 and 0 when a
        // feature is missing, or below API 24.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            String target = "";
            FeatureInfo[] featureInfos = activity.getPackageManager().getSystemAvailableFeatures();
            for(FeatureInfo featureInfo : featureInfos)
            {
                if (featureInfo.name != null)
                {
                    if (featureInfo.name.equals(PackageManager.FEATURE_VULKAN_HARDWARE_LEVEL))
                    {
                        String finfo = featureInfo.toString();
                        target = "v=";
                        int s = finfo.indexOf(target);
                        if (s >= 0)
                        {
                            s += target.length();
                            finfo = finfo.substring(s);
                            target = " ";
                            s = finfo.indexOf(target);
                            if (s >= 0)
                            {
                                finfo = finfo.substring(0, s);
                                vulkanLevel = Integer.parseInt(finfo);
                                Log.d("xgame-log", "Vulkan level: " + vulkanLevel);
                            }
                        }
                    }
                    else if (featureInfo.name.equals(PackageManager.FEATURE_VULKAN_HARDWARE_VERSION))
                    {
                        String finfo = featureInfo.toString();
                        target = "v=";
                        int s = finfo.indexOf(target);
                        if (s >= 0)
                        {
                            s += target.length();
                            finfo = finfo.substring(s);
                            target = " ";
                            s = finfo.indexOf(target);
                            if (s >= 0)
                            {
                                finfo = finfo.substring(0, s);
                                vulkanVersion = Integer.parseInt(finfo);
                                // The version packs major in bits 22 and up, minor in bits 12 to
                                // 21 and patch in bits 0 to 11. 4198400 (0x401000) logs 1.1.0.
                                int major = (vulkanVersion >> 22) & 0x3ff;
                                int minor = (vulkanVersion >> 12) & 0x3ff;
                                int patch = (vulkanVersion) & 0xfff;
                                Log.d("xgame-log", "Vulkan version: " + major + "." + minor + "." + patch);
                            }
                        }
                    }
                }
            }
        }
    }

    private static String resolveSdcardPath(String path)
    {
        final String storageRoot = "/storage/emulated/0/";
        final String sdcardRoot = "/sdcard/";
        String resolvedPath = path;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && resolvedPath.indexOf(storageRoot) == 0)
        {
            try {
                // Create a file under storage root
                int num = (int)(Math.random()* 1000.0);
                String filename = "/test" + (num + 1) + ".dat";
                File file = new File(resolvedPath + filename);
                if (!file.exists())
                {
                    file.createNewFile();
                }
                FileOutputStream out = new FileOutputStream(file);
                byte[] buf = "hello".getBytes();
                out.write(buf);
                out.close();

                try {
                    // Then try "/sdcard/"
                    String runtimePath = sdcardRoot + resolvedPath.substring(storageRoot.length());
                    File runtimeFile = new File(runtimePath + filename);
                    if (runtimeFile.exists())
                    {
                        resolvedPath = runtimePath;
                    }
                }catch (Exception e){
                    Log.e("xgame-log",e.toString());
                }
                file.delete();                  // delete file no matter it's successful or not
            } catch (Exception e) {
                Log.e("xgame-log",e.toString());
            }
        }
        return resolvedPath;
    }

    public static String capiGetSupportedABIs()
    {
        // Every ABI is followed by a newline, in the order Build lists them; "" on failure.
        String result = "";
        try
        {
            String[] abis = Build.SUPPORTED_ABIS;
            if (abis != null)
            {
                for (int i = 0; i < abis.length; i++)
                {
                    result += abis[i] + "\n";
                }
            }
        }
        catch (Exception e)
        {
        } catch (Error e) {
        }
        return result;
    }

    public static boolean capiNeedReqAlbumPermissions() {
        // True only below API 29, matching saveBitmapToAlbum, which sets a relative path only from
        // 29 on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
        {
            return true;
        }
        return false;
    }

    public static boolean isDirectory(String path) {
        // null or empty gives false; true only for an existing directory.
        if (path == null || path.length() == 0) return false;
        try {
            File file = new File(path);
            return file.exists() && file.isDirectory();
        } catch (Exception e) {
            Log.e("xgame-log", e.toString());
        }
        return false;
    }

    public static String getCustomizedROMVersion() {
        // "" when RomInfo has no version.
        String version = RomInfo.getRomVersion();
        if (version != null)
        {
            return version;
        }
        return "";
    }

    public static boolean isAudioBluetoothOn()
    {
        // True if either bluetooth audio route flag is set.
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.isBluetoothA2dpOn() || audioManager.isBluetoothScoOn();
    }

    public static String getAndroidBuildProp(String id)
    {
        // Upper-cases id and treats the part before the last dot as a nested class, so
        // "version.release" reads Build$VERSION.RELEASE and "model" reads Build.MODEL. The field
        // is read as static. Returns "" when the class or field is missing or the field is not a
        // String.
        try {
            id = id.toUpperCase();
            String className = "android.os.Build";
            int dotPos = id.lastIndexOf('.');
            if (dotPos != -1)
            {
                className = className + "$" + id.substring(0, dotPos);
            }
            if (dotPos != -1)
            {
                id = id.substring(dotPos + 1);
            }
            Class buildClass = Class.forName(className);
            Field field = buildClass.getField(id);
            return (String)field.get(null);
        }
        catch (Exception e)
        {
            Log.e("xgame-log",e.toString());
        }
        catch (Error e)
        {
            Log.e("xgame-log",e.toString());
        }
        return "";
    }

    public static String getPackageName()
    {
        // Returns null on failure. initAndroidPaths exits when it gets null or a name only one
        // character long.
        try {
            Context context = activity.getApplicationContext();
            String strPackageName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName;
            return strPackageName;
        }catch (Exception e)
        {
            Log.i("xgame-log","EvtHelper.getPackageName Exception : " + e.toString());
        }
        return null;
    }

    public static int getPermissionMask() {
        return permissionMask;
    }

    public static String createRandomUUID() {
        return UUID.randomUUID().toString();
    }

    public static boolean createDirectory(String path)
    {
        // Returns true once the path exists or mkdirs has been attempted, whatever mkdirs reports;
        // false only when an exception is thrown.
        try {
            File file = new File(path);
            if (!file.exists())
            {
                file.mkdirs();
            }
            return true;
        }catch (Exception e)
        {
            Log.i("xgame-log","EvtHelper.createDirectory Exception : " + e.toString());
        }
        return false;
    }

    public static boolean isGooglePlay()
    {
        // Reads the XGAME_IS_GOOGLE_PLAY meta-data once and caches it in googlePlayState. A
        // missing, false or unreadable value is cached as not Play, so later changes are not seen.
        if (googlePlayState != googlePlayunInit)
        {
            return googlePlayState == googlePlayDefined;
        }
        String googlePlayFlag = EvtHelper.getMetaDataBoolean("XGAME_IS_GOOGLE_PLAY");
        if (googlePlayFlag != null && googlePlayFlag.equalsIgnoreCase("true"))
        {
            googlePlayState = googlePlayDefined;
        }
        else
        {
            googlePlayState = googlePlayunDefined;
        }
        return googlePlayState == googlePlayDefined;
    }

    public static void showMessageBox(String message,String title,boolean enableExit)
    {
        // Dropped when there is no activity. enableExit goes in arg1 and the message in obj. A
        // title is attached only when it is non-empty, so an empty title leaves the message
        // without a data bundle.
        if (activity != null)
        {
            Log.i("xgame-log","showMessageBox" + message);
            Message msg = activity.uiHandler.obtainMessage(47, enableExit ? 1:0, 0,message);
            if (title != null && title.length() != 0)
            {
                Bundle b = new Bundle();
                b.putString("title", title);
                msg.setData(b);
            }
            activity.uiHandler.sendMessage(msg);
        }
    }

    public static void showToast(String message,boolean isLong)
    {
        // The queued counterpart of showShortToast; isLong travels in arg1 of message 46.
        Message msg = activity.uiHandler.obtainMessage(46,isLong?1:0,0,message);
        activity.uiHandler.sendMessage(msg);
    }

    public static void showEditTextDialog(int gravity, String hint, String text,
                                          String bkfile,int x,int y,int width,int height, int key, int opt)
    {
        // All parameters travel in a FloatWindowParams as obj of message 2. key is the same value
        // taken by closeEditTextDialog and setEditTextDialogResult.
        Message msg = activity.uiHandler.obtainMessage(2,
                new EvtHandler.FloatWindowParams(gravity, hint, text,bkfile,x,y,width, height, key, opt));
        activity.uiHandler.sendMessage(msg);
    }

    public static void closeEditTextDialog(int key)
    {
        Message msg = activity.uiHandler.obtainMessage(9,key,0);
        activity.uiHandler.sendMessage(msg);
    }

    public static void setNotificationIconBg(Bitmap bm,int color){
        activity.getResources().getBoolean(com.sq.data.R.color.notification_icon_bg_color);
    }

    public static void testCrash()
    {
        Message msg = activity.uiHandler.obtainMessage(41);
        activity.uiHandler.sendMessage(msg);
    }

    public static void testPrintScreenToBitmap()
    {
        Message msg = activity.uiHandler.obtainMessage(32);
        activity.uiHandler.sendMessage(msg);
    }

    public static void capiSaveToAlbum(Bitmap bitmap, String relativePath, String displayName, int quality)
    {
        SaveAlbumData data = new SaveAlbumData();
        data.bitmap = bitmap;
        data.relativePath = relativePath;
        data.displayName = displayName;
        // quality travels in arg1, and the other arguments in the SaveAlbumData object.
        Message msg = activity.uiHandler.obtainMessage(60,quality,0,data);
        activity.uiHandler.sendMessage(msg);
    }

    public static void wxSharePicture(Bitmap bitmap, int scene)
    {
        // scene travels in arg1 and the bitmap in obj of message 44.
        Message msg = activity.uiHandler.obtainMessage(44,scene,0,bitmap);
        activity.uiHandler.sendMessage(msg);
    }

    public static byte[] httpsRequest(String requestUrl,boolean verify) {
        // Sends a GET with 5-second connect and read timeouts. Only HTTPS connections are handled:
        // a 200 response returns the whole body as bytes. Any other connection type, any other
        // status, or one of the exceptions caught below gives null. With verify set, SslUtil's
        // socket factory is used when it returns a context; otherwise the default stays.
        InputStream ins = null;
        try {
            URL url = new URL(requestUrl);
            HttpURLConnection con = null;
            con = (HttpURLConnection) url.openConnection();
            con.setConnectTimeout(5000);
            con.setReadTimeout(5000);
            con.setRequestMethod("GET");
            if (con instanceof HttpsURLConnection) {
                SSLContext sslContext = null;
                if(verify) {
                    sslContext = SslUtil.createSslContext(activity.getApplication());
                }
                if (sslContext != null) {
                    SSLSocketFactory socketFactory = sslContext.getSocketFactory();
                    ((HttpsURLConnection) con).setSSLSocketFactory(socketFactory);
                }
                int code = con.getResponseCode();
                if (HttpURLConnection.HTTP_OK == code) {
                    ins = con.getInputStream();
                    byte[] buffer = new byte[4096];
                    int len;
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    // Reads in 4 KB chunks until the end of the stream.
                    while (-1 != (len = ins.read(buffer))) {
                        out.write(buffer, 0, len);
                    }
                    ins.close();
                    return out.toByteArray();
                } else {
                    con.disconnect();
                }
            }
        } catch (KeyStoreException e) {
            Log.e("xgame-log", e.toString());
        } catch (ProtocolException e) {
            Log.e("xgame-log", e.toString());
        } catch (NoSuchAlgorithmException e) {
            Log.e("xgame-log", e.toString());
        } catch (KeyManagementException e) {
            Log.e("xgame-log", e.toString());
        } catch (CertificateException e) {
            Log.e("xgame-log", e.toString());
        } catch (MalformedURLException e) {
            Log.e("xgame-log", e.toString());
        } catch (UnrecoverableKeyException e) {
            Log.e("xgame-log", e.toString());
        } catch (IOException e) {
            Log.e("xgame-log", e.toString());
        }
        return null;
    }
}
