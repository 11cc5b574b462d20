/*
 * Drives login through init, agreeing to the protocol, the channel login and the server login, and
 * checks what reaches the game's listeners and CommonHolder. registrations() counts the
 * "$RegisterAccount" events recorded by HiAnalytics, which tells a new user apart from a returning
 * one. The other tests cover a stop in the middle of the server login, login by device when
 * channel login is off, a forced update, a declined protocol, a refused server login and logout.
 */
package com.valrovan.sdk.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.huawei.hms.analytics.HiAnalyticsInstance;
import com.valrovan.activity.ValroVanUpdateActivity;
import com.valrovan.sdk.SdkTestBase;
import com.valrovan.sdk.common.CommonHolder;

import java.lang.reflect.Field;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class LoginTest extends SdkTestBase {

    private int registrations() {
        return Collections.frequency(HiAnalyticsInstance.getRecordedEvents(), "$RegisterAccount");
    }

    @Test
    public void huaweiLoginReachesTheGameWithTheServersUnionUid() throws Exception {
        // The count is taken first so the check is relative to whatever was recorded before: the
        // first login adds exactly one registration.
        int before = registrations();
        initAndLogin();
        assertNotNull(loginUid);
        assertEquals(loginUid, CommonHolder.unionUid);
        assertEquals(loginUid, CommonHolder.currentUser.getUnion_uid());
        assertEquals(before + 1, registrations());

        // The same player logs in again: the same union uid, not a new user.
        events.clear();
        String first = loginUid;
        sdk().login(activity);
        awaitEvent("login");
        assertEquals(first, loginUid);
        // A second login by the same player gives the same union uid and adds no registration.
        assertEquals(before + 1, registrations());
    }

    @Test
    public void aStopDuringTheServerLoginLeavesLoginWorking() throws Exception {
        initSdk();
        com.valrovan.sdk.logic.ProtocolManager.getInstance().agree(activity);
        sdk().login(activity);
        // runTasksUntil stops right after the task that sets loginBusy, so the server login is
        // still in flight when onStop runs. The login after it must still finish with exactly one
        // login event.
        runTasksUntil(() -> CommonHolder.loginBusy);
        sdk().onStop(activity);
        sdk().login(activity);
        awaitEvent("login");
        assertEquals("[init, login:" + loginUid + "]", events.toString());
    }

    @Test
    public void withLoginClosedTheDefaultPlatformLogsInByDevice() throws Exception {
        server.setAppSetting(FUSION_APP, "open_login", "0");
        initAndLogin();
        assertEquals("[init, login:" + loginUid + "]", events.toString());
        // With channel login off, the default platform logs in and its user carries an access
        // token.
        assertNotNull(CommonHolder.currentUser.getAccessToken());
    }

    @Test
    public void aForcedUpdateStopsLoginAtTheUpdateScreen() throws Exception {
        // A minimum version of 9.0.0 on the server forces the update screen.
        server.setAppSetting(FUSION_APP, "min_version", "9.0.0");
        initSdk();
        sdk().login(activity);
        Intent started = null;
        long end = System.currentTimeMillis() + 10000;
        // Idles the looper and polls for the next started activity for up to 10 seconds, because
        // the update screen is launched from asynchronous work.
        while (started == null && System.currentTimeMillis() < end) {
            await(() -> true);
            started = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(ValroVanUpdateActivity.class.getName(), started.getComponent().getClassName());
        // The wait confirms that no login event arrives afterwards and that no union uid is set.
        Thread.sleep(300);
        await(() -> true);
        assertEquals("[init]", events.toString());
        assertNull(CommonHolder.unionUid);
    }

    @Test
    public void decliningTheProtocolReportsALoginFailure() throws Exception {
        initSdk();
        // The protocol is not agreed first here, so login shows it as an AlertDialog. Pressing the
        // negative button gives loginFailure:-109.
        sdk().login(activity);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog protocol = ShadowAlertDialog.getLatestAlertDialog();
        protocol.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        await(() -> events.size() == 2);
        assertEquals("[init, loginFailure:-109]", events.toString());
    }

    @Test
    public void aRefusedServerLoginReportsFailure() throws Exception {
        initSdk();
        // The init token is swapped for "expired" through reflection; the server refuses it with
        // 1003, and loginBusy is cleared after the failure.
        Field token = CommonHolder.initResult.getClass().getDeclaredField("access_token");
        token.setAccessible(true);
        token.set(CommonHolder.initResult, "expired");
        com.valrovan.sdk.logic.ProtocolManager.getInstance().agree(activity);
        sdk().login(activity);
        awaitEvent("loginFailure");
        assertEquals("[init, loginFailure:1003]", events.toString());
        assertTrue(!CommonHolder.loginBusy);
    }

    @Test
    public void logoutReachesTheLogoutListenerAndClearsTheUnionUid() throws Exception {
        initAndLogin();
        sdk().logout(activity);
        awaitEvent("logout");
        assertNull(CommonHolder.unionUid);
    }
}
