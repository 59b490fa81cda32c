/*
 * Sends battery broadcasts, thermal status, telephony signal strength and connectivity changes
 * into a launched activity, then checks what the engine was told by reading the recorded native
 * calls. Each helper sends its event and runs the main looper, so receivers and listeners have
 * reported before the test asserts. The Wi-Fi signal percentage is a static shadow setting, so the
 * after hook resets it to full and later tests do not inherit 0.7.
 */
package xgame;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import libxgame.ShadowEvtHelper;

import org.bradalix.lib.EvtHelper;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowWifiManager;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Battery, thermal and network state to the engine. */
public class DeviceStateTest extends GameTest {
    @After
    public void restoreWifiLevel() {
        ShadowWifiManager.setSignalLevelInPercent(1f);
    }

    /** Battery broadcasts reach the engine as (fraction, plugged), only when either changes. */
    @Test
    public void batteryChangesReachTheEngineOnlyWhenChanged() {
        launchRegistered();
        battery(45, 1);
        battery(45, 1);
        battery(45, 0);
        // Level 45 over scale 100 gives 0.45. The repeated broadcast sends nothing, and the second
        // call comes only from the change in plugged.
        assertEquals(List.of(List.of(0.45f, 1), List.of(0.45f, 0)), ShadowEvtHelper.calls("nativeBatteryPowerChanged2"));
    }

    private static void battery(int level, int plugged) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", level).putExtra("scale", 100).putExtra("plugged", plugged));
        idle();
    }

    /** While the engine listens (also across a trip to the background), thermal status reaches it; stopping removes the listener. */
    @Test
    public void thermalStatusReachesTheEngineWhileItListens() {
        launchRegistered();
        ShadowPowerManager power = shadowOf((PowerManager) activity.getSystemService(Context.POWER_SERVICE));
        // Listening starts before the trip through stop and restart, and afterwards exactly one
        // listener is registered, not two.
        EvtHelper.capiSetThermalListen(true);
        idle();
        toBackgroundAndBack();
        assertEquals(1, power.getThermalStatusListeners().size());
        power.setCurrentThermalStatus(PowerManager.THERMAL_STATUS_SEVERE);
        idle();
        // One status change produces one call that carries the status value.
        assertEquals(List.of(List.of(PowerManager.THERMAL_STATUS_SEVERE)), ShadowEvtHelper.calls("nativeOnThermalStatusChanged"));
        EvtHelper.capiSetThermalListen(false);
        idle();
        assertTrue(power.getThermalStatusListeners().isEmpty());
    }

    private void toBackgroundAndBack() {
        // This is the lifecycle sequence an activity goes through when it is sent to the
        // background and brought back.
        controller.pause().stop().restart().start().resume();
        idle();
    }

    /** The monitor waits for the platform SDK (s_gray_btn_bg), then sends the network type and level, and each change. */
    @Test
    public void networkMonitorStartsAfterTheSdkAndReportsChanges() {
        launchRegistered();
        EvtHelper.capiStartNetworkMonitor();
        idle();
        // Started on its own, the monitor reports nothing until the SDK request below.
        assertTrue(ShadowEvtHelper.calls("nativeNetworkStateChanged").isEmpty());
        EvtHelper.capiRequestInitPlatformaSDK();
        idle();
        // Robolectric's device is on a mobile network with no signal level reported yet.
        assertEquals(List.of(List.of(1, 0)), ShadowEvtHelper.calls("nativeNetworkStateChanged"));
        signal(-93); // 3 of 4 bars
        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE));
        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Robolectric's WifiManager gives the level from this percentage, not from the RSSI.
        ShadowWifiManager.setSignalLevelInPercent(0.7f);
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(WifiManager.RSSI_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NEW_RSSI, -60));
        idle();
        // Null active network info means there is no connection; the connectivity broadcast
        // announces it.
        connectivity.setActiveNetworkInfo(null);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        signal(-100); // 2 bars, off the mobile network: not sent
        // 3 of 4 bars is -25; Wi-Fi at level 70 of 100 is -30; no connection gives the defaults (2, -20).
        assertEquals(List.of(List.of(1, 0), List.of(1, -25), List.of(2, -30), List.of(2, -20)),
                ShadowEvtHelper.calls("nativeNetworkStateChanged"));
    }

    /** A GSM signal of this RSSI (dBm) reaches the phone's listeners. */
    private static void signal(int rssi) {
        TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        // Only the GSM part carries a value and the other technologies are empty instances, so the
        // level comes from the RSSI passed in; idle then lets the listeners report.
        shadowOf(phone).setSignalStrength(new SignalStrength(new CellSignalStrengthCdma(),
                CellSignalStrengthGsmBuilder.newBuilder().setRssi(rssi).build(), new CellSignalStrengthWcdma(),
                new CellSignalStrengthTdscdma(), new CellSignalStrengthLte(), new CellSignalStrengthNr()));
        idle();
    }
}
