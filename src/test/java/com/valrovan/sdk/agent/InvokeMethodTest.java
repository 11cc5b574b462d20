/*
 * Exercises invokeMethod and its neighbouring SDK calls after init, or after init and login,
 * against the test server. Answers come back in two ways: as the return value of invokeMethod, or
 * as onMethodResult events recorded by the base listener. answer() clears the events first, so
 * each answer it returns comes only from that one call. The tests cover values taken from the init
 * answer, the kept device id sent with events, power-save detection, daily notification alarms,
 * reports reaching every assist platform, sendValrovanUid, exit and verifyMobile.
 */
package com.valrovan.sdk.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.provider.Settings;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.huawei.hms.jos.games.Games;
import com.valrovan.sdk.SdkTestBase;
import com.valrovan.sdk.common.CommonHolder;
import com.valrovan.sdk.common.ThirdAssistPlatformWrapper;
import com.valrovan.sdk.logic.AssistSdkManager;
import com.valrovan.sdk.logic.EventReporter;
import com.valrovan.sdk.open.CallbackHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBuild;

public class InvokeMethodTest extends SdkTestBase {

    /** An assist platform named in the game's manifest meta-data. */
    public static class ManifestAssist extends ThirdAssistPlatformWrapper {
        /**
         * The list is static, so the instance the SDK builds from the manifest and the game's
         * subclass both write to it. It is cleared at the start of the test that uses it because
         * nothing resets it between tests.
         */
        static final List<String> calls = new ArrayList<>();

        @Override
        public String getTag() {
            return "manifest";
        }

        @Override
        public void reportMethod(Activity activity, String methodName, String data) {
            calls.add(getTag() + " report:" + methodName + ":" + data);
        }

        @Override
        public void invokeMethod(Activity activity, String functionName, String data) {
            calls.add(getTag() + " invoke:" + functionName);
        }
    }

    /**
     * Returns whatever invokeMethod returns directly, for methods that answer synchronously
     * instead of through the listener.
     */
    private Object invoke(String method, String param) {
        return sdk().invokeMethod(activity, method, param);
    }

    /** What the game's listener heard from the method (JSON slashes unescaped). */
    private String answer(String method, String param) {
        events.clear();
        invoke(method, param);
        // JSONObject.toString escapes "/" as "\/", so the escapes are removed here to let the
        // expected URLs be written plainly.
        return events.toString().replace("\\/", "/");
    }

    private final CallbackHandler.OnVerifiMobileListener mobileListener = new CallbackHandler.OnVerifiMobileListener() {
        @Override
        public void onSuccess(String mobile) {
            events.add("mobile:" + mobile);
        }

        @Override
        public void onFailure(int code, String desc) {
            events.add("mobileFailure:" + code);
        }
    };

    @Test
    public void initDataAnswersComeFromTheServersInit() throws Exception {
        initSdk();
        assertEquals("[getRecord:{\"record_number\":\"京ICP备00000000号-1\",\"record_number_url\":\""
                + server.getBaseUrl() + "/page/record\"}]", answer("getRecord", ""));
        assertEquals("[getIpInfo:{\"ip_info\":\"127.0.0.1\"}]", answer("getIpInfo", ""));
        String token = CommonHolder.initResult.getAccessToken();
        assertEquals("[getAccessToken:{\"access_token\":\"" + token + "\"}]", answer("getAccessToken", ""));
        assertEquals(token, invoke("getAccessToken", ""));
        assertEquals("vk1001", invoke("getVertifyKey", ""));
        assertEquals(true, invoke("isVertify", ""));
        assertEquals(server.getBaseUrl() + "/page/h5", invoke("getH5Url", ""));
        assertEquals("[isSupportPc:{\"isSupport\":\"0\"}]", answer("isSupportPc", ""));
        // Only substrings are checked, because the order of keys in the JSON is not fixed.
        String parm = answer("getChannelParm", "");
        assertTrue(parm, parm.contains("\"ln_channel\":\"huawei\"") && parm.contains("\"ln_fusion_appid\":\"1001\""));
    }

    @Test
    public void theDeviceIdIsKeptAndSentWithEventsWithTheOaid() throws Exception {
        initSdk();
        // getDeviceUUIDSpec returns the uuid directly while getDeviceUUID answers through an
        // event. Asking a second time gives the same uuid, which shows it is kept rather than made
        // anew.
        String uuid = (String) invoke("getDeviceUUIDSpec", "");
        assertEquals("[getDeviceUUID:{\"uuid\":\"" + uuid + "\"}]", answer("getDeviceUUID", ""));
        assertEquals(uuid, invoke("getDeviceUUIDSpec", ""));

        int before = server.getEvents().size();
        // The arguments map to fields of the stored event: "o1" becomes order_id, 600 becomes
        // money and 3 becomes event_type, as the assertions below check.
        EventReporter.getInstance().reportEvent(activity, "o1", 600, "v1", 60, "1", 3, "adv");
        await(() -> server.getEvents().size() > before);
        Map<String, String> event = server.getEvents().get(before);
        String[] oaid = new String[1];
        // oaid[0] is read on the very next line, so this comparison relies on the callback running
        // before InitSdk returns.
        MdidSdkHelper.InitSdk(activity, true, (isSupport, supplier) -> oaid[0] = supplier.getOAID());
        assertEquals(oaid[0], event.get("oaid"));
        assertEquals(uuid, event.get("uuid"));
        assertEquals("3", event.get("event_type"));
        assertEquals("600", event.get("money"));
        assertEquals("o1", event.get("order_id"));
    }

    @Test
    public void powerSaveModeFollowsTheManufacturerRulesAndItsBroadcasts() throws Exception {
        // Xiaomi reads POWER_SAVE_MODE_OPEN; for HUAWEI a SmartModeStatus of 1 answers "0" and 4
        // answers "1"; any other maker falls back to PowerManager's power-save flag.
        ShadowBuild.setManufacturer("Xiaomi");
        Settings.System.putInt(activity.getContentResolver(), "POWER_SAVE_MODE_OPEN", 1);
        assertEquals("1", invoke("isPowerSaveMode", ""));
        ShadowBuild.setManufacturer("HUAWEI");
        Settings.System.putInt(activity.getContentResolver(), "SmartModeStatus", 1);
        assertEquals("0", invoke("isPowerSaveMode", ""));
        Settings.System.putInt(activity.getContentResolver(), "SmartModeStatus", 4);
        assertEquals("1", invoke("isPowerSaveMode", ""));
        ShadowBuild.setManufacturer("Google");
        shadowOf((PowerManager) activity.getSystemService(Context.POWER_SERVICE)).setIsPowerSaveMode(true);
        assertEquals("1", invoke("isPowerSaveMode", ""));

        // One receiver however often asked: one answer per broadcast.
        events.clear();
        // The manufacturer is still Google at this point, yet both the MIUI and the Huawei actions
        // are answered. An extra of false gives saveMode "0" and a state of 1 gives "1".
        activity.sendBroadcast(new Intent("miui.intent.action.POWER_SAVE_MODE_CHANGED").putExtra("POWER_SAVE_MODE_OPEN", false));
        await(() -> !events.isEmpty());
        activity.sendBroadcast(new Intent("huawei.intent.action.POWER_MODE_CHANGED_ACTION").putExtra("state", 1));
        await(() -> events.size() > 1);
        assertEquals("[isPowerSaveMode:{\"saveMode\":\"0\"}, isPowerSaveMode:{\"saveMode\":\"1\"}]", events.toString());
    }

    /**
     * Matches alarms by the "title" extra of the intent saved in each PendingIntent, and throws
     * AssertionError when none has that title.
     */
    private static ShadowAlarmManager.ScheduledAlarm alarmOf(ShadowAlarmManager alarms, String title) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (title.equals(shadowOf(alarm.operation).getSavedIntent().getStringExtra("title"))) {
                return alarm;
            }
        }
        throw new AssertionError("no alarm for " + title);
    }

    @Test
    public void setNotificationPostsDailyWhileTheDateIsInRange() throws Exception {
        // Times are in seconds here because the notification JSON takes seconds.
        long now = System.currentTimeMillis() / 1000;
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        // The JSON has no closing brace, and no alarm is scheduled for it.
        invoke("setNotification", "{\"title\":\"T\"");
        assertNull(alarms.peekNextScheduledAlarm());

        invoke("setNotification", "{\"title\":\"Gift\",\"content\":\"Come back\",\"startTime\":" + now
                + ",\"endTime\":" + (now + 3 * 86400) + ",\"pushTime\":" + (now + 3600) + "}");
        ShadowAlarmManager.ScheduledAlarm alarm = alarmOf(alarms, "Gift");
        // The trigger is pushTime floored to a whole minute and then turned into milliseconds; for
        // example, a pushTime of 1700003630 gives 28333393 minutes, which is 1700003580000 ms.
        assertEquals((now + 3600) / 60 * 60000, alarm.getTriggerAtMs());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        alarms.fireAlarm(alarm);
        await(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
        assertEquals("Gift", shadowOf(notifications).getAllNotifications().get(0).extras.getString("android.title"));

        // Past its end date the alarm posts nothing.
        notifications.cancelAll();
        // An alarm whose end date is already two days past is still scheduled, because alarmOf
        // finds it, but firing it posts nothing. The cancelAll above makes the empty check apply
        // only to this firing.
        invoke("setNotification", "{\"title\":\"Old\",\"content\":\"c\",\"startTime\":" + (now - 3 * 86400)
                + ",\"endTime\":" + (now - 2 * 86400) + ",\"pushTime\":" + now + "}");
        alarms.fireAlarm(alarmOf(alarms, "Old"));
        // A condition that is always true idles the main looper exactly once.
        await(() -> true);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void reportsReachManifestAndWrapperAssistPlatforms() throws Exception {
        ManifestAssist.calls.clear();
        // Putting the class name into the app's meta-data lets the SDK build its own
        // ManifestAssist instance from it.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.putString("ln_assist_sdk.test", ManifestAssist.class.getName());
        AssistSdkManager.getInstance(activity).setWrapper("game", new ManifestAssist() {
            @Override
            public String getTag() {
                return "game";
            }
        });
        sdk().reportMethod(activity, "pay", "{\"amount\":6}");
        invoke("enterGame", "{\"role_id\":\"r1\"}");
        // The calls are sorted because the order in which the two platforms are reached is not
        // asserted. invokeMethod reaches both report and invoke on each platform, while
        // reportMethod reaches report only.
        Collections.sort(ManifestAssist.calls);
        assertEquals("[game invoke:enterGame, game report:enterGame:{\"role_id\":\"r1\"}, game report:pay:{\"amount\":6}, "
                + "manifest invoke:enterGame, manifest report:enterGame:{\"role_id\":\"r1\"}, manifest report:pay:{\"amount\":6}]",
                ManifestAssist.calls.toString());
    }

    @Test
    public void badSendValrovanUidJsonKeepsTheEarlierUid() throws Exception {
        initAndLogin();
        invoke("sendValrovanUid", "{\"uid\":\"g1\",\"role_id\":\"r1\"}");
        // Malformed JSON; the role data sent next must still carry the uid "g1" from the earlier,
        // valid call.
        invoke("sendValrovanUid", "{uid:");
        sdk().setRoleData(activity, role("1"));
        await(() -> server.lastRole(loginUid) != null);
        assertEquals("g1", server.lastRole(loginUid).get("uid"));
    }

    @Test
    public void exitReachesTheGamesExitListener() {
        // No waiting is needed: the exit listener has already run when exit returns.
        sdk().exit(activity, () -> events.add("exit"));
        assertEquals("[exit]", events.toString());
    }

    @Test
    public void verifyMobileAnswersTheLoggedInUsersBoundMobile() throws Exception {
        // The bound mobile is stored on the server under this player's id before login, so it can
        // be found once the Huawei login completes.
        String playerId = Games.getPlayersClient(activity).getGamePlayer(true).getResult().getPlayerId();
        server.setAppSetting(FUSION_APP, "mobile.huawei:" + playerId, "13800000000");
        initAndLogin();
        sdk().verifyMobile(activity, mobileListener);
        assertEquals("mobile:13800000000", events.get(events.size() - 1));
        sdk().logout(activity);
        awaitEvent("logout");
        sdk().verifyMobile(activity, mobileListener);
        // After logout the code is -107, the same code given before any login in the next test.
        assertEquals("mobileFailure:-107", events.get(events.size() - 1));
    }

    @Test
    public void verifyMobileFailsWithoutLoginOrBoundMobile() throws Exception {
        initSdk();
        sdk().verifyMobile(activity, mobileListener);
        assertEquals("mobileFailure:-107", events.get(events.size() - 1));
        com.valrovan.sdk.logic.ProtocolManager.getInstance().agree(activity);
        sdk().login(activity);
        awaitEvent("login");
        sdk().verifyMobile(activity, mobileListener);
        // Once logged in but with no mobile bound, the failure code changes from -107 to -108.
        assertEquals("mobileFailure:-108", events.get(events.size() - 1));
    }
}
