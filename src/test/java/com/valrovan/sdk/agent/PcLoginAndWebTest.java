/*
 * Tests three SDK entry points: getPcLoginCode through invokeMethod, QR login through
 * scanWithSerZone, and openWebUrl. A scan goes from the game activity to
 * RequestPermissionActivity, which asks for the camera and starts the zxing SCAN intent. Its
 * finished result is then fed back to the game activity by hand, and the outcome is read from
 * toasts and from the server. openWebUrl outcomes are read from the "url" extra of the
 * FloatWebViewActivity that gets started.
 */
package com.valrovan.sdk.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.valrovan.activity.FloatWebViewActivity;
import com.valrovan.activity.RequestPermissionActivity;
import com.valrovan.sdk.SdkTestBase;
import com.valrovan.sdk.common.CommonMessages;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class PcLoginAndWebTest extends SdkTestBase {

    /** Starts the scan as the game does and returns the permission activity it opened. */
    private ActivityController<RequestPermissionActivity> startScan(ShadowActivity.IntentForResult[] started) {
        sdk().scanWithSerZone(activity, "{\"server_zone\":\"s1\"}");
        // started[0] keeps the for-result intent so a test can later deliver the permission
        // activity's result back to the game activity against that same request.
        started[0] = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RequestPermissionActivity.class.getName(), started[0].intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, which is where it checks
        // the camera permission.
        return Robolectric.buildActivity(RequestPermissionActivity.class, started[0].intent).setup();
    }

    private String toastAfter(Runnable action) throws Exception {
        // Resetting first stops a toast from an earlier step from satisfying the await.
        ShadowToast.reset();
        action.run();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private String startedUrl() throws Exception {
        Intent[] started = new Intent[1];
        // Each poll pops one started activity. The first one found must be FloatWebViewActivity,
        // or the assertion below fails.
        await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(FloatWebViewActivity.class.getName(), started[0].getComponent().getClassName());
        return started[0].getStringExtra("url");
    }

    @Test
    public void getPcLoginCodeAnswersTheServersCodeForTheUser() throws Exception {
        initAndLogin();
        events.clear();
        sdk().invokeMethod(activity, "getPcLoginCode", "{\"server_zone\":\"s1\"}");
        awaitEvent("getPcLoginCode");
        String code = new JSONObject(events.get(0).substring("getPcLoginCode:".length())).getString("code");
        // The server maps this six-digit code to the user who asked for it, checked on the next
        // line.
        assertTrue(code, code.matches("\\d{6}"));
        assertEquals(loginUid, server.pcCodeUser(code));
    }

    @Test
    public void aScannedTicketIsBoundOnceAndTheServersAnswerShows() throws Exception {
        initAndLogin();
        // With the camera granted, the permission activity starts the scanner at once, with no
        // permission request.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        String ticket = server.createQrTicket();
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        RequestPermissionActivity scan = startScan(started).get();
        Intent scanner = shadowOf(scan).getNextStartedActivityForResult().intent;
        assertEquals("com.google.zxing.client.android.SCAN", scanner.getAction());
        // The scanner answers with the ticket in SCAN_RESULT; the permission activity then
        // finishes and exposes a result code and intent, which are captured so they can be
        // delivered twice.
        shadowOf(scan).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", ticket));
        assertTrue(scan.isFinishing());
        int code = shadowOf(scan).getResultCode();
        Intent result = shadowOf(scan).getResultIntent();

        // The first delivery binds the ticket to the logged-in user and shows the success toast.
        assertEquals("登录成功", toastAfter(() -> shadowOf(activity).receiveResult(started[0].intent, code, result)));
        assertEquals(loginUid, server.qrTicketUser(ticket));
        // The same ticket again: the server's refusal shows.
        assertEquals("二维码无效或已使用", toastAfter(() -> shadowOf(activity).receiveResult(started[0].intent, code, result)));
        // A result without scan_result.
        assertEquals("二维码为空", toastAfter(() -> sdk().onActivityResult(10086, Activity.RESULT_OK, new Intent())));
    }

    @Test
    public void aDeniedCameraFinishesTheScanCancelled() throws Exception {
        initAndLogin();
        // Denying the camera forces the runtime request path, whose denial is simulated below.
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        RequestPermissionActivity scan = startScan(new ShadowActivity.IntentForResult[1]).get();
        String[] asked = shadowOf(scan).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.CAMERA, asked[0]);
        scan.onRequestPermissionsResult(shadowOf(scan).getLastRequestedPermission().requestCode, asked,
                new int[] {PackageManager.PERMISSION_DENIED});
        assertTrue(scan.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scan).getResultCode());
    }

    @Test
    public void openWebUrlOpensTheExchangedUrlOrTheGivenOneWhenTheExchangeFails() throws Exception {
        initAndLogin();
        sdk().openWebUrl(activity, "lnSdkUrl://uc/user/bind");
        String url = startedUrl();
        assertTrue(url, url.startsWith(server.getBaseUrl() + "/page/uc/user/bind?access_token="));

        ShadowToast.reset();
        // For this address the exchange fails, so the SDK opens the given URL unchanged and shows
        // the redirect error toast.
        sdk().openWebUrl(activity, "https://game.example/help");
        assertEquals("https://game.example/help", startedUrl());
        assertEquals(CommonMessages.Texts.redirectErrorMsg, ShadowToast.getTextOfLatestToast());
    }
}
