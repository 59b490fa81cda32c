/*
 * Holds the state and default behaviour shared by platform SDK adapters and reports SDK outcomes
 * to the native game layer. Each post* method writes one message to EvtHelper: nativeBeginPostMsg,
 * a leading int message id, the payload ints and strings in a fixed order, then nativeEndPostMsg.
 * Initialization is tracked twice: initState records how SDK init ended, and state (2 while
 * pending, 1 after onInitSuccess) gates submitGameAction. onActivityCreate must run before
 * anything that shows a dialog or reads resources, because it stores the activity they use.
 */
package org.bradalix.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import com.sq.data.R;

import org.json.JSONObject;

public abstract class PlatformSdkBase implements PlatformSdkApi  {
    protected Activity activity;
    /**
     * Set in onActivityCreate from a boolean resource. It is static, so it gates the debug logging
     * of most post* calls process-wide.
     */
    public static boolean debugEnabled;
    protected boolean sdkReady = false;
    protected boolean loginEnabled = false ;
    protected boolean payEnabled = false ;
    protected boolean initCalled = false;
    protected boolean exitEnabled = false;
    protected byte initState = 0;
    protected int initErrorCode = 0;
    protected String initError;
    /**
     * Read by isReady and submitGameAction and written by onInitSuccess. It is volatile so a write
     * on one thread is seen by reads on other threads.
     */
    protected volatile int state = 2;
    /**
     * Holds actions submitted while state is 2. It gets room for 32 on first use, and pendingCount
     * is the number of slots filled.
     */
    protected int[] pendingActions = null;
    protected int pendingCount = 0;
    protected int loginType = 0;
    protected int statusCode = -1;
    protected int orientation = -1;

    public static void postGotoLogin(){
        if(PlatformSdkBase.debugEnabled)
            Log.i("xgame-log", "--->PlatformSDK.gotoLoginUI");
        EvtHelper.nativeBeginPostMsg();
        EvtHelper.nativePostMsgInt(1013);
        EvtHelper.nativeEndPostMsg();
    }
    public static void postAgeIconUrl(String url){
        Log.i("xgame-log", "--->PlatformSDK.setAgeIconUrl:" + url);
        EvtHelper.nativeBeginPostMsg();
        EvtHelper.nativePostMsgInt(1014);
        EvtHelper.nativePostMsgString(url);
        EvtHelper.nativeEndPostMsg();
    }
    @Override
    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public void onEvent(String name, JSONObject params){}
    @Override
    public void onExit(){}
    @Override
    public void onStartGame(){}
    @Override
    public void onGameStart(){}
    @Override
    public void showCustomerService(){}
    @Override
    public boolean isReady(){ return state == 1;}
    @Override
    public void onAttachActivity(Activity activity) { }

    @Override
    public void onActivityCreate(Activity activity, Bundle savedInstanceState) {
        this.activity = activity;
        // The activity must be non-null here, since both this resource read and the dialogs depend
        // on it.
        debugEnabled = activity.getResources().getBoolean(R.color.ltgray);
        this.initCalled = true;
        // initState: 0 = init not finished yet, 1 = init succeeded, anything else = init failed
        byte currentInitState = this.initState;
        // If init already ended before the activity arrived, its outcome is handled now. With
        // initState 0, nothing further happens here.
        if (currentInitState != 0) {
            if (currentInitState == 1) {
                onInitSuccess();
                return;
            }
            String error = this.initError;
            // A null initError falls back to the InitFail string resource.
            showInitFailDialog(this.initErrorCode, error == null ? this.activity.getResources().getString(com.hnrc.jsxw.banma.R.string.InitFail) : error);
        }
    }

    @Override
    public void onRelease() {

    }

    @Override
    public void onLogout() {
    }

    @Override
    public void onReady() {
        // Sets the flag before notifying, so anything reacting to the notification already sees
        // sdkReady as true.
        this.sdkReady = true;
        this.notifyReady();
    }

    @Override
    public int getCode() {
        return this.orientation;
    }

    @Override
    public Activity getActivity() {
        return this.activity;
    }

    @Override
    public boolean isLoginEnabled() {
        return this.loginEnabled;
    }

    @Override
    public boolean isPayEnabled() {
        return this.payEnabled;
    }

    @Override
    public boolean isExitEnabled() {
        return this.exitEnabled;
    }

    @Override
    public boolean isSupportsRoleReport() {
        return false;
    }

    @Override
    public void setLoginSupport(boolean supported) {

    }
    @Override
    public void shareItem(PlatformSDKItemShare platformSDKItemShare){};
    @Override
    public void setPaySupport(boolean supported) {

    }

    @Override
    public void setAgeRestriction(boolean isRestriction) {

    }

    @Override
    public void submitGameAction(int action) {
        // actions submitted before the SDK finished initializing are queued and replayed in onInitSuccess
        if(this.state == 2){
            if(this.pendingActions == null )this.pendingActions =  new int[32];
            if(  this.pendingCount < 32) this.pendingActions[this.pendingCount++] = action;
            Log.i("xgame-log", "--->PlatformSDK.submitGameActionHandle 缓存 action " + action);
        }
        else if(this.state == 1){
            onSubmitAction(action);
        }
    }
    @Override
    public void reportStartup(){
        // Passes code 3 with 18 as the delayMs argument.
        postCodeEvent(3, 18);
    }
    protected void postLoginFail(int code, String message) {
        if(debugEnabled) Log.i("xgame-log", "--->PlatformSDK.onLoginFail");
        EvtHelper.nativeBeginPostMsg();
        EvtHelper.nativePostMsgInt(1001);
        EvtHelper.nativePostMsgInt(code);
        EvtHelper.nativePostMsgString(message);
        EvtHelper.nativeEndPostMsg();
    }
    protected void postLoginSuccess(PlatformSDKUserInfo userInfo){
        if(debugEnabled) Log.i("xgame-log", "--->PlatformSDK.onLoginSuccess");
        EvtHelper.nativeBeginPostMsg();
        EvtHelper.nativePostMsgInt(1000);
        // uid is written before token, and the reader must take them in that order.
        EvtHelper.nativePostMsgString(userInfo.uid);
        EvtHelper.nativePostMsgString(userInfo.token);
        EvtHelper.nativeEndPostMsg();
    }
    protected void postLogoutFail(int code, String message){
        if(debugEnabled) Log.i("xgame-log", "--->PlatformSDK.onLogoutFail");
        EvtHelper.nativeBeginPostMsg();
        EvtHelper.nativePostMsgInt(1005);
        EvtHelper.nativePostMsgInt(code);
        EvtHelper.nativePostMsgString(message);
        EvtHelper.nativeEndPostMsg();
    }

    protected void postSwitchLogin(){
        if(debugEnabled) Log.i("xgame-log", "----->XGameSDK.swichLogin");
        EvtHelper.nativeBeginPostMsg();
        EvtHelper.nativePostMsgInt(1004);
        EvtHelper.nativeEndPostMsg();
    }

    protected void postSwitchAccountSuccess(PlatformSDKUserInfo userInfo){
        if(debugEnabled) Log.i("xgame-log", "--->PlatformSDK.onSwitchAccountSuccess");
        EvtHelper.nativeBeginPostMsg();
        EvtHelper.nativePostMsgInt(1002);
        EvtHelper.nativePostMsgString(userInfo.uid);
        EvtHelper.nativePostMsgString(userInfo.token);
        EvtHelper.nativeEndPostMsg();
    }

    protected void postSwitchAccountFail(int code, String message){
        if(debugEnabled) Log.i("xgame-log", "--->PlatformSDK.onSwitchAccountFail");
        EvtHelper.nativeBeginPostMsg();
        EvtHelper.nativePostMsgInt(1003);
        EvtHelper.nativePostMsgInt(code);
        EvtHelper.nativePostMsgString(message);
        EvtHelper.nativeEndPostMsg();
    }

    protected void postPaySuccess(){
        if(debugEnabled) Log.i("xgame-log", "--->PlatformSDK.onPaySuccess");
        EvtHelper.nativeBeginPostMsg();
        EvtHelper.nativePostMsgInt(1006);
        EvtHelper.nativeEndPostMsg();
    }
    protected void postPayFail(int code, String message){
        if(debugEnabled) Log.i("xgame-log", "--->PlatformSDK.onPayFail");
        EvtHelper.nativeBeginPostMsg();
        EvtHelper.nativePostMsgInt(1007);
        EvtHelper.nativePostMsgInt(code);
        EvtHelper.nativePostMsgString(message);
        EvtHelper.nativeEndPostMsg();
    }
    /**
     * Message 1009 carries code and then delayMs as two ints.
     */
    protected void postCodeEvent(int code, int delayMs){
        EvtHelper.nativeBeginPostMsg();
        EvtHelper.nativePostMsgInt(1009);
        EvtHelper.nativePostMsgInt(code);
        EvtHelper.nativePostMsgInt(delayMs);
        EvtHelper.nativeEndPostMsg();
    }

    /**
     * Default no-op hook. It receives each action directly once state is 1, and also receives
     * queued actions replayed by onInitSuccess.
     */
    public void onSubmitAction(int action){};

    protected void notifyReady(){
        // Runs only when EvtHelper has both an activity and an app status object, and calls
        // onPlatformSDKExit on the latter.
        if(EvtHelper.getActivity() != null && EvtHelper.getAppStatus() != null) {
            EvtHelper.getAppStatus().onPlatformSDKExit();
        }
    }


    protected void notifyHelperReady() {
        if(EvtHelper.getActivity() != null &&EvtHelper.getAppStatus() != null) {
            EvtHelper.getAppStatus().onPlatformSDKExit();
        }
    }
    protected void onInitSuccess() {
        Log.d("xgame-log", "PlatformSDK.onInitSuccess");
        // Replays in submission order while state is still 2. The queue is then reset so that,
        // once state becomes 1, later submissions go straight to onSubmitAction.
        if(this.pendingActions != null){
            for(int i = 0; i < this.pendingCount; ++i)
            {
                int action = this.pendingActions[i];
                Log.i("xgame-log", "--->PlatformSDK.onInitSuccess submitGameAction " + action);
                this.onSubmitAction(action);
            }
            this.pendingActions = null;
            this.pendingCount= 0;
        }
        this.state = 1;
        EvtHelper.onInitPlatformSDKFinal(true);
    }

    protected void showInitFailDialog(int errorCode, String error) {
        // The dialog cannot be cancelled, and its only button exits the app. Its message is the
        // InitSDKFail text followed by the error code and ",msg:" plus the error.
        Dialog dialog = new AlertDialog.Builder(activity)
                .setTitle(com.hnrc.jsxw.banma.R.string.TipsText)
                .setMessage(this.activity.getResources().getString(com.hnrc.jsxw.banma.R.string.InitSDKFail) + errorCode + ",msg:" + error)
                .setCancelable(false)
                .setPositiveButton(com.hnrc.jsxw.banma.R.string.OkText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        EvtHelper.exitApp();
                    }
                }).create();
        dialog.show();

        // Failure is reported to EvtHelper right after show, without waiting for the button press.
        EvtHelper.onInitPlatformSDKFinal(false);
    }



}
