/*
 * Adapts the SQwanCore SDK to the PlatformSdkBase contract. onNewActivity stores the activity and
 * registers SQwanCore listeners through initSdk. The other overrides turn requests into SQwanCore
 * calls and report results back through the base class's post* methods, usually with the token
 * from the result bundle. Most calls pass the activity field, so onNewActivity needs to run before
 * them. Android lifecycle and result callbacks are forwarded unchanged, and debugEnabled only adds
 * logging and toasts.
 */
package platform;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.sqwan.msdk.SQwanCore;
import com.sqwan.msdk.api.SQResultListener;
import com.sqwan.msdk.api.tool.IScreenshotListener;

import java.util.Date;
import java.util.HashMap;

import org.bradalix.lib.EvtHelper;
import org.bradalix.lib.PlatformSDKPayParams;
import org.bradalix.lib.PlatformSDKRoleReport;
import org.bradalix.lib.PlatformSDKUserInfo;
import org.bradalix.lib.PlatformSdkBase;

public class XGameSdk extends PlatformSdkBase {
    private static final String LOG_TAG = "xgame-log";
    private final String appKey = "YOUR_SQWAN_APP_KEY";
    /**
     * Set on the first successful exit dialog so that notifyHelperReady runs at most once.
     */
    private boolean exitRequested;

    /**
     * Sets inherited flags: login and pay are enabled, loginType is 3, and
     * EvtHelper.notchCheckPending is raised.
     */
    XGameSdk() {
        exitRequested = false;
        loginType = 3;
        loginEnabled = true;
        payEnabled = true;
        EvtHelper.notchCheckPending = true;
    }
    
    /**
     * Registers the SQwanCore listeners for this activity, starting with init. An init failure
     * shows the base class's failure dialog, and success calls onInitSuccess.
     */
    private void initSdk(Activity activity) {
        SQwanCore.getInstance().init(activity,appKey, new SQResultListener() {
            @Override
            public void onFailture(int code, String msg) {
                showInitFailDialog(code, msg);
            }

            @Override
            public void onSuccess(Bundle bundle) {
                onInitSuccess();
            }
        });

        // Account switches started from the floating window report the new token through
        // postSwitchAccountSuccess; gid and pid are read only for debug logging.
        SQwanCore.getInstance().setSwitchAccountListener(new SQResultListener() {
            @Override
            public void onFailture(int code, String msg) {
                Log.i(LOG_TAG, "悬浮窗切换账号失败:\n msg=" + msg);
                postSwitchAccountFail(code, msg);
            }

            @Override
            public void onSuccess(Bundle bundle) {
                if (debugEnabled) {
                    String gid = bundle.getString("gid");
                    String pid = bundle.getString("pid");
                    Log.i(LOG_TAG, "悬浮窗切换账号成功:\n " + "gid:" + gid + "\n pid:" + pid);
                }

                PlatformSDKUserInfo info = new PlatformSDKUserInfo();
                info.token = bundle.getString("token");
                postSwitchAccountSuccess(info);
            }
        });

        // A return to the game login maps success to postSwitchLogin and failure to
        // postLogoutFail.
        SQwanCore.getInstance().setBackToGameLoginListener(new SQResultListener() {
            @Override
            public void onFailture(int code, String msg) {
                postLogoutFail(code, msg);
            }

            @Override
            public void onSuccess(Bundle bundle) {
                postSwitchLogin();
            }
        });

        // The join and quit room listeners only show toasts when debugEnabled and change no state.
        SQwanCore.getInstance().onJoinRoomListener(this.activity, new SQResultListener() {
            @Override
            public void onFailture(int code, String msg) {
                if (debugEnabled) {
                    Toast.makeText(XGameSdk.this.activity, "进入房间失败:\n msg=" + msg, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onSuccess(Bundle bundle) {
                if (debugEnabled) {
                    String roomname = bundle.getString("roomname");
                    String memberid = bundle.getString("memberid");
                    String anchorname = bundle.getString("anchorname");
                    String timeout = bundle.getString("timeout");
                    Toast.makeText(XGameSdk.this.activity, "进入房间成功:\n "
                        + "roomname:" + roomname
                        + "\n memberid:" + memberid
                        + "\n anchorname:" + anchorname
                        + "\n timeout:" + timeout, Toast.LENGTH_LONG).show();
                }
            }
        });

        SQwanCore.getInstance().onQuitRoomListener(this.activity, new SQResultListener() {
            @Override
            public void onFailture(int code, String msg) {
                if (debugEnabled) {
                    Toast.makeText(XGameSdk.this.activity, "退出房间失败:\n msg=" + msg, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onSuccess(Bundle bundle) {
                if (debugEnabled) {
                    Toast.makeText(XGameSdk.this.activity, "退出房间成功，cp在此进行相应处理-更新播放按钮ui",  Toast.LENGTH_LONG).show();
                }
            }
        });

        // Screenshots come from the native call only once the game has started. Before that, or if
        // the call throws an Exception or Error, null is returned after logging.
        SQwanCore.getInstance().setScreenshotListener(new IScreenshotListener() {
            @Override
            public Bitmap createScreenshot() {
                try {
                    if (EvtHelper.gameStarted) {
                        return EvtHelper.nativePrintScreenToBitmap(0);
                    }

                    return null;
                } catch (Exception e) {
                    Log.i(LOG_TAG, e.toString());
                } catch (Error e) {
                    Log.i(LOG_TAG, e.toString());
                }

                return null;
            }
        });

        // A failed authResultCheck sends the player back to login, but only after the game has
        // started.
        SQwanCore.getInstance().performFeature(this.activity, "authResultCheck", null, new SQResultListener() {
            @Override
            public void onFailture(int code, String msg) {
                Log.i(LOG_TAG, "实名认证失败");
                if (EvtHelper.gameStarted) {
                    postGotoLogin();
                }
            }

            @Override
            public void onSuccess(Bundle bundle) {
                Log.i(LOG_TAG, "实名认证成功");
            }
        });
    }

    @Override
    public void initialize() {
        // Startup runs the changeAccount flow of onSwitchUser, so its results arrive through
        // postLoginSuccess and postLoginFail.
        onSwitchUser();
    }

    @Override
    public boolean requestExit() {
        Log.i(LOG_TAG, "XGameSDK.requestExit!");
        // The dialog answers asynchronously, so true is returned before the player decides; a
        // failure does nothing.
        SQwanCore.getInstance().showExitDailog(activity, new SQResultListener() {
            @Override
            public void onFailture(int code, String msg) {
                                  /*
                                    退出SDK失败
                			    */
            }

            @Override
            public void onSuccess(Bundle bundle) {
                // Stops a repeated success callback from calling notifyHelperReady twice.
                if (!exitRequested) {
                    exitRequested = true;
                    Log.i(LOG_TAG, "SDK exit success");
                    notifyHelperReady();
                }
            }
        });

        return true;
    }

    @Override
    public Resources wrapResources(Resources base) {
        // Both Resources and the class loader are wrapped by SQwanCore before use.
        return SQwanCore.getInstance().getResources(base);
    }

    @Override
    public void onSwitchUser() {
        Log.i(LOG_TAG, "----->XGameSDK.swichLogin");
        // Failures are reported as login failures, and success as a login with the token from the
        // bundle.
        SQwanCore.getInstance().changeAccount(activity, new SQResultListener() {
            @Override
            public void onFailture(int code, String msg) {
                Log.i(LOG_TAG, "主动切换账号失败: code=" + code + "; msg =" + msg);
                postLoginFail(code, msg);
            }

            @Override
            public void onSuccess(Bundle bundle) {
                Log.i(LOG_TAG, "主动切换账号成功:\n gid:" + bundle.getString("gid") + "\n pid:" + bundle.getString("pid"));
                PlatformSDKUserInfo info = new PlatformSDKUserInfo();
                info.token = bundle.getString("token");
                postLoginSuccess(info);
            }
        });
    }

    @Override
    public void setChannel(String url) {
        // The URL is shown in an SDK web dialog only when isReady(); otherwise it is dropped.
        if (isReady()) {
            SQwanCore.getInstance().showSQWebDialog(url);
        }
    }

    @Override
    public void onLogout() {
        // No listener is passed, so the feature's result is not observed.
        SQwanCore.getInstance().performFeature(activity, "showAgeAppropriate", null, null);
    }

    @Override
    public void onRelease() {
        // Shows the SDK user agreement only when isReady().
        if (isReady()) {
            SQwanCore.getInstance().showUAgreement(activity);
        }
    }

    @Override
    public ClassLoader wrapClassLoader(ClassLoader base) {
        return SQwanCore.getInstance().getClassLoader(base);
    }

    @Override
    public void onSwitchLogin() {
        Log.i(LOG_TAG, "PlatformSDK.startExtension");
        // Fetches an icon URL and forwards it only when it is non-empty; a failure is only logged.
        SQwanCore.getInstance().performFeature(activity, "age_appropriate_icon", null, new SQResultListener() {
            @Override
            public void onFailture(int code, String msg) {
                Log.i(LOG_TAG, "获取适龄提醒icon失败，msg: " + msg);
            }

            @Override
            public void onSuccess(Bundle bundle) {
                String iconUrl = bundle.getString("age_appropriate_icon");
                if (!TextUtils.isEmpty(iconUrl)) {
                    postAgeIconUrl(iconUrl);
                }
            }
        });
    }

    @Override
    public void reportRole(PlatformSDKRoleReport role) {
        // Builds the string map the SDK expects, converting numeric fields with toString.
        HashMap<String,String> map = new HashMap<String, String>();
        map.put("serverId", Integer.toString(role.zoneId));
        map.put("serverTime", Long.toString(role.srvOpenTime));
        map.put("serverName", role.zoneName);
        map.put("roleId", Long.toString(role.roleId));
        map.put("roleName", role.roleName);
        map.put("roleLevel", Integer.toString(role.roleLevel));
        map.put("balance", Long.toString(role.balance));
        map.put("partyName", role.partyName);
        map.put("vipLevel", Integer.toString(role.vipLevel));
        map.put("roleCTime", Long.toString(role.roleCreateTime));
        // Types 0 and 1 send "-1" as the level-change time; other types send roleUpdateTime, e.g.
        // type 2 with roleUpdateTime 500 sends "500".
        map.put("roleLevelMTime", (role.type == 0 || role.type == 1) ?
            "-1" : Long.toString(role.roleUpdateTime));

        if (debugEnabled) {
            Log.i(LOG_TAG, "SDK roleReport info:");
            Log.i(LOG_TAG, "type=" + role.type);
            Log.i(LOG_TAG, "zoneId=" + role.zoneId);
            Log.i(LOG_TAG, "roleId=" + role.roleId);
            Log.i(LOG_TAG, "roleName=" + role.roleName);
            Log.i(LOG_TAG, "roleLevel=" + role.roleLevel);
            Log.i(LOG_TAG, "roleCreateTime=" + role.roleCreateTime);
            Log.i(LOG_TAG, "roleUpdateTime=" + role.roleUpdateTime);
        }

        // Type 1 creates, type 2 submits and type 3 upgrades the role record. Any other type,
        // including 0, builds and logs the map but sends nothing.
        switch (role.type) {
            case 1:
                SQwanCore.getInstance().creatRoleInfo(map);
            break;

            case 2:
                SQwanCore.getInstance().submitRoleInfo(map);
            break;

            case 3:
                SQwanCore.getInstance().upgradeRoleInfo(map);
            break;
        }
    }

    @Override
    public void onNewActivity(Activity newActivity, Bundle savedInstanceState) {
        // The field is set before initSdk because the room and feature listeners registered there
        // read this.activity.
        this.activity = newActivity;
        initSdk(newActivity);
    }

    @Override
    public void onRestore() {
        try {
            Log.i(LOG_TAG, "----->XGameSDK.login");
            // Exceptions thrown while starting login are only logged and are not reported through
            // postLoginFail. Asynchronous results map to postLoginFail and postLoginSuccess.
            SQwanCore.getInstance().login(activity, new SQResultListener() {
                @Override
                public void onFailture(int code, String msg) {
                    postLoginFail(code, msg);
                }

                @Override
                public void onSuccess(Bundle bundle) {
                    if (debugEnabled) {
                        Log.i(LOG_TAG, "登录成功:\n " + "gid:" + bundle.getString("gid") + "\n " + "pid:" + bundle.getString("pid"));
                    }

                    PlatformSDKUserInfo info = new PlatformSDKUserInfo();
                    info.token = bundle.getString("token");
                    postLoginSuccess(info);
                }
            });
        } catch (Exception e) {
            Log.e(LOG_TAG, "登录异常：" + e.toString());
        }
    }

    @Override
    public void pay2(PlatformSDKPayParams param) {
        if (debugEnabled) {
            Log.i(LOG_TAG, "SDK pay info:");
            Log.i(LOG_TAG, "sid=" + param.sid);
            Log.i(LOG_TAG, "serverName=" + param.serverName);
            Log.i(LOG_TAG, "cp_param=" + param.cp_param);
            Log.i(LOG_TAG, "roleId=" + param.roleId);
            Log.i(LOG_TAG, "roleName=" + param.roleName);
            Log.i(LOG_TAG, "roleLevel=" + param.roleLevel);
            Log.i(LOG_TAG, "money=" + param.money);
            Log.i(LOG_TAG, "radio=" + param.radio);
        }

        // An empty or null cp_param is replaced in the caller's object by the current epoch time
        // in milliseconds as a decimal string.
        if (param.cp_param == null || param.cp_param.length() == 0) {
            param.cp_param = Long.toString(new Date().getTime());
        }

        // Server id and role id are sent as decimal strings, the currency name is fixed, and the
        // result maps to postPayFail or postPaySuccess.
        SQwanCore.getInstance().pay(activity,
            param.order_no, param.subject, "元宝",
            Integer.toString(param.sid), param.serverName,
            param.cp_param,
            Long.toString(param.roleId), param.roleName, param.roleLevel,
            param.money, param.radio,
            new SQResultListener() {
                @Override
                public void onFailture(int code, String msg) {
                    postPayFail(code, msg);
                }

                @Override
                public void onSuccess(Bundle bundle) {
                    postPaySuccess();
                }
            });
    }

    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent data) {
        // From here on, each override forwards its Android callback to SQwanCore with the same
        // arguments and adds nothing.
        SQwanCore.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        SQwanCore.getInstance().onConfigurationChanged(configuration);
    }

    @Override
    public void onDestroy() {
        SQwanCore.getInstance().onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        SQwanCore.getInstance().onNewIntent(intent);
    }

    @Override
    public void onPause() {
        SQwanCore.getInstance().onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        SQwanCore.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onRestart() {
        SQwanCore.getInstance().onRestart();
    }

    @Override
    public void onResume() {
        SQwanCore.getInstance().onResume();
    }

    @Override
    public void onStart() {

        SQwanCore.getInstance().onStart();
    }

    @Override
    public void onStop() {
        SQwanCore.getInstance().onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        SQwanCore.getInstance().onWindowFocusChanged(hasFocus);
    }

    @Override
    public void startActivity(Intent intent) {
        // Activity starts are routed through SQwanCore instead of the activity.
        SQwanCore.getInstance().startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        SQwanCore.getInstance().startActivityForResult(intent, requestCode);
    }
}
