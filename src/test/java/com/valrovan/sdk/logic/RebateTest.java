/*
 * Follows the rebate sequence a type "3" role starts, driving time with idleFor on the paused main
 * looper. The questionnaire dialog shows at 1 s, the raffle page at 3 s, and at 5 s the float view
 * is attached through the window manager; "rebate." settings on the server switch parts off.
 * Further tests drag and tap the float view with synthetic touch events, and send
 * checkRebateFinish to show reward dialogs and claim rewards one by one.
 */
package com.valrovan.sdk.logic;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrovan.sdk.SdkTestBase;
import com.valrovan.sdk.common.CommonHolder;
import com.valrovan.sdk.util.ResourceUtil;
import com.valrovan.sdk.util.ScreenUtil;
import com.valrovan.sdk.view.RebateFloatView;
import com.valrovan.sdk.view.RedBateGetDialog;
import com.valrovan.sdk.view.WenjuanPopupDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

public class RebateTest extends SdkTestBase {

    /** Logs in, sets a type "3" role and waits for the server's rebate activity. */
    private void enterGame() throws Exception {
        initAndLogin();
        sdk().setRoleData(activity, role("3"));
        await(() -> CommonHolder.rebateTk != null);
    }

    private static void idleSeconds(int seconds) {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Enters the game with the raffle and auto_popup off and runs the clock to the float view at 5 s. */
    private RebateFloatView floatView() throws Exception {
        // With no raffle and no auto popup, nothing covers the float view, so taps and drags act
        // on it alone.
        server.setAppSetting(FUSION_APP, "rebate.raffle_pop", "0");
        server.setAppSetting(FUSION_APP, "rebate.auto_popup", "0");
        enterGame();
        idleSeconds(5);
        await(() -> true);
        return RebateManager.getInstance().getFloatView();
    }

    private static View view(Dialog dialog, String name) {
        // Views are found by resource name through ResourceUtil instead of R ids.
        return dialog.findViewById(ResourceUtil.getInstance().getId(name));
    }

    /** The reward dialogs showing, in the order they were shown. */
    private static List<RedBateGetDialog> rewardDialogs() {
        List<RedBateGetDialog> dialogs = new ArrayList<>();
        // getShownDialogs also lists dialogs already dismissed, so only those still showing are
        // kept, in the order they were shown.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof RedBateGetDialog && dialog.isShowing()) {
                dialogs.add((RedBateGetDialog) dialog);
            }
        }
        return dialogs;
    }

    private static String text(Dialog dialog, String name) {
        return ((TextView) view(dialog, name)).getText().toString();
    }

    private static String toastText() {
        // The SDK's toast uses a custom view, and its text is read from the "toast_content" view.
        View toast = ShadowToast.getLatestToast().getView();
        return ((TextView) toast.findViewById(ResourceUtil.getInstance().getId("toast_content"))).getText().toString();
    }

    private void checkRebateFinish(String param) throws Exception {
        sdk().invokeMethod(activity, "checkRebateFinish", param);
    }

    /** The rebate float views attached to windows. */
    private int floatViews() {
        int count = 0;
        // Counts the float views among the views added through the activity's window manager: 0
        // before 5 s and 1 after.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews()) {
            count += view instanceof RebateFloatView ? 1 : 0;
        }
        return count;
    }

    @Test
    public void aType3RoleShowsTheQuestionnaireThenTheRaffleThenTheFloatView() throws Exception {
        enterGame();

        idleSeconds(1);
        Dialog questionnaire = ShadowDialog.getLatestDialog();
        assertTrue(questionnaire instanceof WenjuanPopupDialog && questionnaire.isShowing());
        // At 1 s only the questionnaire shows, with no page open.
        assertNull(webUrl());
        // Tapping the picture opens the questionnaire through an intent whose data is the page
        // URL.
        view(questionnaire, "ly_wenjuanpopup_pic").performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(server.getBaseUrl() + "/page/wenjuan", opened.getDataString());

        // Two more seconds make 3 s in total: the raffle page shows, but the float view is not
        // attached yet.
        idleSeconds(2);
        assertEquals(server.getBaseUrl() + "/page/raffle", webUrl());
        assertEquals(0, floatViews());

        // At 5 s the float view is attached and, with auto_popup "1", its page replaces the raffle.
        idleSeconds(2);
        RebateFloatView floatView = RebateManager.getInstance().getFloatView();
        assertTrue(floatView.isAttachedToWindow());
        assertEquals(1, floatViews());
        // The time parameter varies from run to run, so only the prefix and the
        // "&is_vertical_open=1" suffix are compared.
        String prefix = server.getBaseUrl() + "/page/rebate?access_token=" + CommonHolder.currentUser.getAccessToken()
                + "&tk=" + CommonHolder.rebateTk + "&time=";
        assertTrue(webUrl(), webUrl().startsWith(prefix) && webUrl().endsWith("&is_vertical_open=1"));
    }

    @Test
    public void withTheActivityAndRaffleOffOnlyTheQuestionnaireShows() throws Exception {
        server.setAppSetting(FUSION_APP, "rebate.open", "0");
        server.setAppSetting(FUSION_APP, "rebate.raffle_pop", "0");
        enterGame();
        // Ten seconds is well past the raffle and float view times, so their absence means they
        // are off.
        idleSeconds(10);
        assertTrue(ShadowDialog.getLatestDialog() instanceof WenjuanPopupDialog);
        assertNull(webUrl());
        assertEquals(0, floatViews());
    }

    @Test
    public void aFloatViewTapOpensItsPageInPortrait() throws Exception {
        server.setAppSetting(FUSION_APP, "rebate.style", "default");
        RebateFloatView floatView = floatView();
        assertNull(webUrl());
        // Down, move and up all at the same point count as a click on the float view.
        tap(floatView, 10, 100, 10, 100);
        await(() -> webUrl() != null);
        assertTrue(webUrl().startsWith(server.getBaseUrl() + "/page/rebate?access_token="));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        ShadowDialog.getLatestDialog().dismiss();
        await(() -> webUrl() == null);
        // Dismissing the page restores the unspecified orientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
    }

    @Test
    public void releasingADragDocksTheFloatViewToTheNearerEdge() throws Exception {
        RebateFloatView floatView = floatView();
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) floatView.getLayoutParams();
        int width = ScreenUtil.getScreenWidth(activity);
        // A release right of the middle docks to the right edge and one left of it docks to the
        // left. With width 1080: a release at 864 gives x 1080, and one at 324 gives x 0.
        tap(floatView, 10, 100, width * 0.8f, 300);
        assertEquals(width, params.x);
        tap(floatView, width * 0.8f, 300, width * 0.3f, 200);
        assertEquals(0, params.x);
        await(() -> true);
        // A drag opens no page.
        assertNull(webUrl());

        // 2 s after the release the small icon of that edge replaces the full one.
        ImageView icon = (ImageView) floatView.findViewById(ResourceUtil.getInstance().getId("img_rebate"));
        int small = ResourceUtil.getInstance().getDrawableId("ln_fusion_rebate_small_left");
        // Polls until the icon's drawable has been created from the small left resource.
        await(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() == small);
    }

    /** A finger down at screen (x1, y1), moved to and lifted at (x2, y2); the view follows it. */
    private static void tap(View view, float x1, float y1, float x2, float y2) {
        touch(view, MotionEvent.ACTION_DOWN, x1, y1);
        touch(view, MotionEvent.ACTION_MOVE, x2, y2);
        touch(view, MotionEvent.ACTION_UP, x2, y2);
    }

    private static void touch(View view, int action, float rawX, float rawY) {
        // The coordinates given to obtain become the raw screen position; setLocation moves only
        // the view-local point to (5, 5), inside the view, so the event reaches it.
        MotionEvent event = MotionEvent.obtain(0, 0, action, rawX, rawY, 0);
        event.setLocation(5, 5);
        view.dispatchTouchEvent(event);
    }

    @Test
    public void isShowRedbateAnswersTheKeptFlag() throws Exception {
        // With "is_cp_rebate" at "0", the is_show_redbate answer below carries "0".
        server.setAppSetting(FUSION_APP, "rebate.is_cp_rebate", "0");
        floatView();
        sdk().invokeMethod(activity, "is_show_redbate", "");
        assertTrue(events.contains("is_show_redbate:{\"is_show_redbate\":\"0\"}"));
    }

    @Test
    public void checkRebateFinishShowsADialogPerReachedRewardAndAClaimMovesToTheNextOne() throws Exception {
        floatView();
        // A type "1" check with ext "30" reaches both the level 10 and the level 30 rewards, so
        // two dialogs show; the one shown first is for level 30.
        checkRebateFinish("{\"type\":\"1\",\"ext\":\"30\"}");
        await(() -> rewardDialogs().size() == 2);
        RedBateGetDialog level10 = rewardDialogs().get(1);
        assertEquals("等级达到30级：红包5元", text(rewardDialogs().get(0), "dialog_content"));
        assertEquals("等级达到10级：红包1元", text(level10, "dialog_content"));

        int toasts = ShadowToast.shownToastCount();
        // Claiming the level 10 reward toasts its success, and the same dialog then shows the next
        // reward with its know button visible.
        view(level10, "get_redBate_btn").performClick();
        await(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("领取成功：等级达到10级：红包1元", toastText());
        assertTrue(level10.isShowing());
        assertEquals("等级达到30级：红包5元", text(level10, "dialog_content"));
        assertEquals(View.VISIBLE, view(level10, "get_redBate_know_btn").getVisibility());
    }

    @Test
    public void claimingTheTopRewardClosesItsDialogAndACheckWithoutExtSendsNothing() throws Exception {
        floatView();
        checkRebateFinish("{\"type\":\"2\",\"ext\":\"3000\"}");
        await(() -> rewardDialogs().size() == 2);
        RedBateGetDialog top = rewardDialogs().get(0);
        // Claiming the reward in the first dialog closes that dialog instead of moving on.
        view(top, "get_redBate_btn").performClick();
        await(() -> !top.isShowing());
        assertEquals("领取成功：累计充值30元：红包5元", toastText());

        int shown = ShadowDialog.getShownDialogs().size();
        // Without ext no reward dialog shows, and the unchanged shown-dialog count means no
        // loading dialog was opened either.
        checkRebateFinish("{\"type\":\"1\"}");
        assertEquals(0, rewardDialogs().size());
        assertEquals("no loading dialog, no request", shown, ShadowDialog.getShownDialogs().size());
    }
}
