/*
 * Stand-in for the native game engine libxgame (the other side of EvtHelper's native methods),
 * which is not rebuilt here. A Robolectric shadow registered in robolectric.properties: it records
 * what the engine receives, each message framed by nativeBeginPostMsg .. nativeEndPostMsg as the
 * list of its values, and every other native call with its arguments. startEngine() makes the
 * calls a starting engine makes.
 */
package libxgame;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.bradalix.lib.EvtHelper;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Records what the shadowed EvtHelper natives receive in static lists that tests query. A value
 * posted through nativePostMsg* goes only into the open message, so a value posted before any
 * nativeBeginPostMsg is dropped. A second begin discards the unfinished message, and an end with
 * no begin adds nothing. messages(id) compares the first value with an Integer, so a message whose
 * first value came from nativePostMsgInt64 never matches. calls(name) returns subList views of the
 * recorded lists. reset empties both lists and any open message but leaves echo as it is.
 */
@Implements(EvtHelper.class)
public class ShadowEvtHelper {
    /** Each posted message as its values, in order. */
    public static final List<List<Object>> messages = new ArrayList<>();
    /** Each other native call as its name followed by its arguments. */
    public static final List<List<Object>> calls = new ArrayList<>();
    /** Prints what the engine receives (the start command sets it). */
    public static boolean echo;
    private static List<Object> current;

    @Resetter
    public static void reset() {
        messages.clear();
        calls.clear();
        current = null;
    }

    /** The calls a starting engine makes once the activity is up. */
    public static void startEngine() {
        EvtHelper.capiRegisterNativeComplete();
        EvtHelper.capiReqInitAndroidPaths();
        EvtHelper.capiRequestInitPlatformaSDK();
        EvtHelper.capiStartNotchScreenMonitor();
        EvtHelper.capiStartNetworkMonitor();
        EvtHelper.capiRequestInitDeviceUUID(0);
    }

    /** The messages whose id (first value) is the given one. */
    public static List<List<Object>> messages(int id) {
        List<List<Object>> found = new ArrayList<>();
        for (List<Object> message : messages) {
            if (!message.isEmpty() && message.get(0).equals(id)) {
                found.add(message);
            }
        }
        return found;
    }

    /** The calls of the given native method, each as its arguments. */
    public static List<List<Object>> calls(String name) {
        List<List<Object>> found = new ArrayList<>();
        for (List<Object> call : calls) {
            if (call.get(0).equals(name)) {
                found.add(call.subList(1, call.size()));
            }
        }
        return found;
    }

    private static void call(String name, Object... args) {
        List<Object> call = new ArrayList<>();
        call.add(name);
        call.addAll(Arrays.asList(args));
        calls.add(call);
        if (echo) {
            System.out.println("engine <- " + call);
        }
    }

    private static void post(Object value) {
        if (current != null) {
            current.add(value);
        }
    }

    @Implementation
    protected static void nativeBeginPostMsg() {
        current = new ArrayList<>();
    }

    @Implementation
    protected static void nativeEndPostMsg() {
        if (current != null) {
            messages.add(current);
            if (echo) {
                System.out.println("engine <- message " + current);
            }
        }
        current = null;
    }

    @Implementation
    protected static void nativePostMsgInt(int i) {
        post(i);
    }

    @Implementation
    protected static void nativePostMsgInt64(long l) {
        post(l);
    }

    @Implementation
    protected static void nativePostMsgString(String msg) {
        post(msg);
    }

    @Implementation
    protected static void nativePostMsgFloat(float v) {
        post(v);
    }

    @Implementation
    protected static void nativePostMsgData(byte[] data) {
        post(data);
    }

    @Implementation
    protected static void nativePostMsgShort(short v) {
        post(v);
    }

    @Implementation
    protected static Bitmap nativePrintScreenToBitmap(int full) {
        call("nativePrintScreenToBitmap", full);
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
        return bitmap;
    }

    @Implementation
    protected static void nativeSetOrientationSensorValues(float x, float y, float z) {
        call("nativeSetOrientationSensorValues", x, y, z);
    }

    @Implementation
    protected static void nativeOnThermalStatusChanged(int status) {
        call("nativeOnThermalStatusChanged", status);
    }

    @Implementation
    protected static void nativeBatteryPowerChanged2(float level, int status) {
        call("nativeBatteryPowerChanged2", level, status);
    }

    @Implementation
    protected static void nativeBatteryPowerChanged(float level) {
        call("nativeBatteryPowerChanged", level);
    }

    @Implementation
    protected static void nativeNotifyActivityUIInited() {
        call("nativeNotifyActivityUIInited");
    }

    @Implementation
    protected static void nativeNotifyFmodState(int state) {
        call("nativeNotifyFmodState", state);
    }

    @Implementation
    protected static void nativeNotifyImeHeight(int height) {
        call("nativeNotifyImeHeight", height);
    }

    @Implementation
    protected static void nativeNotifyInitedAndroidPaths() {
        call("nativeNotifyInitedAndroidPaths");
    }

    @Implementation
    protected static void nativeNotifyPermissionsResult(int index, int granted, int denied) {
        call("nativeNotifyPermissionsResult", index, granted, denied);
    }

    @Implementation
    protected static void nativeNotifyDeviceUUID(String uuid) {
        call("nativeNotifyDeviceUUID", uuid);
    }

    @Implementation
    protected static void nativeNotifySafeAreaInsets(int left, int top, int right, int bottom, int notchTop, int notchBottom) {
        call("nativeNotifySafeAreaInsets", left, top, right, bottom, notchTop, notchBottom);
    }

    @Implementation
    protected static void nativeSendErrorRpt(String dumpType, int dumpCode, long dumpTime, String desc, String info) {
        call("nativeSendErrorRpt", dumpType, dumpCode, dumpTime, desc, info);
    }

    @Implementation
    protected static void nativeNetworkStateChanged(int networkType, int signalLevel) {
        call("nativeNetworkStateChanged", networkType, signalLevel);
    }

    @Implementation
    protected static void nativeNotifyDebugConfirmResult() {
        call("nativeNotifyDebugConfirmResult");
    }

    @Implementation
    protected static void nativeSetEditTextDialogResult(int state, byte[] text, int key) {
        call("nativeSetEditTextDialogResult", state, new String(text, java.nio.charset.StandardCharsets.UTF_8), key);
    }

    @Implementation
    protected static void nativeSetUIThreadAffinityMask() {
        call("nativeSetUIThreadAffinityMask");
    }
}
