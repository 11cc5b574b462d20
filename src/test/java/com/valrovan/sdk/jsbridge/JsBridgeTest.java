/*
 * Tests the JS bridge by entering the game with a type "3" role and running the main looper to a
 * point in the rebate sequence where a page dialog shows. Each test then calls callNative on that
 * page's "lnsdk" interface with the JSON a page would send, and checks webUrl, the dialogs and
 * started intents.
 */
package com.valrovan.sdk.jsbridge;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;

import com.valrovan.sdk.SdkTestBase;
import com.valrovan.sdk.common.CommonHolder;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * The SDK's web pages call its adapters through LnJsWebView's "lnsdk" interface.
 */
public class JsBridgeTest extends SdkTestBase {

    /** Logs in with a type "3" role and runs the clock to the given second of the rebate activity. */
    private void enterGameFor(int seconds) throws Exception {
        initAndLogin();
        sdk().setRoleData(activity, role("3"));
        // rebateTk appears once the server's rebate activity has arrived; the clock is advanced
        // only after that.
        await(() -> CommonHolder.rebateTk != null);
        // Advances the paused main looper: 3 s reaches the raffle page, and 5 s the float view's
        // page when the raffle is off.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The page showing on top. */
    private static LnJsWebView page() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The page is the first child of the latest dialog's content frame; the cast fails if some
        // other dialog is on top.
        return (LnJsWebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The page calls window.lnsdk.callNative(json). */
    private static void call(LnJsWebView page, String funcName, String... params) throws Exception {
        StringBuilder json = new StringBuilder("{\"funcName\":\"" + funcName + "\",\"params\":[");
        for (int i = 0; i < params.length; i++) {
            json.append(i == 0 ? "\"" : ",\"").append(params[i]).append('"');
        }
        json.append("],\"callbackFunc\":\"cb\"}");
        ((LnJsWebView.JsInterface) shadowOf(page).getJavascriptInterface("lnsdk")).callNative(json.toString());
        // Lets work posted by the adapter run before the caller asserts.
        await(() -> true);
    }

    @Test
    public void closeRaffleFromTheRafflePageClosesIt() throws Exception {
        server.setAppSetting(FUSION_APP, "rebate.open", "0");
        enterGameFor(3);
        assertEquals(server.getBaseUrl() + "/page/raffle", webUrl());
        Dialog raffle = ShadowDialog.getLatestDialog();
        call(page(), "closeRaffle");
        // Closing the raffle leaves no page URL, and its dialog is no longer showing.
        assertNull(webUrl());
        assertFalse(raffle.isShowing());
    }

    @Test
    public void openLnWebViewReplacesTheRaffleWithTheKeptRebatePage() throws Exception {
        server.setAppSetting(FUSION_APP, "rebate.open", "0");
        enterGameFor(3);
        call(page(), "openLnWebView");
        // The kept rebate page is built from the current access token and rebateTk, and the same
        // page view loads it.
        assertEquals(server.getBaseUrl() + "/page/rebate?access_token=" + CommonHolder.currentUser.getAccessToken()
                + "&tk=" + CommonHolder.rebateTk, webUrl());
        assertEquals(webUrl(), shadowOf(page()).getLastLoadedUrl());
    }

    @Test
    public void aCenterPageOpenedFromTheFloatViewsPageGivesItBackWhenClosed() throws Exception {
        // With the raffle pop off, the page on top at 5 s is the float view's own page.
        server.setAppSetting(FUSION_APP, "rebate.raffle_pop", "0");
        enterGameFor(5);
        String floatPage = webUrl();
        call(page(), "openCenterWebView", server.getBaseUrl() + "/page/center");
        assertEquals(server.getBaseUrl() + "/page/center", webUrl());
        ShadowDialog.getLatestDialog().onBackPressed();
        // Back on the center page closes it, and the float view's page becomes the current URL
        // again.
        await(() -> !(server.getBaseUrl() + "/page/center").equals(webUrl()));
        assertEquals(floatPage, webUrl());
    }

    @Test
    public void openUrlOpensTheBrowser() throws Exception {
        server.setAppSetting(FUSION_APP, "rebate.open", "0");
        enterGameFor(3);
        // openUrl hands the address to an ACTION_VIEW intent rather than to a web page of the SDK.
        call(page(), "openUrl", "https://example.com/vip");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.com/vip", intent.getDataString());
    }
}
