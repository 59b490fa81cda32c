/*
 * Runs on the thread whose Looper it was created on and turns numbered messages into UI, exit,
 * device id, clipboard, audio-to-text and platform SDK actions. handleMessage switches on msg.what
 * and reads its inputs from arg1, arg2, obj or the data bundle. It then calls EvtHelper, the held
 * EvtActivity, InputBlocker, EvtAudioToText or the SDK returned by EvtHelper.getPlatformSDK().
 * Three flags make exit one-shot: requestExit acts once, onPlatformSDKExit cleans up once, and
 * whichever of the two guarded exit methods runs first disables the other. Device ids come from
 * the IMEI, SharedPreferences, a devid file on external storage or a newly hashed device
 * description, and the chosen one is passed to EvtHelper.nativeNotifyDeviceUUID.
 */
package org.bradalix.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class EvtHandler extends Handler {
    /**
     * Set by whichever of forceExitApp or realExitApp runs first, so after that both return
     * without acting. Case 34 calls EvtHelper.forceExitApp directly and does not check this flag.
     */
    private boolean appExiting = false;
    /**
     * Makes requestExit act only on its first call. Only the constructor clears it, so nothing in
     * this class lets a second request through.
     */
    private boolean exitRequested;
    /**
     * Holds the activity weakly, so this handler does not keep it from being collected. get()
     * returns null once it has been collected, and the cases that cast it expect an EvtActivity.
     */
    protected WeakReference activityRef;
    /**
     * Makes the cleanup in onPlatformSDKExit run once, however many times message 15 or
     * requestExit reaches it.
     */
    private boolean sdkExited = false;

    /**
     * Payload for message 1, holding the title and text that showDialog puts in a one-button
     * alert.
     */
    public static class DialogMessage {
        public String message;
        public String title;

        public DialogMessage(String title, String message) {
            this.title = title;
            this.message = message;
        }
    }

    /**
     * Payload for message 2. showFloatWindow copies it field by field into a new InputBlocker.
     */
    public static class FloatWindowParams {
        public String text;
        public int options;
        public int width;
        public int key;
        public String bkfile;
        public String hint;
        public int gravity;
        public int height;
        public int x;
        public int y;

        /**
         * The argument order is not the field order: gravity, hint, text, bkfile, x, y, width,
         * height, key, options, the order InputBlocker takes them in.
         */
        public FloatWindowParams(int gravity, String hint, String text, String bkfile, int x, int y, int width, int height, int key, int options) {
            this.text = text;
            this.hint = hint;
            this.bkfile = bkfile;
            this.x = x;
            this.y = y;
            this.height = height;
            this.key = key;
            this.gravity = gravity;
            this.width = width;
            this.options = options;
        }
    }

    /**
     * The implicit no-argument Handler constructor binds to the calling thread's Looper, so every
     * handled message runs on the thread that creates this object.
     */
    public EvtHandler(EvtActivity activity) {
        this.activityRef = new WeakReference(activity);
        this.exitRequested = false;
    }

    /**
     * Writes the devid file as two lines, the version number and then the id, with no trailing
     * newline. With checkFileExist true, a regular file longer than 32 bytes is left untouched. An
     * exception during that check is only logged, and the file is then rewritten anyway. Because
     * the file is deleted and recreated first, the append-mode writer starts from an empty file,
     * and readSavedDeviceId reads back exactly these two lines. IO failures are logged and
     * swallowed, so callers cannot tell whether the write happened.
     */
    public static void saveDeviceId(int deviceIdVer, String uuid, Boolean checkFileExist) {
        if (checkFileExist) {
            try {
                File f = new File("/sdcard/com.example.xgame/db/devid");
                if (f.isFile() && f.length() > 32) {
                    return;
                }
            } catch (Exception e) {
                Log.i("xgame-log", "EvtHelper.createDirectory Exception : " + e.toString());
            }
        }

        // The parent directory is created before the db directory under it, and both exist before
        // the file is created.
        EvtHelper.createDirectory("/sdcard/com.example.xgame/");
        EvtHelper.createDirectory("/sdcard/com.example.xgame/db");

        try {
            FileWriter fw;
            BufferedWriter writer;
            File f = new File("/sdcard/com.example.xgame/db/devid");
            if (f.exists()) {
                f.delete();
            }
            f.createNewFile();

            fw = new FileWriter(f, true);
            writer = new BufferedWriter(fw);

            writer.write(String.valueOf(deviceIdVer));
            writer.newLine();
            writer.write(uuid);
            writer.close();
        } catch (IOException e) {
            Log.i("xgame-log", "EvtHelper.saveUUIDToFile IOException : " + e.toString());
        } catch (Exception e2) {
            Log.i("xgame-log", "EvtHelper.saveUUIDToFile Exception : " + e2.toString());
        }
    }

    /**
     * Returns either the raw ANDROID_ID or the EvtHelper.md5 hash of a labelled device
     * description. With forceUseNewer false, a non-empty ANDROID_ID is returned unhashed.
     * Otherwise ANDROID_ID, serial, fingerprint, build time, radio version, hardware, ABIs, board,
     * brand and manufacturer each go on their own "LABEL:value" line, and the joined text is
     * hashed. Each lookup that can fail is wrapped, so a failure leaves an empty value instead of
     * aborting the id.
     */
    private static String generateDeviceId(boolean forceUseNewer) {
        final String ID = "ANDROID_ID:";
        final String BUILD_SERIAL = "SERIAL:";
        final String BUILD_FINGERPRINT = "FINGERPRINT:";
        final String BUILD_TIME = "BUILD_TIME:";
        final String BUILD_RADIO_VERSION = "RadioVersion:";
        final String BUILD_HARDWARE = "HARDWARE:";
        final String BUILD_SUPPORTED_ABIS = "SUPPORTED_ABIS:";
        final String BUILD_BOARD = "BOARD:";
        final String BUILD_BRAND = "BRAND:";
        final String BUILD_MANUFACTURER = "MANUFACTURER:";

        // EvtHelper.getActivity() must already return a live activity, because its application
        // context supplies the content resolver for both ANDROID_ID reads.
        Context ctx = EvtHelper.getActivity();
        String androidId = "";
        if (!forceUseNewer) {
            try {
                androidId = Settings.System.getString(ctx.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Error e) {
                Log.i("xgame-log", e.toString());
            } catch (Exception e) {
                Log.i("xgame-log", e.toString());
            }

            // A null or empty ANDROID_ID falls through to the hashed description instead of being
            // returned.
            if (androidId != null && androidId.length() != 0) {
                return androidId;
            }
        }

        String serial = "";
        String supportedAbis = "";
        try {
            // Joins the ABIs with commas and no trailing separator. For example, {arm64-v8a,
            // armeabi-v7a} becomes arm64-v8a,armeabi-v7a, and a null array leaves an empty string.
            if (Build.SUPPORTED_ABIS != null) {
                String[] abiSet = Build.SUPPORTED_ABIS;
                for (int i = 0; i < abiSet.length; i++) {
                    supportedAbis = String.valueOf(supportedAbis) + (i == 0 ? abiSet[i] : "," + abiSet[i]);
                }
            }
        } catch (Error e3) {
            Log.i("xgame-log", e3.toString());
        } catch (Exception e2) {
            Log.i("xgame-log", e2.toString());
        }

        // Read again because the block above is skipped when forceUseNewer is true. The value
        // becomes the first line of the description, and it is empty if unavailable.
        try {
            androidId = Settings.System.getString(ctx.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Error e4) {
            Log.i("xgame-log", e4.toString());
        } catch (Exception e5) {
            Log.i("xgame-log", e5.toString());
        }

        try {
            serial = Build.SERIAL;
        } catch (Error e6) {
            Log.i("xgame-log", e6.toString());
        } catch (Exception e7) {
            Log.i("xgame-log", e7.toString());
        }

        String deviceString;
        StringBuffer sb = new StringBuffer();
        // The labels, their order and the newline separators are all part of the hashed input, so
        // changing any of them changes every generated id.
        sb.append(ID).append(androidId).append("\n");
        sb.append(BUILD_SERIAL).append(serial).append("\n");
        sb.append(BUILD_FINGERPRINT).append(Build.FINGERPRINT).append("\n");
        sb.append(BUILD_TIME).append(Build.TIME).append("\n");
        sb.append(BUILD_RADIO_VERSION).append(Build.getRadioVersion()).append("\n");
        sb.append(BUILD_HARDWARE).append(Build.HARDWARE).append("\n");
        sb.append(BUILD_SUPPORTED_ABIS).append(supportedAbis).append("\n");
        sb.append(BUILD_BOARD).append(Build.BOARD).append("\n");
        sb.append(BUILD_BRAND).append(Build.BRAND).append("\n");
        sb.append(BUILD_MANUFACTURER).append(Build.MANUFACTURER);
        deviceString = sb.toString();
        Log.d("xgame-log", "DeviceId string:\n" + deviceString);

        return EvtHelper.md5(deviceString);
    }

    /**
     * Shares the appExiting guard with realExitApp, so only the first of the two ever reaches
     * EvtHelper.
     */
    private void forceExitApp() {
        if (!this.appExiting) {
            Log.d("xgame-log", "EvtHandler.forceExitApp");
            this.appExiting = true;
            EvtHelper.forceExitApp();
        }
    }

    /**
     * Returns the telephony device id, or an empty string when the lookup fails or returns null. A
     * failure, for example a SecurityException when the phone permission is missing, is logged and
     * then ignored.
     */
    public static String getImei(Activity activity) {

        Context applicationContext = activity.getApplicationContext();
        String imei = "";
        try {
            TelephonyManager tm = (TelephonyManager) applicationContext.getSystemService("phone");
            imei = tm.getDeviceId();
        } catch (Exception e) {
            Log.e("xgame-log", e.toString());
        }
        if (imei == null) {
            return "";
        }
        return imei;
    }

    /**
     * Picks one device id and reports it through EvtHelper.nativeNotifyDeviceUUID. It tries the
     * IMEI first, then SharedPreferences, then the devid file, and finally generates a new id. ver
     * 0 tries the IMEI and lets generateDeviceId return the plain ANDROID_ID. ver 1 skips the IMEI
     * and forces the hashed form. Any other value tries the IMEI and also forces the hashed form.
     * Stored ids count only when their version is 2, so anything older is replaced.
     */
    private static void loadOrCreateUuid(int ver) {

        EvtActivity activity = EvtHelper.getActivity();
        String uuid = "";
        // The IMEI is tried only below Android 10 (Q) and only when ver is not 1. A non-empty IMEI
        // is reported at once and stored nowhere.
        if (ver != 1 && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            uuid = getImei(activity);
            if (uuid.length() != 0) {
                EvtHelper.nativeNotifyDeviceUUID(uuid);
                return;
            }
        }

        SharedPreferences spData = activity.getSharedPreferences("spData", Context.MODE_PRIVATE);
        uuid = spData.getString("UUID", "");
        int spVer = spData.getInt("UUIDVer", 0);
        // The file is read only when SharedPreferences lack a version-2 id. An id taken from the
        // file is reported but not copied back into SharedPreferences, so the next call reads the
        // file again.
        if (uuid.length() == 0 || spVer != 2) {
            String[] uuidInfos = readSavedDeviceId();
            if (uuidInfos != null) {
                // The first file line is parsed as the version, and the second line replaces the
                // missing or outdated id.
                spVer = Integer.valueOf(uuidInfos[0]).intValue();
                uuid = uuidInfos[1];
            }
        } else {
            // 如果SP中获取到有效的UUID数据，将其保存到文件
            saveDeviceId(2, uuid, true);
        }

        // For example, if SharedPreferences are empty and the file's first line is 1, spVer
        // becomes 1. A new id is then generated and written to both stores as version 2.
        if (uuid.length() == 0 || spVer != 2) {
            uuid = generateDeviceId(ver == 0 ? false : true);

            // First store in SharedPreferences
            spData.edit().putString("UUID", uuid).putInt("UUIDVer", 2).commit();
            // Then storage device (sdCard and so on)
            saveDeviceId(2, uuid, false);
        }

        EvtHelper.nativeNotifyDeviceUUID(uuid);
    }

    /** 从文件读取UUID信息并返回 */
    public static String[] readSavedDeviceId() {
        // Returns the first two lines of the devid file as {version, id}, with the version still
        // as text for the caller to parse. It returns null when the path is not a regular file,
        // when the file has fewer than two lines, or when reading throws.
        try {
            File f = new File("/sdcard/com.example.xgame/db/devid");
            if (!f.isFile()) {
                return null;
            }

            FileReader file = new FileReader(f);
            BufferedReader reader = new BufferedReader(file);
            String uuidVer = reader.readLine();
            String uuid = reader.readLine();
            reader.close();

            if (uuidVer != null && uuid != null) {
                return new String[]{uuidVer, uuid};
            }
        } catch (IOException e) {
            Log.i("xgame-log", "EvtHelper.readUUIDFromFile IOException : " + e.toString());
        } catch (Exception e2) {
            Log.i("xgame-log", "EvtHelper.readUUIDFromFile Exception : " + e2.toString());
        }

        return null;
    }

    /**
     * Calls EvtHelper.exitApp under the same appExiting guard as forceExitApp. In this class only
     * onPlatformSDKExit calls it.
     */
    private void realExitApp() {
        if (!this.appExiting) {
            Log.d("xgame-log", "EvtHandler.realExitApp");
            this.appExiting = true;
            EvtHelper.exitApp();
        }
    }

    /**
     * msg.obj must be a DialogMessage. The Ok listener is empty because a positive button
     * dismisses the alert by itself, so the dialog has no other effect.
     */
    private void showDialog(Message msg) {
        Activity activity = (Activity) this.activityRef.get();
        DialogMessage dialogMessage = (DialogMessage) msg.obj;

        new AlertDialog.Builder(activity).setTitle(dialogMessage.title).setMessage(dialogMessage.message).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).create().show();
    }

    /**
     * Keeps at most one InputBlocker in the static InputBlocker.current. An existing one is
     * dismissed and cleared before the new one, built from the FloatWindowParams in msg.obj, is
     * shown with the held activity as its Context.
     */
    private void showFloatWindow(Message msg) {
        if (InputBlocker.current != null) {
            InputBlocker.current.dismissWindow();
            InputBlocker.current = null;
        }
        FloatWindowParams params = (FloatWindowParams) msg.obj;
        InputBlocker.current = new InputBlocker((Context) this.activityRef.get(), params.gravity, params.hint,
                params.text, params.bkfile, params.x, params.y, params.width, params.height, params.key, params.options);
        InputBlocker.current.show();
    }

    /**
     * Clears the platform SDK and resets EvtHelper.gameStarted and headsetDetectionSupport, then
     * exits through realExitApp. A repeated call only logs its first line and returns.
     */
    public void onPlatformSDKExit() {

        Log.i("xgame-log", "EvtHandler.onPlatformSDKExit");
        if (this.sdkExited) {
            return;
        }

        Log.i("xgame-log", "EvtHandler.onPlatformSDKExit1");
        this.sdkExited = true;
        EvtHelper.clearPlatformSDK();
        EvtHelper.gameStarted = false;
        EvtHelper.headsetDetectionSupport = 0;

        this.realExitApp();
    }

    /**
     * Only the first call acts. With a platform SDK set, the request is handed to it, and nothing
     * here exits until onPlatformSDKExit or a force-exit message arrives. Without an SDK, it exits
     * at once.
     */
    public void requestExit() {
        if (this.exitRequested) {
            return;
        }
        this.exitRequested = true;
        if (EvtHelper.getPlatformSDK() != null) {
            EvtHelper.getPlatformSDK().requestExit();
        } else {
            onPlatformSDKExit();
        }
    }

    /**
     * Each case returns right after its action. Codes with no case, such as 4, 10 or 17 to 19,
     * fall to the empty default and are dropped. SDK cases call getPlatformSDK() and do nothing
     * when it returns null, except 102, which logs the lost argument.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                showDialog(msg);
                return;

            case 2:
                showFloatWindow(msg);
                return;

            case 3:
                requestExit();
                return;

            case 5:
                forceExitApp();
                return;

            case 6:
                Log.d("xgame-log", "handleMessage HANDLER_REQUEST_INIT_UNINIT_FMOD");
                EvtHelper.onFmodStateChanged(msg.arg1, msg.arg2);
                return;

            // A missing key reads as 0, or null for the title, and a null bundle gives the same
            // defaults. arg1 and arg2 pass through unchanged.
            case 7: {
                BaseBundle data = msg.getData();
                int flags;
                int necessaryMask;
                int showDlgMask;
                String title = null;
                if (data != null) {
                    necessaryMask = data.getInt("necessaryMask", 0);
                    showDlgMask = data.getInt("showDlgMask", 0);
                    title = data.getString("title", null);
                    flags = data.getInt("Flags");
                } else {
                    showDlgMask = 0;
                    necessaryMask = 0;
                    flags = 0;
                }
                EvtHelper.showActivityDialog(msg.arg1, msg.arg2, showDlgMask, necessaryMask, title, flags);
                return;
            }

            case 8:
                EvtHelper.getActivity().startNotchMonitor();
                return;

            case 9:
                // Closes the float window only if its id equals arg1, so a close request for an
                // earlier window leaves a newer one open.
                if (InputBlocker.current != null && InputBlocker.current.id == msg.arg1) {
                    InputBlocker.current.dismissWindow();
                    InputBlocker.current = null;
                }
                return;

            case 11:
                ((EvtActivity) this.activityRef.get()).showDebugConfirmDialog();
                return;

            case 12:
                // Any exception thrown while hiding the navigation bar is printed and ignored.
                try {
                    ((EvtActivity) this.activityRef.get()).hideNavigationBar();
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

            // processResume runs only if the activity reports that the resume has not been handled
            // yet. Any exception is printed and ignored.
            case 13:
                try {
                    if (!((EvtActivity) this.activityRef.get()).isResumeHandled()) {
                        ((EvtActivity) this.activityRef.get()).processResume();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;

            case 14:
                ((EvtActivity) this.activityRef.get()).showLowVersionDialog();
                return;

            case 15:
                this.onPlatformSDKExit();
                return;

            // Initializes the platform SDK with the activity and the bundle that EvtHelper saved.
            case 16:
                EvtHelper.initPlatformSDK(EvtHelper.getActivity(), EvtHelper.getSavedBundle());
                return;

            case 20:
                if (EvtHelper.getPlatformSDK() != null) {
                    EvtHelper.getPlatformSDK().onRestore();
                }
                return;

            case 21:
                if (EvtHelper.getPlatformSDK() != null) {
                    EvtHelper.getPlatformSDK().initialize();
                }
                return;

            case 22:
                if (EvtHelper.getPlatformSDK() != null) {
                    EvtHelper.getPlatformSDK().pay2((PlatformSDKPayParams) msg.obj);
                }
                return;

            case 23:
                if (EvtHelper.getPlatformSDK() != null) {
                    EvtHelper.getPlatformSDK().reportRole((PlatformSDKRoleReport) msg.obj);
                }
                return;

            case 24:
                if (EvtHelper.getPlatformSDK() != null) {
                    EvtHelper.getPlatformSDK().onSwitchUser();
                }
                return;

            case 25:
                // Only arg1 == 1 passes true, so 0, 2 or any other value passes false. The same
                // rule holds for cases 27, 46, 47 and 105.
                if (EvtHelper.getPlatformSDK() != null) {
                    EvtHelper.getPlatformSDK().setLoginSupport(msg.arg1 == 1);
                }
                return;

            case 26:
                if (EvtHelper.getPlatformSDK() != null) {
                    EvtHelper.getPlatformSDK().onStartGame();
                }
                return;

            case 27:
                if (EvtHelper.getPlatformSDK() != null) {
                    EvtHelper.getPlatformSDK().setPaySupport(msg.arg1 == 1);
                }
                return;

            case 28:
                if (EvtHelper.getPlatformSDK() != null) {
                    EvtHelper.getPlatformSDK().onGameStart();
                }
                return;

            case 29:
                if (EvtHelper.getPlatformSDK() != null) {
                    EvtHelper.getPlatformSDK().onRelease();
                }
                return;

            case 30:
                ((EvtActivity) this.activityRef.get()).restartApp();
                return;

            case 31:
                EvtHelper.startNetworkMonitor();
                return;

            // Codes 32 and 44 do the same thing: they save the Bitmap in msg.obj, passing arg1
            // along.
            case 32:
            case 44:
                EvtHelper.saveBitmap((Bitmap) msg.obj, msg.arg1);
                return;

            // arg1 is the ver that decides which id sources loadOrCreateUuid tries and whether the
            // generated id is hashed.
            case 33:
                loadOrCreateUuid(msg.arg1);
                return;

            // Unlike case 5, this skips forceExitApp and its appExiting guard, so it reaches
            // EvtHelper.forceExitApp even after an exit has started.
            case 34:
                EvtHelper.forceExitApp();
                return;

            case 35:
                EvtHelper.onUiThreadResumed();
                return;

            // Replaces the current clip with the String in msg.obj as plain text labelled data.
            case 36:
                ((ClipboardManager) ((Activity) this.activityRef.get())
                        .getSystemService("clipboard"))
                    .setPrimaryClip(ClipData.newPlainText("data", (String) msg.obj));
                return;

            // Reads only the first clip item. msg.obj must be a ConfigHolder, which receives the
            // text in message and 1 in status.
            case 37: {
                ConfigHolder result = (ConfigHolder) msg.obj;
                ClipData primaryClip = ((ClipboardManager) ((Activity) this.activityRef.get())
                        .getSystemService("clipboard")).getPrimaryClip();
                if (primaryClip != null && primaryClip.getItemCount() > 0) {
                    // Non-text clips (images, URIs) carry no text
                    CharSequence text = primaryClip.getItemAt(0).getText();
                    if (text != null) {
                        result.message = text.toString();
                    }
                }
                // The status is set even when the clipboard is empty or holds no text. In that
                // case result.message keeps its previous value.
                result.status = 1;
                return;
            }

            // For example, arg2 = 64 gives 64 * 0.0078125 = 0.5, and 128 gives 1.0. The String in
            // msg.obj and arg1 pass through unchanged.
            case 38:
                // arg2 carries the progress in 1/128 steps
                EvtHelper.showProgressDialog((String) msg.obj, msg.arg1,
                        msg.arg2 * 0.0078125f);
                return;

            case 39:
                EvtHelper.openUrl((String) msg.obj);
                return;

            case 40:
                EvtHelper.initAndroidPaths();
                return;

            case 41:
                EvtHelper.unsupportedStub();
                return;

            case 42:
                EvtHelper.scanMediaFile((String) msg.obj);
                return;

            case 43:
                EvtHelper.showTimedDialog((String) msg.obj, msg.arg1);
                return;

            case 45:
                EvtHelper.showCustomDialog(msg.obj, msg.arg1);
                return;

            case 46:
                EvtHelper.showShortToast((String) msg.obj, msg.arg1 == 1);
                return;

            // The title comes from the bundle's title key and is null when that key is absent.
            case 47: {
                BaseBundle data = msg.getData();
                EvtHelper.showAlertDialog((String) msg.obj,
                        data != null ? data.getString("title") : null,
                        msg.arg1 == 1);
                return;
            }

            case 48:
                ((EvtActivity) this.activityRef.get()).setSensorDelay(msg.arg1);
                return;

            case 49:
                ((EvtActivity) this.activityRef.get()).resetSensorDelay();
                return;

            case 50:
                ((EvtActivity) this.activityRef.get()).requestImagePick();
                return;

            case 51:
                if (EvtHelper.getPlatformSDK() != null) {
                    EvtHelper.getPlatformSDK().setChannel((String) msg.obj);
                }
                return;

            // Sets the flag that onPlatformSDKExit clears again.
            case 52:
                EvtHelper.gameStarted = true;
                return;

            case 53:
                EvtHelper.setCutoutMode(msg.arg1);
                return;

            // msg.obj must be a String array with at least three entries, which are passed in
            // order. Any non-zero arg1 passes true.
            case 54: {
                String[] params = (String[]) msg.obj;
                EvtAudioToText.init(params[0], params[1], params[2], msg.arg1 != 0);
                return;
            }

            // When recognizeFile returns false, the request id in arg1 is reported through
            // notifyFailed.
            case 55:
                if (!EvtAudioToText.getInstance().recognizeFile(msg.arg1, (String) msg.obj)) {
                    EvtAudioToText.notifyFailed(msg.arg1);
                }
                return;

            // For example, arg2 = 0x00031F40 splits into 3 (arg2 >> 16) and 8000 (arg2 & 0xffff).
            // The signed shift keeps the sign, so a set top bit gives a negative first value. arg1
            // is the request id, which is also passed to notifyFailed when startRecord returns
            // false.
            case 56: {
                EvtAudioToText audioToText = EvtAudioToText.getInstance();
                int arg1 = msg.arg1;
                int arg2 = msg.arg2;
                // arg2 packs two 16-bit values: high half and low half
                if (!audioToText.startRecord(arg1, arg2 >> 16, arg2 & 0xffff)) {
                    EvtAudioToText.notifyFailed(msg.arg1);
                }
                return;
            }

            case 57:
                EvtAudioToText.getInstance().stopRecord(msg.arg1);
                return;

            case 58:
                EvtAudioToText.getInstance().cancel(msg.arg1);
                return;

            // arg1 == 0 shows the exit dialog. Whatever arg1 is, EvtHelper.initialized is reset to
            // false afterwards.
            case 59:
                Log.i("xgame-log", "--->HANDLER_SYSTEM_RETURN_KEY_CALLBACK_RESULT arg1 = " + msg.arg1);
                if (msg.arg1 == 0) {
                    EvtHelper.getActivity().showExitDialog();
                }
                EvtHelper.initialized = false;
                return;

            // msg.obj must be an EvtHelper.SaveAlbumData. Its bitmap, relative path and display
            // name go to saveBitmapToAlbum together with arg1.
            case 60: {
                EvtHelper.SaveAlbumData params = (EvtHelper.SaveAlbumData) msg.obj;
                EvtHelper.saveBitmapToAlbum(params.bitmap, params.relativePath, params.displayName, msg.arg1);
                return;
            }

            case 61:
                ((EvtActivity) this.activityRef.get()).showMismatchDialog();
                return;

            // A non-zero arg1 registers the thermal listener, and zero removes it.
            case 62:
                if (msg.arg1 != 0) {
                    ((EvtActivity) this.activityRef.get()).registerThermalListener();
                    return;
                }
                ((EvtActivity) this.activityRef.get()).removeThermalListener();
                return;

            case 100:
                if (EvtHelper.getPlatformSDK() != null) {
                    EvtHelper.getPlatformSDK().onLogout();
                }
                return;

            case 101:
                if (EvtHelper.getPlatformSDK() != null) {
                    EvtHelper.getPlatformSDK().onSwitchLogin();
                }
                return;

            // Unlike the other SDK cases, a missing SDK here is logged along with the lost arg1.
            case 102:
                if (EvtHelper
                    .getPlatformSDK() !=
                    null) {
                    EvtHelper.getPlatformSDK().submitGameAction(msg.arg1);
                } else {
                    Log.e("xgame-log", "EvtHandler.HANDLER_PSDK_SubmitGameEvent failed!!! arg=" + msg.arg1);
                }
                return;

            case 103:
                if (EvtHelper.getPlatformSDK() != null) {
                    EvtHelper.getPlatformSDK().reportStartup();
                }
                return;

            case 104:
                if (EvtHelper.getPlatformSDK() != null) {
                    EvtHelper.getPlatformSDK().onExit();
                }
                return;

            case 105:
                if (EvtHelper.getPlatformSDK() != null) {
                    EvtHelper.getPlatformSDK().setAgeRestriction(msg.arg1 == 1);
                }
                return;

            case 106:
                if (EvtHelper.getPlatformSDK() != null) {
                    EvtHelper.getPlatformSDK().shareItem((PlatformSDKItemShare) msg.obj);
                }
                return;

            // msg.obj must be an Object array. Only JSONException is caught, so the method name
            // and JSON text must be Strings.
            case 107:
                if (EvtHelper
                    .getPlatformSDK() !=
                    null) {
                    Object[] eventArgs = (Object[]) msg.obj;
                    try {
                        // eventArgs[0] is the method name and eventArgs[1] a JSON string. Malformed JSON
                        // is logged and the call is skipped.
                        JSONObject json = new JSONObject((String) eventArgs[1]);
                        EvtHelper.getPlatformSDK().onEvent((String) eventArgs[0], json);
                    } catch (JSONException e2) {
                        Log.e("xgame-log", e2.toString());
                    }
                }
                return;

            case 108:
                if (EvtHelper.getPlatformSDK() != null) {
                    EvtHelper.getPlatformSDK().showCustomerService();
                }
                return;

            default:
        }
    }

}
