/*
 * Static entry points that game code calls to drive the platform SDK. Action methods fetch the
 * Handler from EvtHelper.getAppStatus() and post a message whose what code picks the request, with
 * flags in arg1 or data in obj; with no handler the call does nothing. Query methods read the
 * PlatformSdkApi from EvtHelper.getPlatformSDK() directly and fall back to a fixed value when it
 * is absent. Posted requests are queued, so their effect happens when the handler's looper
 * processes them, not inside these calls.
 */
package org.bradalix.lib;

import android.os.Handler;
import android.util.Log;

/**
 * 平台SDK的接口，将主动调用的函数暴露给游戏
 */
@SuppressWarnings("unused")
public class PlatformSDKNativeInterface {
    public static boolean hasAgreement() {
        PlatformSdkApi api = EvtHelper.getPlatformSDK();
        // True only when the SDK is available and reports login enabled.
        return api != null && api.isLoginEnabled();
    }

    public static void reviewApp() {
        Handler handler = EvtHelper.getAppStatus();
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(103));
        }
    }

    public static void setTrialState(boolean id) {
        Handler handler = EvtHelper.getAppStatus();
        if (handler != null) {
            // The flag travels in arg1 as 1 or 0; arg2 is set to 0.
            handler.sendMessage(handler.obtainMessage(105, (id ? 1 : 0), 0));
        }
    }

    public static void onNaverButtonClick() {
        Handler handler = EvtHelper.getAppStatus();
        if (handler != null) {
            Log.i("xgame-log", "PlatformSDKNativeInterface.onNaverButtonClick");
            handler.sendMessage(handler.obtainMessage(104));
        }
    }

    public static void submitGameAction(int value) {
        Handler handler = EvtHelper.getAppStatus();
        if (handler != null) {

            PlatformSdkApi api = EvtHelper.getPlatformSDK();
            // value is sent in arg1 only when the SDK reports exit enabled, the same test
            // availableSubmitGameAction exposes.
            if (api != null && api.isExitEnabled()){
                handler.sendMessage(handler.obtainMessage(102, value, 0));
            }
        }
    }

    public static boolean availableSubmitGameAction() {
        PlatformSdkApi api = EvtHelper.getPlatformSDK();
        return api != null && api.isExitEnabled();
    }

    public static boolean isInitSuccessed() {
        PlatformSdkApi api = EvtHelper.getPlatformSDK();
        // 未获取到平台SDK时默认视为初始化成功
        if (api == null) {
            return true;
        }
        // With an SDK present, its own readiness decides.
        return api.isReady();
    }

    public static void startExtension() {
        Handler handler = EvtHelper.getAppStatus();
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(101));
        }
    }

    public static void onAgeIconClick() {
        Handler handler = EvtHelper.getAppStatus();
        if (handler != null) {
            Log.i("xgame-log", "PlatformSDKNativeInterface.onAgeIconClick");
            handler.sendMessage(handler.obtainMessage(100));
        }
    }

    public static void onCSBtnClick() {
        Handler handler = EvtHelper.getAppStatus();
        if (handler != null) {
            Log.i("xgame-log", "PlatformSDKNativeInterface.onCSBtnClick");
            handler.sendMessage(handler.obtainMessage(108));
        }
    }

    /**
     * 显示协议页面
     *
     * @return true，表示已经处理，false，尚未处理
     */
    public static boolean showAgreement() {
        Handler handler = EvtHelper.getAppStatus();
        // The return value tells the caller whether message 29 was posted. It is posted only when
        // a handler and the SDK exist and the SDK reports login enabled.
        if (handler != null && EvtHelper.getPlatformSDK() != null && EvtHelper.getPlatformSDK().isLoginEnabled()) {
            handler.sendMessage(handler.obtainMessage(29));
            return true;
        }
        return false;
    }

    public static void login() {
        Handler handler = EvtHelper.getAppStatus();
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(20));
        }
    }

    public static void logout() {
        Handler handler = EvtHelper.getAppStatus();
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(21));
        }
    }

    public static void pay(PlatformSDKPayParams orderInfo) {
        Handler handler = EvtHelper.getAppStatus();
        if (handler != null) {
            // The order object goes by reference in obj, so changes made to it before the handler
            // runs are seen there.
            handler.sendMessage(handler.obtainMessage(22, orderInfo));
        }
    }

    public static void roleReport(PlatformSDKRoleReport roleData) {
        Handler handler = EvtHelper.getAppStatus();
        if (handler != null) {
            Log.i("xgame-log", "PlatformSDKNativeInterface.roleReport");
            handler.sendMessage(handler.obtainMessage(23, roleData));
        }
    }

    public static void swichLogin() {
        Handler handler = EvtHelper.getAppStatus();
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(24));
        }
    }

    /**
     * 显示浮标
     *
     * @param visible true,显示，false，隐藏
     */
    public static void showFloatView(boolean visible) {
        Handler handler = EvtHelper.getAppStatus();
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(25, visible ? 1 : 0, 0));
        }
    }

    /**
     * 销毁浮标
     */
    public static void destroyFloatView() {
        Handler handler = EvtHelper.getAppStatus();
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(26));
        }
    }

    public static void showCertificationView(boolean visible) {
        Handler handler = EvtHelper.getAppStatus();
        if (handler != null) {
            // As in showFloatView, visible is encoded in arg1 as 1 or 0.
            handler.sendMessage(handler.obtainMessage(27, visible ? 1 : 0, 0));
        }
    }

    public static void getCertificationStatus() {
        Handler handler = EvtHelper.getAppStatus();
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(28));
        }
    }

    public static void callExtendFunc(String method, String param) {
        Handler handler = EvtHelper.getAppStatus();
        if (handler != null) {
            // Unlike most actions, this one also requires the SDK; method and param are packed
            // into a two-element Object array in obj, method first.
            if (EvtHelper.getPlatformSDK() != null) {
                handler.sendMessage(handler.obtainMessage(107, new Object[]{method, param}));
            }
        }
    }

    public static void ItemShare(PlatformSDKItemShare itemData) {
        Handler handler = EvtHelper.getAppStatus();
        if (handler != null) {
            Log.i("xgame-log", "PlatformSDKNativeInterface.ItemShare");
            handler.sendMessage(handler.obtainMessage(106, itemData));
        }
    }

    public static int getVersion() {
        // Fixed interface version 1, independent of the SDK.
        return 1;
    }

    public static int getGid() {
        if (EvtHelper.getPlatformSDK() != null) {
            // Returns the SDK status code, or -1 when the SDK is absent.
            return EvtHelper.getPlatformSDK().getStatusCode();
        }
        return -1;
    }

    public static int getPid() {
        if (EvtHelper.getPlatformSDK() != null) {
            return EvtHelper.getPlatformSDK().getCode();
        }
        return -1;
    }

    public static String getGidPidMarker() {
        int gid = getGid();
        int pid = getPid();
        // Both ids must be positive, so the -1 returned without an SDK yields null; for 12 and 3
        // the marker is "12_3".
        if (gid > 0 && pid > 0) {
            return "" + getGid() + "_" + getPid();
        }
        return null;
    }

    public static boolean showWebPage(String url) {
        Handler handler = EvtHelper.getAppStatus();
        // The URL is posted as msg.obj only when a handler and the SDK exist and the SDK reports
        // pay enabled. The return value says whether it was posted.
        if (handler != null && EvtHelper.getPlatformSDK() != null && EvtHelper.getPlatformSDK().isPayEnabled()) {
            handler.sendMessage(handler.obtainMessage(51, url));
            return true;
        }
        return false;
    }
}
