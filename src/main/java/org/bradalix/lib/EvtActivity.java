/*
 * Hosts the game as an Android activity built on GameActivity. It passes lifecycle, configuration,
 * focus, permission and activity-result callbacks to the platform SDK object from EvtHelper when
 * one exists, and records some stages in stateFlags when none does. Native code is fed through
 * EvtHelper with several inputs: battery changes from a static receiver, orientation angles fused
 * from the accelerometer and magnetometer, thermal status, safe-area insets polled every 650 ms,
 * back-key handling and image picker results. onPause stops sensors, polling, the battery receiver
 * and the thermal listener and sets resumePending; onResume registers them again and processResume
 * clears that flag. Public methods open the picker, show exit and version dialogs, change the
 * sensor rate, set the display cutout mode and restart the process.
 */
package org.bradalix.lib;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.hnrc.jsxw.banma.R;
import com.ralravel.androidgamesdk.GameActivity;

public class EvtActivity extends GameActivity
{
    /**
     * Self-rescheduling loop: each run refreshes the insets and posts this same instance again 650
     * ms later on uiHandler. Setting cancelled ends the loop at the next run, where the queued
     * post just returns. cancelled is never reset, so restarting the loop always means creating a
     * new instance.
     */
    private class SafeAreaTask implements Runnable
    {
        public boolean cancelled = false;

        public void run()
        {
            if (cancelled)
                return;
            EvtHelper.updateSafeAreaInsets();
            uiHandler.postDelayed(this, 650);
        }
    }

    /**
     * Registered with PowerManager only on API 29 (Q) and later, where thermal status listeners
     * exist. The raw status code is passed to native unchanged.
     */
    private class ThermalStatusListener implements PowerManager.OnThermalStatusChangedListener
    {
        public void onThermalStatusChanged(int status)
        {
            EvtHelper.nativeOnThermalStatusChanged(status);
        }
    }

    static
    {
        // Loaded when the class initializes, so the library is in place before any instance
        // reaches onCreate.
        System.loadLibrary("xgame");
        // Index i here matches bit 1 << i in the permission masks read by
        // getGrantedPermissionMask. permissionNameResIds holds display names at the same indices,
        // with indices 1 and 2 sharing the storage name.
        permissionNames = new String[]{"android.permission.READ_PHONE_STATE", "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO",
                "android.permission.CAMERA", "android.permission.SEND_SMS", "android.permission.POST_NOTIFICATIONS"};
        permissionNameResIds = new int[]{R.string.PermissionName_IMEI, R.string.PermissionName_Storage,
                R.string.PermissionName_Storage, R.string.PermissionName_Audio, R.string.PermissionName_CAMERA,
                R.string.PermissionName_SMS, R.string.PermissionName_Notice};
        // Forwards battery level and plug state to native code only when either of them changes
        batteryReceiver = new BroadcastReceiver() {
            // These fields live in the one static receiver, so they persist across activity
            // instances. lastPlugged starts at -1, which differs from the 0 default read below and
            // from the plug states the platform reports, so the first broadcast after startup is
            // forwarded.
            private float lastLevel = 0.0F;
            private int lastPlugged = -1;

            @Override
            public void onReceive(Context context, Intent intent)
            {
                if ("android.intent.action.BATTERY_CHANGED".equals(intent.getAction()))
                {
                    // Level becomes a fraction: level 57 with scale 100 gives 0.57. Missing extras
                    // read as 0/100, giving 0.0, which equals the initial lastLevel.
                    float level = (float) intent.getIntExtra("level", 0) / intent.getIntExtra("scale", 100);
                    int plugged = intent.getIntExtra("plugged", 0);
                    if (level != lastLevel || plugged != lastPlugged)
                    {
                        lastLevel = level;
                        lastPlugged = plugged;
                        EvtHelper.nativeBatteryPowerChanged2(level, plugged);
                    }
                }
            }
        };
        // Starts at -1; within this class it is only read, for the log line posted 500 ms after
        // onCreate.
        audioDeviceType = -1;
    }

    /**
     * Bit flags used while no platform SDK is present. Bit 1 is set in onStart. Bit 2 is set in
     * onResume (also when the SDK has no activity) and cleared in onPause.
     */
    public int stateFlags;
    private SafeAreaTask safeAreaTask;
    public EvtHandler uiHandler;
    /**
     * True from onPause until the processResume that follows it. It is false on the very first
     * resume, so processResume does nothing then.
     */
    private boolean resumePending;
    /**
     * Once true, every onResume starts a new safe-area loop; nothing in this class sets it back to
     * false.
     */
    private boolean safeAreaPolling;
    private boolean receiverRegistered;
    private boolean windowReadyNotified;
    private Sensor accelerometer;
    private Sensor magnetometer;
    private float[] accelValues;
    private float[] magnetValues;
    private float[] rotationMatrix;
    private float[] orientationAngles;
    /**
     * 0 keeps sensors off across resumes. 1 selects SENSOR_DELAY_GAME, and any other nonzero value
     * selects SENSOR_DELAY_NORMAL.
     */
    private int sensorDelay;
    private int sensorFlag;
    private long resumeTime;
    /**
     * 0 means never requested, 1 means requested but waiting for a resume to register, and 2 means
     * registered with PowerManager.
     */
    private int thermalListenerState;
    private SensorEventListener sensorListener;

    public EvtActivity()
    {
        stateFlags = 0;
        uiHandler = null;
        resumePending = false;
        safeAreaPolling = false;
        receiverRegistered = false;
        windowReadyNotified = false;
        accelerometer = null;
        magnetometer = null;
        accelValues = null;
        magnetValues = null;
        rotationMatrix = null;
        orientationAngles = null;
        sensorDelay = 0;
        sensorFlag = 0;
        resumeTime = 0L;
        thermalListenerState = 0;
        // Each event caches its three values by sensor type, and events of other types return
        // before fusion. Once both arrays exist, every further event rebuilds the rotation matrix.
        // It then sends azimuth, pitch and roll, in radians as SensorManager.getOrientation gives
        // them, to native.
        sensorListener = new SensorEventListener() {
            public void onAccuracyChanged(Sensor sensor, int accuracy)
            {
            }

            public void onSensorChanged(SensorEvent event)
            {
                if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
                {
                    if (accelValues == null)
                        accelValues = new float[3];
                    accelValues[0] = event.values[0];
                    accelValues[1] = event.values[1];
                    accelValues[2] = event.values[2];
                }
                else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)
                {
                    if (magnetValues == null)
                        magnetValues = new float[3];
                    magnetValues[0] = event.values[0];
                    magnetValues[1] = event.values[1];
                    magnetValues[2] = event.values[2];
                }
                else
                {
                    return;
                }
                if (magnetValues != null && accelValues != null)
                {
                    if (rotationMatrix == null)
                        rotationMatrix = new float[9];
                    if (orientationAngles == null)
                        orientationAngles = new float[3];
                    // Passing null skips the inclination matrix, which getOrientation does not
                    // need.
                    SensorManager.getRotationMatrix(rotationMatrix, null, accelValues, magnetValues);
                    SensorManager.getOrientation(rotationMatrix, orientationAngles);
                    EvtHelper.nativeSetOrientationSensorValues(orientationAngles[0], orientationAngles[1], orientationAngles[2]);
                }
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Log.i("xgame-log", "--->UIThreadId = " + Thread.currentThread().getId());
        // The window is laid out edge to edge and kept awake. Immersive mode is applied first, and
        // updateDisplayCutoutMode then writes its own cutout choice back to the window with
        // setAttributes.
        WindowCompat.setDecorFitsSystemWindows(this.getWindow(), false);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        applyImmersiveMode();
        updateDisplayCutoutMode();

        Log.i("xgame-log", "Build.FINGERPRINT:" + Build.FINGERPRINT);
        Log.i("xgame-log", "Build.MODEL:" + Build.MODEL);
        Log.i("xgame-log", "Build.MANUFACTURER:" + Build.MANUFACTURER);
        Log.i("xgame-log", "Build.BRAND:" + Build.BRAND);
        Log.i("xgame-log", "Build.PRODUCT:" + Build.PRODUCT);
        Log.i("xgame-log", "Build.DEVICE:" + Build.DEVICE);
        Log.i("xgame-log", "Build.FINGERPRINT:" + Build.FINGERPRINT);
        Log.i("xgame-log", "Build.BOOTLOADER:" + Build.BOOTLOADER);
        Log.i("xgame-log", "Build.ID:" + Build.ID);
        Log.i("xgame-log", "Build.VERSION.INCREMENTAL:" + Build.VERSION.INCREMENTAL);

        // EvtHelper.init gets the activity before super.onCreate; the crash handler and uiHandler
        // are set only after it. uiHandler stays null until this point, so nothing may post to it
        // earlier.
        EvtHelper.init(this, savedInstanceState);
        super.onCreate(savedInstanceState);
        CrashHandler.getInstance().init(getApplicationContext());
        uiHandler = new EvtHandler(this);
        this.getWindow().setFormat(PixelFormat.RGBX_8888);
        // Only the requested bits are checked, and the result replaces EvtHelper.permissionMask.
        // When nothing is requested, that mask is left as it was.
        int requestedMask = EvtHelper.capiGetReqPermissionMask();
        if (requestedMask != 0)
        {
            EvtHelper.permissionMask = getGrantedPermissionMask(requestedMask);
        }

        EvtHelper.preInitPlatformSDK(this, savedInstanceState);
        // The UI-ready notice runs on uiHandler 500 ms after onCreate.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run()
            {
                EvtHelper.onActivityUIInited();
                Log.i("xgame-log", "--->当前音频输出设备类型：" + audioDeviceType);
            }
        }, 500);
    }

    @Override
    protected void onDestroy()
    {
        // The safe-area loop is cancelled before uiHandler is nulled, so a post still queued
        // returns at its cancelled check and never reaches the null handler.
        if (safeAreaTask != null)
        {
            safeAreaTask.cancelled = true;
            safeAreaTask = null;
        }
        stopSensors();
        unregisterBatteryReceiver();
        EvtHelper.releaseResources();
        uiHandler = null;
        EvtAudioToText.release();
        super.onDestroy();

        // The platform SDK hears of destruction only after super.onDestroy has returned.
        if (EvtHelper.getPlatformSDK() != null)
        {
            EvtHelper.getPlatformSDK().onDestroy();
        }
    }

    @Override
    protected void onPause()
    {
        stopSensors();
        EvtHelper.activated = false;
        // The listener object is kept and the state drops to 1, so the next onResume adds the same
        // listener back.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && thermalListenerState == 2)
        {
            thermalListenerState = 1;
            PowerManager pm = (PowerManager) this.getSystemService("power");
            if (pm != null)
            {
                Log.i("xgame-log", "--->removeThermalStatusListener");
                pm.removeThermalStatusListener(thermalListener);
            }
        }
        if (safeAreaTask != null)
        {
            safeAreaTask.cancelled = true;
            safeAreaTask = null;
        }
        resetDisplayState();
        unregisterBatteryReceiver();
        super.onPause();
        if (EvtHelper.networkMonitor != null)
        {
            EvtHelper.networkMonitor.stopListening();
        }
        // Makes the next onResume run processResume, which restarts network listening and sets
        // EvtHelper.activated.
        resumePending = true;
        if (EvtHelper.getPlatformSDK() != null)
        {
            EvtHelper.getPlatformSDK().onPause();
        }
        else
        {
            // Without an SDK, bit 2 marks only the resumed span, so it is cleared on every pause.
            stateFlags &= ~2;
        }
        Log.i("xgame-log", "--->EvtActivity.onPause");
    }

    @Override
    protected void onResume()
    {
        Log.i("xgame-log", "--->EvtActivity.onResume");
        // Because BATTERY_CHANGED is a sticky broadcast, registering delivers the current battery
        // state right away, and native gets it again after each resume if it has changed.
        registerBatteryReceiver();
        prepareResume();

        // Restarts the loop that onPause cancelled. A fresh task is needed because the old one
        // stays cancelled.
        if (safeAreaPolling)
        {
            safeAreaTask = new SafeAreaTask();
            uiHandler.postDelayed(safeAreaTask, 650);
        }

        super.onResume();
        // Runs after super.onResume. It returns false on a resume that no pause preceded.
        processResume();

        if (EvtHelper.getPlatformSDK() == null || EvtHelper.getPlatformSDK().getActivity() == null)
        {
            stateFlags |= 2;
        }
        else
        {
            EvtHelper.getPlatformSDK().onResume();
        }
        // Sensors come back only if setSensorDelay chose a nonzero delay; resetSensorDelay's 0
        // keeps them off.
        if (sensorDelay != 0)
        {
            registerSensors();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && thermalListenerState == 1)
        {
            PowerManager pm = (PowerManager) this.getSystemService("power");
            if (pm != null)
            {
                thermalListenerState = 2;
                Log.i("xgame-log", "--->addThermalStatusListener");
                // removeThermalListener in onStop nulls the listener, so a new one is made here;
                // after a plain pause, the old one is added back.
                if (thermalListener == null)
                {
                    thermalListener = new ThermalStatusListener();
                }
                pm.addThermalStatusListener(thermalListener);
            }
        }
        EvtHelper.onUiThreadResumed();

        // resumeTime and the zeroed counter drive the two-second back-press grace in
        // onBackPressed.
        resumeTime = System.currentTimeMillis();
        backPressCount = 0;
    }

    @Override
    protected void onStop()
    {
        removeThermalListener();
        super.onStop();

        if (EvtHelper.getPlatformSDK() != null)
        {
            EvtHelper.getPlatformSDK().onStop();
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // Without an SDK, bit 1 records that the activity has started.
        if (EvtHelper.getPlatformSDK() == null)
        {
            stateFlags |= 1;
        }
        else
        {
            EvtHelper.getPlatformSDK().onStart();
        }
    }

    @Override
    public void onBackPressed()
    {
        // A set sdkStarted absorbs exactly one back press and is then cleared, so the next press
        // is handled normally.
        if (EvtHelper.sdkStarted)
        {
            EvtHelper.sdkStarted = false;
            return;
        }
        // Back presses do nothing at all while a dialog tracked by EvtHelper or a WebViewDialog2
        // is showing.
        if (EvtHelper.currentDialog == null && WebViewDialog2.instance == null)
        {
            // With a notch check pending, the first press within 2000 ms of resume is ignored.
            // Example: resume at t and press at t+500, so backPressCount becomes 1 and the method
            // returns. A second press at t+900 makes it 2, and handling falls through. The
            // increment only happens when the two earlier conditions hold.
            if (EvtHelper.notchCheckPending && System.currentTimeMillis() - resumeTime < 2000 && ++backPressCount < 2)
            {
                return;
            }
            // With the system return key enabled, native gets message 8 once. While
            // EvtHelper.initialized stays true, later presses post nothing.
            if (EvtHelper.systemReturnKeyEnabled)
            {
                if (!EvtHelper.initialized)
                {
                    Log.i("xgame-log", "--->PostMessage_SystemReturnKeyCallback");
                    EvtHelper.initialized = true;
                    EvtHelper.nativeBeginPostMsg();
                    EvtHelper.nativePostMsgInt(8);
                    EvtHelper.nativeEndPostMsg();
                }
            }
            else
            {
                // The grace counter restarts before the exit dialog appears.
                backPressCount = 0;
                showExitDialog();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        Log.d("xgame-log", "---> onConfigurationChanged " + newConfig.toString());
        super.onConfigurationChanged(newConfig);

        if (EvtHelper.getPlatformSDK() != null)
        {
            EvtHelper.getPlatformSDK().onConfigurationChanged(newConfig);
        }
        // 0 is Configuration's undefined value for both dimensions, so no size has arrived and the
        // screen-size and safe-area steps are skipped. The SDK has been told either way.
        if (newConfig.screenWidthDp == 0 && newConfig.screenHeightDp == 0)
        {
            return;
        }
        EvtHelper.markScreenSizeChanged();
        // Checking safeAreaPolling keeps a second polling loop from starting while one is already
        // running.
        if (!safeAreaPolling && EvtHelper.needsSafeArea())
        {
            Log.d("xgame-log", "onConfigurationChanged start update updateSafeAreaInsets");
            safeAreaPolling = true;
            safeAreaTask = new SafeAreaTask();
            uiHandler.postDelayed(safeAreaTask, 650);
        }
    }

    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // windowReadyNotified limits onWindowReady to one call per activity instance, even if the
        // window attaches again.
        if (!windowReadyNotified)
        {
            windowReadyNotified = true;
            onWindowReady();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);

        if (EvtHelper.getPlatformSDK() != null)
        {
            EvtHelper.getPlatformSDK().onWindowFocusChanged(hasFocus);
        }
        // Regaining focus, for example after a dialog closes, applies immersive mode again.
        if (hasFocus)
        {
            applyImmersiveMode();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Request code 1801 belongs to the image picker. The picker opens whatever the grant
        // results are, and the SDK never sees this code.
        if (requestCode == 1801)
        {
            openImagePicker();
            return;
        }

        if (EvtHelper.getPlatformSDK() != null)
        {
            EvtHelper.getPlatformSDK().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();

        if (EvtHelper.getPlatformSDK() != null)
        {
            EvtHelper.getPlatformSDK().onRestart();
        }
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        if (EvtHelper.getPlatformSDK() != null)
        {
            EvtHelper.getPlatformSDK().onNewIntent(intent);
        }
    }

    @Override
    protected void attachBaseContext(Context base)
    {
        super.attachBaseContext(base);
        // The SDK gets the activity here, before onCreate and earlier than any other hook in this
        // class.
        EvtHelper.earlyInitPlatformSDK(this);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // While no InputBlocker window is up, both down and up back-key events are consumed.
        // Only the up event acts, and armKeySkip makes exactly one release be ignored.
        if (InputBlocker.current == null && event.getKeyCode() == KeyEvent.KEYCODE_BACK)
        {
            if (event.getAction() == KeyEvent.ACTION_UP)
            {
                if (keyBackSkipCount <= 0)
                {
                    onBackPressed();
                }
                else
                {
                    keyBackSkipCount--;
                }
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    public void onStatusUpdate(int requestId, int permissionMask, int allowedMask, int necessaryMask, String tips, int tipsType)
    {
    }

    @Override
    public ClassLoader getClassLoader()
    {
        // The SDK may substitute its own loader; a null from wrapClassLoader falls back to the
        // default one.
        ClassLoader cl = super.getClassLoader();
        if (EvtHelper.getPlatformSDK() != null)
        {
            ClassLoader custom = EvtHelper.getPlatformSDK().wrapClassLoader(cl);
            if (custom != null)
            {
                return custom;
            }
        }
        return cl;
    }

    @Override
    public Resources getResources()
    {
        if (EvtHelper.getPlatformSDK() != null)
        {
            // The same fallback rule as getClassLoader: a null from wrapResources keeps the
            // activity's own resources.
            Resources res = EvtHelper.getPlatformSDK().wrapResources(super.getResources());
            if (res != null)
            {
                return res;
            }
        }
        return super.getResources();
    }

    @Override
    public void startActivity(Intent intent)
    {
        // The SDK is notified first, but super always starts the intent, with or without an SDK.
        if (EvtHelper.getPlatformSDK() != null)
        {
            EvtHelper.getPlatformSDK().startActivity(intent);
        }
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode)
    {
        if (EvtHelper.getPlatformSDK() != null)
        {
            EvtHelper.getPlatformSDK().startActivityForResult(intent, requestCode);
        }
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only 1800, openImagePicker's request code, is handled here. Every other code goes to the
        // SDK and then to super.
        if (requestCode != 1800)
        {
            if (EvtHelper.getPlatformSDK() != null)
            {
                EvtHelper.getPlatformSDK().onActivityResult(requestCode, resultCode, data);
            }
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        // path stays null when the user cancels or when resolving throws, for example with no data
        // or a non-numeric download id. Native still gets message 7 followed by that null path.
        String path = null;
        if (resultCode == RESULT_OK)
        {
            try
            {
                path = getPathFromIntent(data);
            }
            catch (Exception e)
            {
                Log.e("xgame-log", e.toString());
            }
        }
        EvtHelper.nativeBeginPostMsg();
        EvtHelper.nativePostMsgInt(7);
        EvtHelper.nativePostMsgString(path);
        EvtHelper.nativeEndPostMsg();
    }

    /**
     * Hook called once from onAttachedToWindow. It is empty here and can be overridden by
     * subclasses.
     */
    protected void onWindowReady()
    {
    }

    /**
     * Hides the status and navigation bars and the cutout area. With the swipe behavior, a swipe
     * shows the bars only transiently.
     */
    private void applyImmersiveMode()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
        {
            android.view.WindowManager.LayoutParams params = this.getWindow().getAttributes();
            DisplayCutoutHelper.setDisplayCutoutMode(params, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS);
        }
        android.view.View decorView = this.getWindow().getDecorView();
        WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(this.getWindow(), decorView);
        controller.hide(WindowInsetsCompat.Type.systemBars());
        controller.hide(WindowInsetsCompat.Type.displayCutout());
        controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
    }

    private void prepareResume()
    {
    }

    /**
     * Returns true only when it consumes a resume left pending by onPause. It then restarts
     * network listening and sets EvtHelper.activated; a second call before the next pause returns
     * false.
     */
    public boolean processResume()
    {
        if (!resumePending)
        {
            return false;
        }
        Log.i("xgame-log", "--->EvtActivity.processResume");
        resumePending = false;
        if (EvtHelper.networkMonitor != null)
        {
            EvtHelper.networkMonitor.startListening();
        }
        EvtHelper.activated = true;
        return true;
    }

    public boolean isResumeHandled()
    {
        return !resumePending;
    }

    private void resetDisplayState()
    {
    }

    /**
     * Bit i maps to permissionNames[i]. Example: requestedMask 5 (binary 101) checks indices 0 and
     * 2. If only index 2 is granted, the result is 4. Bits above the last index are ignored.
     */
    protected int getGrantedPermissionMask(int requestedMask)
    {
        int grantedMask = 0;
        for (int i = 0; i < permissionNames.length; i++)
        {
            int flag = 1 << i;
            if ((requestedMask & flag) != 0)
            {
                try
                {
                    if (ContextCompat.checkSelfPermission(this, permissionNames[i]) == PackageManager.PERMISSION_GRANTED)
                    {
                        grantedMask |= flag;
                    }
                }
                catch (Exception e)
                {
                    // Any failing check discards the bits already found and returns 0 for the
                    // whole mask.
                    Log.e("xgame-log", e.toString());
                    return 0;
                }
            }
        }
        return grantedMask;
    }

    private void openImagePicker()
    {
        try
        {
            // The picker is started with request code 1800, which onActivityResult matches. If it
            // cannot start, message 7 with an empty string is posted, so native still gets a
            // reply.
            Intent intent = new Intent("android.intent.action.PICK", android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            // setDataAndType sets both at once, since setType alone would clear the URI given to
            // the constructor.
            intent.setDataAndType(intent.getData(), "image/*");
            startActivityForResult(intent, 1800);
        }
        catch (Exception | Error e)
        {
            EvtHelper.nativeBeginPostMsg();
            EvtHelper.nativePostMsgInt(7);
            EvtHelper.nativePostMsgString("");
            EvtHelper.nativeEndPostMsg();
        }
    }

    public int getRotationFlag()
    {
        // Returns 8 only when the display is rotated 270 degrees, and 0 for every other rotation.
        if (getWindowManager().getDefaultDisplay().getRotation() != Surface.ROTATION_270)
        {
            return 0;
        }
        return 8;
    }

    /**
     * Both sensors must exist. If either is missing, both fields are cleared and nothing
     * registers, which leaves stopSensors nothing to undo. Both sensors share sensorListener and
     * the same rate.
     */
    private void registerSensors()
    {
        SensorManager sm = (SensorManager) this.getSystemService("sensor");
        if (sm == null)
        {
            return;
        }
        accelerometer = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = sm.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        if (accelerometer == null || magnetometer == null)
        {
            accelerometer = null;
            magnetometer = null;
        }
        else
        {
            sm.registerListener(sensorListener, accelerometer, sensorDelay == 1 ? SensorManager.SENSOR_DELAY_GAME : SensorManager.SENSOR_DELAY_NORMAL);
            sm.registerListener(sensorListener, magnetometer, sensorDelay == 1 ? SensorManager.SENSOR_DELAY_GAME : SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    /**
     * Each sensor is unregistered separately and its field nulled, so repeated calls do nothing.
     */
    public void stopSensors()
    {
        if (magnetometer != null || accelerometer != null)
        {
            SensorManager sm = (SensorManager) this.getSystemService("sensor");
            if (sm == null)
            {
                return;
            }
            if (magnetometer != null)
            {
                sm.unregisterListener(sensorListener, magnetometer);
                magnetometer = null;
            }
            if (accelerometer != null)
            {
                sm.unregisterListener(sensorListener, accelerometer);
                accelerometer = null;
            }
        }
    }

    /**
     * Picks one of four URI forms; document URIs from any other authority, and other schemes,
     * return null. Exceptions thrown here reach the catch in onActivityResult.
     */
    private String getPathFromIntent(Intent data)
    {
        String path = null;
        Uri uri = data.getData();
        if (DocumentsContract.isDocumentUri(this, uri))
        {
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.providers.media.documents".equals(uri.getAuthority()))
            {
                // Media document ids take the form type:number, so "image:42" becomes the
                // selection "_id=42" on external images.
                String id = docId.split(":")[1];
                String selection = "_id=" + id;
                path = queryDataPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
            }
            else if ("com.android.providers.downloads.documents".equals(uri.getAuthority()))
            {
                Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId).longValue());
                path = queryDataPath(contentUri, null);
            }
        }
        else if ("content".equalsIgnoreCase(uri.getScheme()))
        {
            path = queryDataPath(uri, null);
        }
        else if ("file".equalsIgnoreCase(uri.getScheme()))
        {
            path = uri.getPath();
        }
        return path;
    }

    /**
     * Reads the _data column of the first row only, and returns null for an empty result or a null
     * cursor. The finally block closes the cursor whether the read succeeds or throws.
     */
    private String queryDataPath(Uri uri, String selection)
    {
        String path = null;
        Cursor cursor = getContentResolver().query(uri, null, selection, null, null);
        if (cursor != null)
        {
            try
            {
                if (cursor.moveToFirst())
                {
                    path = cursor.getString(cursor.getColumnIndex("_data"));
                }
            }
            finally
            {
                cursor.close();
            }
        }
        return path;
    }

    public void showMismatchDialog()
    {
        // Cannot be cancelled, so OK is the only way out, and OK ends the app through
        // EvtHelper.forceExitApp.
        AlertDialog dlg = new AlertDialog.Builder(this)
                .setTitle(R.string.TipsText)
                .setMessage("主程序太老，与包体不匹配！")
                .setCancelable(false)
                .setPositiveButton(R.string.OkText, new android.content.DialogInterface.OnClickListener() {
                    public void onClick(android.content.DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        EvtHelper.forceExitApp();
                    }
                })
                .create();
        dlg.show();
    }

    public void showLowVersionDialog()
    {
        // Same shape as showMismatchDialog, with the message taken from resources.
        AlertDialog dlg = new AlertDialog.Builder(this)
                .setTitle(R.string.TipsText)
                .setMessage(R.string.LowVersionTips)
                .setCancelable(false)
                .setPositiveButton(R.string.OkText, new android.content.DialogInterface.OnClickListener() {
                    public void onClick(android.content.DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        EvtHelper.forceExitApp();
                    }
                })
                .create();
        dlg.show();
    }

    public void showExitDialog()
    {
        // When the SDK's requestExit returns true, the SDK has taken over the exit and no dialog
        // is shown.
        if (EvtHelper.getPlatformSDK() != null && EvtHelper.getPlatformSDK().requestExit())
        {
            return;
        }
        // The positive button, labeled Cancel, only dismisses. The negative one, labeled Exit,
        // hands the exit to uiHandler.requestExit.
        AlertDialog dlg = new AlertDialog.Builder(this).setTitle(R.string.TipsText).setMessage(R.string.ExitTips).setCancelable(false).setPositiveButton(R.string.CancelText, new android.content.DialogInterface.OnClickListener() {
            public void onClick(android.content.DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        }).setNegativeButton(R.string.ExitText, new android.content.DialogInterface.OnClickListener() {
            public void onClick(android.content.DialogInterface dialog, int which)
            {
                uiHandler.requestExit();
            }
        }).create();
        dlg.show();
    }

    public void showDebugConfirmDialog()
    {
        // A single button that cannot be cancelled; pressing it reports the debug confirmation to
        // native.
        AlertDialog dlg = new AlertDialog.Builder(this).setMessage("点击确定开始调试").setCancelable(false).setNegativeButton("确定", new android.content.DialogInterface.OnClickListener() {
            public void onClick(android.content.DialogInterface dialog, int which)
            {
                dialog.dismiss();
                EvtHelper.nativeNotifyDebugConfirmResult();
            }
        }).create();
        dlg.show();
    }

    public void requestImagePick()
    {
        openImagePicker();
    }

    public void updateDisplayCutoutMode()
    {
        // layoutInDisplayCutoutMode exists from API 28 (P); setAttributes pushes the changed
        // params to the live window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
        {
            try
            {
                android.view.WindowManager.LayoutParams params = this.getWindow().getAttributes();
                // Notch support selects the short-edges mode, otherwise never. Errors are logged and the
                // window keeps its current mode.
                DisplayCutoutHelper.setDisplayCutoutMode(params, EvtHelper.notchSupportEnabled
                        ? WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                        : WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER);
                this.getWindow().setAttributes(params);
            }
            catch (Exception | Error e)
            {
                Log.e("xgame-log", "set layoutInDisplayCutoutMode Exception" + e.toString());
            }
        }
    }

    public void startNotchMonitor()
    {
        try
        {
            // Reports the content view's current size to native. Any failure turns notch support
            // off and sets notchDisabled.
            android.view.View contentView = this.findViewById(android.R.id.content);
            EvtHelper.updateRenderWindowSize(contentView.getWidth(), contentView.getHeight());
        }
        catch (Exception | Error e)
        {
            Log.e("xgame-log", "startNotchScreenMonitor error " + e.toString());
            EvtHelper.notchSupportEnabled = false;
            EvtHelper.notchDisabled = true;
        }
        if (EvtHelper.needsSafeArea())
        {
            EvtHelper.updateSafeAreaInsets();
            safeAreaPolling = true;
            // A loop already polling (started by onConfigurationChanged) gives way to this one.
            if (safeAreaTask != null)
            {
                safeAreaTask.cancelled = true;
            }
            safeAreaTask = new SafeAreaTask();
            uiHandler.postDelayed(safeAreaTask, 650);
        }
        else
        {
            // Without a safe area, native gets all-zero insets once, and no loop starts.
            EvtHelper.nativeNotifySafeAreaInsets(0, 0, 0, 0, 0, 0);
        }
    }

    public void registerBatteryReceiver()
    {
        // The flag guards against registering twice; unregisterBatteryReceiver relies on it in the
        // same way.
        if (!receiverRegistered)
        {
            receiverRegistered = true;
            registerReceiver(batteryReceiver, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
        }
    }

    public void unregisterBatteryReceiver()
    {
        // Unregistering only when registered avoids the exception Android throws for a receiver
        // that is not registered.
        if (receiverRegistered)
        {
            receiverRegistered = false;
            unregisterReceiver(batteryReceiver);
        }
    }

    public void registerThermalListener()
    {
        // Below API 29, nothing happens. While resumed (no pending resume), a new listener
        // registers now with state 2. Otherwise the state becomes 1, and the next onResume
        // registers it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            PowerManager pm = (PowerManager) this.getSystemService("power");
            if (pm != null)
            {
                if (!resumePending)
                {
                    pm.addThermalStatusListener(thermalListener = new ThermalStatusListener());
                    thermalListenerState = 2;
                }
                else
                {
                    thermalListenerState = 1;
                }
            }
        }
    }

    public void removeThermalListener()
    {
        // Unlike onPause, this also drops the listener object, so onResume builds a new one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && thermalListenerState == 2)
        {
            thermalListenerState = 1;
            PowerManager pm = (PowerManager) this.getSystemService("power");
            if (pm != null)
            {
                Log.i("xgame-log", "--->removeThermalStatusListener");
                pm.removeThermalStatusListener(thermalListener);
                thermalListener = null;
            }
        }
    }

    public void hideNavigationBar()
    {
        Log.i("xgame-log", "--->hideBottomUIMenu");
        // Uses the older system UI flags; IMMERSIVE_STICKY lets swiped bars hide again by
        // themselves.
        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        Log.i("xgame-log", "--->hideBottomUIMenu2");
    }

    /**
     * Applies the new rate at once and remembers it, so onResume registers the sensors again at
     * that rate.
     */
    public void setSensorDelay(int delay)
    {
        stopSensors();
        sensorDelay = delay;
        registerSensors();
    }

    public void resetSensorDelay()
    {
        // A zero delay keeps onResume from registering the sensors again.
        stopSensors();
        sensorDelay = 0;
    }

    public void armKeySkip()
    {
        // The next back-key release is ignored by dispatchKeyEvent, and the one after that acts
        // normally.
        keyBackSkipCount = 1;
    }

    public void restartApp()
    {
        Context baseContext = getBaseContext();
        Intent intent = baseContext.getPackageManager().getLaunchIntentForPackage(baseContext.getPackageName());
        PendingIntent restartIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager mgr = (AlarmManager) getSystemService(ALARM_SERVICE);
        // The alarm is held by AlarmManager, so after the process is killed below, the one-shot
        // launch intent fires 100 ms later and starts the app again.
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, restartIntent);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Static and shared by all instances; each activity registers it at most once, guarded by
     * receiverRegistered.
     */
    private static BroadcastReceiver batteryReceiver;

    protected static int[] permissionNameResIds;
    protected static final String[] permissionNames;
    /**
     * Counts presses inside the grace window; it is reset on resume and before the exit dialog.
     */
    private int backPressCount;
    /**
     * Number of back-key releases dispatchKeyEvent still ignores; armKeySkip sets it to 1.
     */
    private int keyBackSkipCount;

    private ThermalStatusListener thermalListener;
    public static int audioDeviceType;
}
