/*
 * Checks what setRoleData sets off: the role kept on the server, an assist "collect" call, the
 * float button, and the anti-addiction timer that opens CertActivity once the trial ends and then
 * a blocking dialog. onStop and onStart pause and resume that timer. The static helpers idNumber,
 * awaitStarted and submitCert are shared with PayTest, which uses them to certify a user before an
 * order.
 */
package com.valrovan.sdk.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.huawei.hms.analytics.HiAnalyticsInstance;
import com.valrovan.activity.FloatWebViewActivity;
import com.valrovan.official.activity.CertActivity;
import com.valrovan.official.common.ValroVanContext;
import com.valrovan.sdk.SdkTestBase;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class RoleDataTest extends SdkTestBase {

    /**
     * Compared exactly with the messages the SDK shows for these two anti-addiction cases.
     */
    private static final String TRIAL_OVER = "体验时间已结束，请完成实名认证";
    private static final String MINOR_LIMIT = "今日未成年人游戏时间已用完";

    /** An 18-digit id number born on that day, with its ISO 7064 MOD 11-2 check digit. */
    static String idNumber(LocalDate birth) {
        // Seventeen digits: a six-digit region prefix, the birth date as yyyyMMdd, and the
        // sequence "123".
        String body = "110101" + birth.format(DateTimeFormatter.BASIC_ISO_DATE) + "123";
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            // The weight for position i is 2^(17-i) mod 11. For example, i=0 gives 131072 mod 11 =
            // 7 and i=16 gives 2, the usual 7,9,10,…,4,2 series.
            sum += (body.charAt(i) - '0') * ((1 << (17 - i)) % 11);
        }
        // A sum mod 11 of 0 gives check 1, and of 2 gives 10, which is written as "X".
        int check = (12 - sum % 11) % 11;
        return body + (check == 10 ? "X" : String.valueOf(check));
    }

    /** Waits until the game activity starts an activity of that class; others are skipped. */
    static Intent awaitStarted(Activity activity, Class<?> type) throws Exception {
        Intent[] found = new Intent[1];
        await(() -> {
            // Activities that do not match are popped and lost for later calls. The loop stops at
            // the first match, so any started after it stay queued.
            for (Intent i; found[0] == null && (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
                if (i.getComponent().getClassName().equals(type.getName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Fills the certification screen and submits it; returns the screen. */
    static CertActivity submitCert(Intent intent, String idNumber) throws Exception {
        CertActivity cert = Robolectric.buildActivity(CertActivity.class, intent).setup().get();
        // Relies on the screen's content root holding its inputs directly: the first EditText
        // takes the name, the second the id number, and the first Button submits. Any other layout
        // fails here.
        ViewGroup root = (ViewGroup) ((ViewGroup) cert.findViewById(android.R.id.content)).getChildAt(0);
        List<EditText> inputs = new ArrayList<>();
        Button submit = null;
        for (int i = 0; i < root.getChildCount(); i++) {
            View v = root.getChildAt(i);
            if (v instanceof EditText) {
                inputs.add((EditText) v);
            } else if (v instanceof Button && submit == null) {
                submit = (Button) v;
            }
        }
        inputs.get(0).setText("张三");
        inputs.get(1).setText(idNumber);
        submit.performClick();
        return cert;
    }

    private void enterGame(String trialSeconds, String minorLimit) throws Exception {
        server.setAppSetting(FUSION_APP, "alive", "1");
        // A trial of "1" makes the cert screen open about a second after the role is set; a minor
        // limit of "2" runs out almost at once, while "5400" stays out of reach during a test.
        server.setAppSetting(FUSION_APP, "trial_seconds", trialSeconds);
        server.setAppSetting(FUSION_APP, "minor_daily_limit", minorLimit);
        initAndLogin();
        sdk().setRoleData(activity, role("3"));
    }

    /** The SDK's float button on the window, or null. */
    private View floatButton() {
        // The float button is taken to be the first ImageView directly under the decor view.
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof ImageView) {
                return decor.getChildAt(i);
            }
        }
        return null;
    }

    private static String blockingMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Only a showing dialog with this title counts; anything else returns null so the caller's
        // await keeps polling.
        if (dialog == null || !dialog.isShowing() || !"防沉迷系统".equals(shadowOf(dialog).getTitle().toString())) {
            return null;
        }
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void anEnterGameRoleIsKeptAndShowsTheFloatButton() throws Exception {
        recordAssistCalls();
        enterGame("1", "5400");
        // The assist call records the role type and role id as "collect:<type>:<roleId>".
        assertEquals("[collect:3:r1]", assistCalls.toString());
        await(() -> server.lastRole(loginUid) != null);
        Map<String, String> kept = server.lastRole(loginUid);
        assertEquals("3", kept.get("type"));
        assertEquals("r1", kept.get("role_id"));
        assertEquals("s1", kept.get("server_id"));

        await(() -> floatButton() != null);
        floatButton().performClick();
        Intent h5 = awaitStarted(activity, FloatWebViewActivity.class);
        assertEquals(server.getBaseUrl() + "/page/h5", h5.getStringExtra("url"));
    }

    private static long createRoleEvents() {
        // Counts the "$CreateRole" events recorded by the analytics instance, so the test can
        // compare before and after.
        return HiAnalyticsInstance.getRecordedEvents().stream().filter("$CreateRole"::equals).count();
    }

    @Test
    public void aCreateRoleIsKeptAndRecordedWithoutFloatButtonOrTimer() throws Exception {
        server.setAppSetting(FUSION_APP, "alive", "1");
        server.setAppSetting(FUSION_APP, "trial_seconds", "1");
        initAndLogin();
        long before = createRoleEvents();
        sdk().setRoleData(activity, role("1"));
        await(() -> server.lastRole(loginUid) != null);
        assertEquals("1", server.lastRole(loginUid).get("type"));
        assertEquals(before + 1, createRoleEvents());
        assertNull(floatButton());
        // The sleep runs past the one-second trial; no started activity afterwards shows that no
        // anti-addiction timer runs for a type "1" role.
        Thread.sleep(1500);
        await(() -> true);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void pastTheTrialTheCertScreenCertifiesTheUser() throws Exception {
        enterGame("1", "5400");
        Intent intent = awaitStarted(activity, CertActivity.class);
        assertEquals(TRIAL_OVER, intent.getStringExtra("cert_msg"));
        CertActivity cert = submitCert(intent, idNumber(LocalDate.of(1990, 1, 1)));
        await(cert::isFinishing);
        // Submitting an adult id sets force_cert_status to 1 in the shared cert result.
        assertEquals(1, ValroVanContext.certResult.getForce_cert_status());
        // After the normal close the player still gets the blocking dialog with the server's message.
        await(() -> TRIAL_OVER.equals(blockingMessage()));
    }

    @Test
    public void aMinorPastTheDaysLimitGetsTheBlockingDialog() throws Exception {
        enterGame("1", "2");
        // Someone ten years old today is a minor, so the small daily limit applies once certified.
        String minor = idNumber(LocalDate.now().minusYears(10));
        CertActivity cert = submitCert(awaitStarted(activity, CertActivity.class), minor);
        await(cert::isFinishing);
        assertEquals(1, ValroVanContext.certResult.getForce_cert_status());
        await(() -> MINOR_LIMIT.equals(blockingMessage()));
    }

    @Test
    public void pauseStopsTheTicksAndResumeRestartsThem() throws Exception {
        enterGame("1", "5400");
        awaitStarted(activity, CertActivity.class);
        sdk().onStop(activity);
        // The first wait lets a tick already under way finish and its start be cleared; only the
        // next 2.5 s must pass with no new start.
        Thread.sleep(1200);
        await(() -> true);
        shadowOf(activity).clearNextStartedActivities();
        Thread.sleep(2500);
        await(() -> true);
        assertNull("a tick while paused", shadowOf(activity).getNextStartedActivity());

        // onStart restarts the ticks, so the trial-over cert screen opens again.
        sdk().onStart(activity);
        assertNotNull(awaitStarted(activity, CertActivity.class));
    }

    @Test
    public void aRoleBeforeInitReportsMinus104() throws Exception {
        sdk().setRoleData(activity, role("3"));
        // Before init a role is refused through the login listener with code -104, and no float
        // button is added.
        assertEquals("[loginFailure:-104]", events.toString());
        assertNull(floatButton());
    }
}
