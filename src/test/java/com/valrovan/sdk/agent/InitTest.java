/*
 * Checks which platforms init starts by reading private fields of the SDK's agent through
 * reflection after init has run against the test server. The server's open_login and open_pay
 * settings for the fusion app decide the split: both off keeps only the default platform, both on
 * keeps only the Huawei channel, and one of each runs both. The other tests cover init without
 * channel assets, an init the server refuses, a channel init that keeps failing, missing manifest
 * meta-data, and a countdown cover that shows only once.
 */
package com.valrovan.sdk.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.huawei.hms.jos.JosAppsClient;
import com.valrovan.official.common.ValroVanContext;
import com.valrovan.sdk.GameActivity;
import com.valrovan.sdk.SdkTestBase;
import com.valrovan.sdk.common.CommonHolder;
import com.valrovan.sdk.common.Platform;
import com.valrovan.sdk.open.ValroVanSdk;
import com.valrovan.sdk.view.RedBateGetDialogNew;
import com.valrovan.sdk.vo.AppInfo;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class InitTest extends SdkTestBase {

    /**
     * A game activity whose package ships no channel assets: the SDK is not repackaged.
     */
    public static class PlainGameActivity extends GameActivity {
        /**
         * Hands back the system's assets instead of the app's, so the channel assets cannot be
         * found and SdkAgent.isRepackaged() reports false.
         */
        @Override
        public AssetManager getAssets() {
            return Resources.getSystem().getAssets();
        }
    }

    /**
     * A Huawei platform counts as initialized when its preferencesHelper field is non-null; the
     * cast requires the agent's thirdPartyPlatform field to hold a Platform.
     */
    private boolean huaweiInitialized() throws Exception {
        Object agent = field(sdk(), "agent");
        Platform huawei = (Platform) field(agent, "thirdPartyPlatform");
        return field(huawei, "preferencesHelper") != null;
    }

    /**
     * The value is unboxed to a boolean, so a null valrovanNeeded would throw NullPointerException
     * here.
     */
    private boolean defaultPlatformNeeded() throws Exception {
        return (Boolean) field(field(sdk(), "agent"), "valrovanNeeded");
    }

    /**
     * getDeclaredField looks only at the target's runtime class, so a field declared on a
     * superclass throws NoSuchFieldException.
     */
    private static Object field(Object target, String name) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    /**
     * The switches must be stored on the server before initSdk, because the server reads them when
     * it answers init. The events list must then be exactly [init], with an access token kept.
     */
    private void initWithSwitches(String openLogin, String openPay) throws Exception {
        server.setAppSetting(FUSION_APP, "open_login", openLogin);
        server.setAppSetting(FUSION_APP, "open_pay", openPay);
        initSdk();
        assertEquals("[init]", events.toString());
        assertNotNull(CommonHolder.initResult.getAccessToken());
    }

    @Test
    public void noSwitchOpenInitializesOnlyTheDefaultPlatform() throws Exception {
        initWithSwitches("0", "0");
        assertTrue(defaultPlatformNeeded());
        assertFalse(huaweiInitialized());
    }

    @Test
    public void bothSwitchesOpenInitializeOnlyTheChannelPlatform() throws Exception {
        initWithSwitches("1", "1");
        assertFalse(defaultPlatformNeeded());
        assertTrue(huaweiInitialized());
        assertEquals("127.0.0.1", CommonHolder.ipInfo);
        // Both values come back in the test server's init answer and are only stored on the
        // channel-only path tested here.
        assertEquals("r1001", CommonHolder.rebateAppId);
    }

    @Test
    public void oneSwitchOpenInitializesBothPlatforms() throws Exception {
        initWithSwitches("1", "0");
        assertTrue(defaultPlatformNeeded());
        assertTrue(huaweiInitialized());
    }

    @Test
    public void withoutChannelAssetsTheDefaultPlatformRunsTheServerInit() throws Exception {
        // The activity is built separately, and getInstance is called on it first so the singleton
        // is tied to an activity that has no channel assets.
        PlainGameActivity plain = Robolectric.buildActivity(PlainGameActivity.class).setup().get();
        ValroVanSdk sdk = ValroVanSdk.getInstance(plain);
        assertFalse(SdkAgent.isRepackaged());
        // Without the shipped assets nothing names the server, so the host is pointed at the test
        // server's base URL by hand before init.
        CommonHolder.host = server.getBaseUrl();
        sdk.init(plain, new AppInfo(DEFAULT_APP, "3b9d5e7a1c4f6028"), initListener);
        awaitEvent("init");
        assertEquals("[init]", events.toString());
        assertTrue(CommonHolder.isSdkSessionValid());
        assertEquals(DEFAULT_APP, ValroVanContext.appInfo.getAppId());
    }

    @Test
    public void aRefusedInitReachesOnFailureWithTheServersCode() throws Exception {
        // The instance is created first, so the unknown fusion app id written next is the value
        // init sends. The server answers it with code 1001, and no session is left valid.
        sdk();
        CommonHolder.fusionAppId = "9999";
        initSdk();
        assertEquals("[initFailure:1001]", events.toString());
        assertFalse(CommonHolder.isSdkSessionValid());
    }

    @Test
    public void aChannelInitFailingTwiceIsRetriedOnceAndReportedOnce() throws Exception {
        server.setAppSetting(FUSION_APP, "open_login", "1");
        server.setAppSetting(FUSION_APP, "open_pay", "1");
        // The next two channel inits fail with the given code. A single initFailure:-201 shows
        // there is one retry and one report, not a report for each failure.
        JosAppsClient.failNextInits(907135003, 2);
        initSdk();
        assertEquals("[initFailure:-201]", events.toString());
    }

    @Test
    public void anAppWithoutMetaDataInits() throws Exception {
        // Removing the app's meta-data entirely checks that init still succeeds without it.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData = null;
        initSdk();
        assertEquals("[init]", events.toString());
    }

    @Test
    public void theCountdownCoverShowsOnTheFirstInitOnly() throws Exception {
        server.setAppSetting(FUSION_APP, "countdown_cover", "1");
        initSdk();
        await(() -> ShadowDialog.getLatestDialog() instanceof RedBateGetDialogNew);
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first.isShowing());
        first.dismiss();
        events.clear();
        // The second init runs in the same process after the first cover was dismissed.
        initSdk();
        // The sleep gives any background work time to post a dialog, and the idle after it runs
        // whatever was posted. The latest dialog is still the first one, so the second init showed
        // no cover.
        Thread.sleep(500);
        await(() -> true);
        assertTrue(ShadowDialog.getLatestDialog() == first);
    }
}
