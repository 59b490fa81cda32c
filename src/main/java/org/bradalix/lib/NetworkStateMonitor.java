/*
 * Tracks the active network type and signal strength and reports both to native code through
 * EvtHelper.nativeNetworkStateChanged. Construction registers a broadcast receiver for Wi-Fi
 * state, RSSI and connectivity changes, then starts a telephony listener for cellular signal
 * strength. getNetworkType encodes 0 for no connection, 1 for a connected non-Wi-Fi network and 2
 * for Wi-Fi; computed strengths run from -100 to 0. The last cellular and Wi-Fi levels are cached
 * so currentSignalLevel can answer without waiting for a new broadcast.
 */
package org.bradalix.lib;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 * 此类主要处理：
 * 信号强度改变的监控
 * 网络类型的改变
 */
class NetworkStateMonitor {
    private Activity activity;
    private ConnectivityReceiver connectivityReceiver;
    private TelephonyManager telephonyManager;
    private SignalStrengthListener signalListener;
    /**
     * Last cellular strength from SignalStrengthListener, -100..0; read by handleNetworkIntent and
     * currentSignalLevel.
     */
    private int signalLevel = 0;
    /**
     * Last Wi-Fi strength, -100..0, written only by handleNetworkIntent while Wi-Fi is active.
     */
    private int wifiLevel = 0;
    /**
     * Guards startListening and stopListening so the telephony listener is registered at most once
     * at a time.
     */
    private Boolean listening = false;

    public NetworkStateMonitor(Activity activity) {
        this.activity = activity;
        registerListeners();
    }

    private void registerListeners() {
        try {
            telephonyManager = (TelephonyManager) this.activity.getApplicationContext().getSystemService(
                    Context.TELEPHONY_SERVICE);
            signalListener = new SignalStrengthListener();

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            intentFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

            this.connectivityReceiver = new ConnectivityReceiver();
            this.activity.registerReceiver(connectivityReceiver, intentFilter);

            startListening();
        }
        catch (Error e) {
            Log.e("xgame-log", e.toString());
        }

    }

    /**
     * Removes only the broadcast receiver; the telephony listener stays registered until
     * stopListening is called.
     */
    public void unregister() {
        this.activity.unregisterReceiver(connectivityReceiver);
    }

    class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleNetworkIntent(intent);
        }
    }

    public void handleNetworkIntent(Intent intent) {
        // These defaults, Wi-Fi type and -20, are what gets reported when no network is connected
        // or the type is neither Wi-Fi nor mobile.
        int networkType = 2;
        int strength = -20;
        try {
            ConnectivityManager cm = (ConnectivityManager)
                    this.activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    networkType = 2;
                    // With 101 levels the RSSI maps to 0..100, and subtracting 100 moves it to
                    // -100..0; a broadcast without EXTRA_NEW_RSSI passes -1 as the RSSI.
                    int level = WifiManager.calculateSignalLevel(intent.getIntExtra(WifiManager.EXTRA_NEW_RSSI, -1), 101);
                    wifiLevel = level - 100;
                    strength = wifiLevel;
                } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                    networkType = 1;

                    // 蜂窝网络沿用最近一次记录的信号强度
                    strength = signalLevel;
                }
            }
        } catch (Exception e) {
            Log.e("xgame-log", "EvtNetwork.updateNetworkState Exception: " + e.toString());
        }
        // Reports on every received broadcast, even when the values did not change.
        EvtHelper.nativeNetworkStateChanged(networkType, strength);

    }

    public int currentSignalLevel() {
        int strength = -20;
        // Uses the cellular level for type 1 and the Wi-Fi level for both Wi-Fi and no connection.
        if (getNetworkType() == 1) {
            strength = signalLevel;
        } else {
            strength = wifiLevel;
        }
        return strength;
    }

    public int getNetworkType() {
        int networkType = 0;
        try {
            ConnectivityManager cm = (ConnectivityManager)
                    this.activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // A connected network that is not Wi-Fi counts as type 1; no active or connected
            // network gives 0.
            if (info != null && info.isConnected()) {
                if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    networkType = 2;
                } else {
                    networkType = 1;
                }
            }
        } catch (Exception e) {
            Log.d("xgame-log", e.toString());
            // A failed lookup is reported as Wi-Fi.
            networkType = 2;
        }
        return networkType;
    }


    public void startListening() {

        // The current state is sent before the listener is registered, so native code has a value
        // before the first signal callback.
        EvtHelper.nativeNetworkStateChanged(getNetworkType(), currentSignalLevel());

        try {
            if (!listening && null != signalListener && null != telephonyManager) {
                listening = true;
                telephonyManager.listen(signalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
            }
        }
        catch (Exception e) {
            Log.e("xgame-log", e.toString());
        }
    }

    public void stopListening() {
        try {
            if (listening && null != telephonyManager && null != signalListener) {
                listening = false;
                telephonyManager.listen(signalListener, PhoneStateListener.LISTEN_NONE);
            }
        } catch (Exception e) {

            Log.e("xgame-log", e.toString());
        }
    }

    private class SignalStrengthListener extends PhoneStateListener {
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);

            //只有使用蜂窝网络的时候才调用。
            if (getNetworkType() == 1) {
                int level = -20;
                try {
                    // With levels 0..4 and integer division, 0 gives -100, 2 gives -50 and 4 gives
                    // 0.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // 将 0-4 的信号等级换算到 -100..0
                        level = signalStrength.getLevel() * 100 / 4 - 100;
                    } else {
                        int gsmSignalStrength = signalStrength.getGsmSignalStrength();
                        // 99 is treated as 0; the value is then clamped to 0..31 and scaled, so 31
                        // gives 0, and 15 gives 1500/31 = 48, minus 100 = -52.
                        int asu = (gsmSignalStrength == 99 ? 0 : gsmSignalStrength);

                        if (asu < 0) {
                            asu = 0;
                        } else if (asu > 31) {
                            asu = 31;
                        }

                        level = asu * 100 / 31 - 100;
                    }
                } catch (Exception e) {
                    Log.d("xgame-log", e.toString());
                    level = -20;
                }
                // Native code is notified only when the computed level differs from the cached
                // one.
                if (level != signalLevel) {
                    signalLevel = level;
                    EvtHelper.nativeNetworkStateChanged(1, signalLevel);
                }
            }
        }
    }
}
