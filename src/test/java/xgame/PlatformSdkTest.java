/*
 * Checks the SDK bridge from both ends: PlatformSDKNativeInterface calls that must reach
 * SQwanCore, and SQwanCore events that must reach the engine as messages recorded by
 * ShadowEvtHelper. Most calls are posted, so each is followed by idle() before SQwanCore's fields
 * or the messages are read. Until capiRequestInitPlatformaSDK has run, game actions queue and
 * web-page and agreement calls do not reach SQwanCore; after clearPlatformSDK the interface
 * refuses them. Fields of the SQwanCore instance both steer its answers, such as signIn and paid,
 * and record what it was asked.
 */
package xgame;

import android.os.Bundle;

import com.sqwan.msdk.SQwanCore;

import libxgame.ShadowEvtHelper;

import org.bradalix.lib.EvtHelper;
import org.bradalix.lib.PlatformSDKItemShare;
import org.bradalix.lib.PlatformSDKNativeInterface;
import org.bradalix.lib.PlatformSDKPayParams;
import org.bradalix.lib.PlatformSDKRoleReport;
import org.bradalix.lib.PlatformSdkBase;
import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Platform SDK init (code 16) and the SDK calls of PlatformSDKNativeInterface (codes 20–29, 51, 100–108). */
public class PlatformSdkTest extends GameTest {
    private SQwanCore sq;

    @Before
    public void takeSdk() {
        // JUnit runs the base class's @Before first, so this reads SQwanCore after its statics
        // have been restored.
        sq = SQwanCore.getInstance();
    }

    /** Starts the activity and lets the engine ask for the SDK init, as a starting engine does. */
    private void launchAndInitSdk() {
        launchRegistered();
        EvtHelper.capiRequestInitPlatformaSDK();
        idle();
    }

    @Test
    public void initThenLoginAndPayReachTheSdkAndTheirResultsTheEngine() {
        launchRegistered();
        EvtHelper.capiStartNetworkMonitor();
        idle();
        // The network monitor waits for the SDK init to finish.
        assertTrue(ShadowEvtHelper.calls("nativeNetworkStateChanged").isEmpty());
        assertFalse(PlatformSDKNativeInterface.isInitSuccessed());
        EvtHelper.capiRequestInitPlatformaSDK();
        idle();
        assertTrue(PlatformSDKNativeInterface.isInitSuccessed());
        // Finishing init sends the first network state, exactly once.
        assertEquals(1, ShadowEvtHelper.calls("nativeNetworkStateChanged").size());

        PlatformSDKNativeInterface.login();
        idle();
        // With no account signed in, login answers 1001 with -1 and a reason.
        assertEquals(Arrays.asList(1001, -1, "no account signed in"), ShadowEvtHelper.messages.get(0));
        sq.signIn("g1", "p1", "tok-1");
        PlatformSDKNativeInterface.login();
        PlatformSDKNativeInterface.logout();
        PlatformSDKNativeInterface.swichLogin();
        idle();
        List<Object> loggedIn = Arrays.asList(1000, null, "tok-1");
        // After signIn, login, logout and swichLogin each post 1000 with a null second field and
        // the account token.
        assertEquals(Arrays.asList(loggedIn, loggedIn, loggedIn), ShadowEvtHelper.messages(1000));

        PlatformSDKPayParams order = new PlatformSDKPayParams();
        order.order_no = "o-7";
        order.subject = "60 gems";
        order.sid = 12;
        order.serverName = "s12";
        order.roleId = 99L;
        order.roleName = "hero";
        order.roleLevel = 30;
        order.money = 6f;
        order.radio = 10;
        // The order reaches SQwanCore as order number, subject, a fixed currency name, sid and
        // roleId as strings, server name, merchant parameter, role name and level, money, and
        // radio.
        PlatformSDKNativeInterface.pay(order);
        idle();
        // An unpaid order answers 1007 with -1.
        assertEquals(Arrays.asList(1007, -1, "unpaid"), ShadowEvtHelper.messages(1007).get(0));
        // An empty merchant parameter is filled with the current time.
        assertEquals(Arrays.asList("o-7", "60 gems", "元宝", "12", "s12", order.cp_param, "99", "hero", 30, 6f, 10),
                Arrays.asList(sq.lastPay));
        // pay writes the filled-in value back into order.cp_param, and it is 13 digits long, the
        // length of a millisecond time.
        assertTrue(order.cp_param.matches("\\d{13}"));
        sq.paid = true;
        PlatformSDKNativeInterface.pay(order);
        idle();
        // With paid set, the same order answers once with 1006.
        assertEquals(1, ShadowEvtHelper.messages(1006).size());
    }

    @Test
    public void gameActionsQueueUpTo32UntilTheSdkIsReady() throws Exception {
        launchRegistered();
        // XGameSdk takes no game actions: the engine is told so, and the interface drops them.
        assertFalse(PlatformSDKNativeInterface.availableSubmitGameAction());
        // The action is refused without queueing, since availableSubmitGameAction is false.
        PlatformSDKNativeInterface.submitGameAction(5);
        idle();
        assertEquals(0, pendingCount());
        // Sent to the handler directly (as the engine can through getHandler), code 102 queues, at most 32.
        for (int i = 0; i < 33; i++) {
            // Sends 33 messages, one over the limit; the 33rd is dropped, so the count stops at
            // 32.
            EvtHelper.getHandler().sendMessage(EvtHelper.getHandler().obtainMessage(102, i, 0));
        }
        idle();
        assertEquals(32, pendingCount());
        EvtHelper.capiRequestInitPlatformaSDK();
        idle();
        // Init drains the whole queue to 0.
        assertEquals(0, pendingCount());
        assertTrue(PlatformSDKNativeInterface.isInitSuccessed());
        EvtHelper.getHandler().sendMessage(EvtHelper.getHandler().obtainMessage(102, 1, 0));
        idle();
        // Once the SDK is ready, a 102 is passed on rather than queued.
        assertEquals(0, pendingCount());
    }

    @Test
    public void webPageAndAgreementReachTheSdkOnlyOnceItIsReady() {
        launchRegistered();
        // Before init, both calls are posted and return true, yet SQwanCore receives neither.
        assertTrue(PlatformSDKNativeInterface.showWebPage("https://example.com/a"));
        assertTrue(PlatformSDKNativeInterface.showAgreement());
        idle();
        assertNull(sq.lastWebUrl);
        assertFalse(sq.agreementShown);
        EvtHelper.capiRequestInitPlatformaSDK();
        idle();
        PlatformSDKNativeInterface.showWebPage("https://example.com/b");
        PlatformSDKNativeInterface.showAgreement();
        idle();
        assertEquals("https://example.com/b", sq.lastWebUrl);
        assertTrue(sq.agreementShown);
        // Once the SDK has finished its exit it is cleared, while the activity still stands: neither is posted.
        EvtHelper.clearPlatformSDK();
        assertFalse(PlatformSDKNativeInterface.showWebPage("https://example.com/c"));
        assertFalse(PlatformSDKNativeInterface.showAgreement());
    }

    @Test
    public void roleReportTypesMapToCreateSubmitAndUpgrade() {
        launchAndInitSdk();
        // The index is the report type: type 0 makes no call, and types 1 to 3 call the SDK member
        // named at that index.
        String[] calls = {null, "creatRoleInfo", "submitRoleInfo", "upgradeRoleInfo"};
        for (int type = 0; type < 4; type++) {
            // Cleared each round, so a null after type 0 proves that no call was made.
            sq.lastRoleCall = null;
            PlatformSDKRoleReport role = new PlatformSDKRoleReport();
            role.type = type;
            role.zoneId = 3;
            role.srvOpenTime = 1700000000L;
            role.zoneName = "z3";
            role.roleId = 42L;
            role.roleName = "hero";
            role.roleLevel = 7;
            role.balance = 100L;
            role.partyName = "guild";
            role.vipLevel = 2;
            role.roleCreateTime = 1700000100L;
            role.roleUpdateTime = 1700000200L;
            PlatformSDKNativeInterface.roleReport(role);
            idle();
            assertEquals("type " + type, calls[type], sq.lastRoleCall);
            if (type > 0) {
                // All fields are sent as strings. roleLevelMTime is -1 for a new role (type 1) and
                // the update time otherwise.
                assertEquals("3|1700000000|z3|42|hero|7|100|guild|2|1700000100|" + (type == 1 ? "-1" : "1700000200"),
                        String.join("|", sq.lastRoleInfo.get("serverId"), sq.lastRoleInfo.get("serverTime"),
                                sq.lastRoleInfo.get("serverName"), sq.lastRoleInfo.get("roleId"),
                                sq.lastRoleInfo.get("roleName"), sq.lastRoleInfo.get("roleLevel"),
                                sq.lastRoleInfo.get("balance"), sq.lastRoleInfo.get("partyName"),
                                sq.lastRoleInfo.get("vipLevel"), sq.lastRoleInfo.get("roleCTime"),
                                sq.lastRoleInfo.get("roleLevelMTime")));
            }
        }
    }

    @Test
    public void otherEntriesReachTheirSdkMembers() {
        launchAndInitSdk();
        PlatformSDKNativeInterface.onAgeIconClick();
        idle();
        // The age-icon click asks SQwanCore for the showAgeAppropriate feature.
        assertEquals("showAgeAppropriate", sq.lastFeature);
        PlatformSDKNativeInterface.reviewApp();
        // Members the base leaves empty: they must take their arguments and post nothing.
        PlatformSDKNativeInterface.showFloatView(true);
        PlatformSDKNativeInterface.destroyFloatView();
        PlatformSDKNativeInterface.showCertificationView(true);
        PlatformSDKNativeInterface.getCertificationStatus();
        PlatformSDKNativeInterface.onNaverButtonClick();
        PlatformSDKNativeInterface.setTrialState(true);
        PlatformSDKNativeInterface.ItemShare(new PlatformSDKItemShare());
        PlatformSDKNativeInterface.callExtendFunc("share", "{\"id\":1}");
        // Text that is not JSON must not throw.
        PlatformSDKNativeInterface.callExtendFunc("share", "not json");
        PlatformSDKNativeInterface.onCSBtnClick();
        idle();
        // Across all these calls, the only message posted is [1009, 3, 18].
        assertEquals(Arrays.asList(Arrays.asList(1009, 3, 18)), ShadowEvtHelper.messages);
        // XGameSdk sets neither id.
        assertNull(PlatformSDKNativeInterface.getGidPidMarker());
    }

    /** What the SDK starts by itself: the float window's account switch (1002, 1003 without an account), back to game login (1004), a screenshot. */
    @Test
    public void sdkOwnAccountSwitchLogoutAndScreenshotReachTheEngine() {
        launchAndInitSdk();
        sq.signIn("g2", "p2", "tok-2");
        // The float-window switch with an account signed in posts 1002 carrying the token.
        sq.switchAccountFromFloatWindow();
        // backToGameLogin posts 1004 alone, and the switch after it finds no account and posts
        // 1003 with -1.
        sq.backToGameLogin();
        sq.switchAccountFromFloatWindow();
        idle();
        assertEquals(Arrays.asList(Arrays.asList(1002, null, "tok-2"), Arrays.asList(1004),
                Arrays.asList(1003, -1, "no account signed in")), ShadowEvtHelper.messages);
        // gameStarted is set before asking for a screenshot, which comes back 8 pixels wide.
        EvtHelper.gameStarted = true;
        assertEquals(8, sq.requestScreenshot().getWidth());
    }

    /** startExtension: the SDK's age icon URL goes to the engine as 1014; with no icon, nothing. */
    @Test
    public void ageIconUrlReachesTheEngineOnlyWhenTheSdkHasOne() {
        launchAndInitSdk();
        PlatformSDKNativeInterface.startExtension();
        idle();
        // startExtension asks SQwanCore for the age_appropriate_icon feature. With no data stored
        // for that feature, nothing is posted.
        assertEquals("age_appropriate_icon", sq.lastFeature);
        assertTrue(ShadowEvtHelper.messages.isEmpty());
        Bundle icon = new Bundle();
        icon.putString("age_appropriate_icon", "https://example.com/age12.png");
        // Stores a bundle under that feature key holding the icon URL, which the next
        // startExtension sends to the engine as 1014.
        sq.featureData.put("age_appropriate_icon", icon);
        PlatformSDKNativeInterface.startExtension();
        idle();
        assertEquals(Arrays.asList(Arrays.asList(1014, "https://example.com/age12.png")), ShadowEvtHelper.messages);
    }

    private static int pendingCount() throws Exception {
        // Reads the private pendingCount of the current platform SDK object by reflection, so that
        // object must already exist, as it does after launchRegistered.
        java.lang.reflect.Field f = PlatformSdkBase.class.getDeclaredField("pendingCount");
        f.setAccessible(true);
        return f.getInt(EvtHelper.getPlatformSDK());
    }
}
