/*
 * Drives the SDK's charge flow against the test server and the Huawei IAP classes, and records
 * each listener callback as a string in the shared events list, which the tests compare whole.
 * Most tests log in with anti-addiction off, call charge, then wait on awaitEvent("pay"). Some
 * also check the server's paid flag, the "huawei_order" preferences and the store's owned
 * purchases to confirm an order was notified and consumed. The resend test depends on order: the
 * store takes the payment before the app key is changed.
 */
package com.valrovan.sdk.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapStandIn;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.valrovan.activity.FloatWebViewActivity;
import com.valrovan.official.activity.CertActivity;
import com.valrovan.sdk.SdkTestBase;
import com.valrovan.sdk.common.CommonHolder;
import com.valrovan.sdk.open.CallbackHandler;
import com.valrovan.sdk.vo.PayResult;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class PayTest extends SdkTestBase {

    /**
     * Each callback appends one string, such as "payOk:huawei:0" or "payFailure:-203:pay cancel.",
     * so a single assertEquals on events checks both which callback fired and its arguments.
     */
    private final CallbackHandler.OnChargeListener listener = new CallbackHandler.OnChargeListener() {
        @Override
        public void onSuccess(PayResult result) {
            events.add("payOk:" + result.getPayIdentify() + ":" + result.getAmount());
        }

        @Override
        public void onFailure(int code, String desc) {
            events.add("payFailure:" + code + ":" + desc);
        }
    };

    private void charge(long amount) {
        // Only the amount varies between calls. 600 matches a product the server knows, while 700
        // is refused with 1005 in aRefusedOrderReachesOnFailureWithTheServersCode.
        sdk().charge(activity, "cp1", "60 gold", amount, "s1", "Hero", "10", false, "ext", "r1", "attr", listener);
    }

    private void loginWithoutAntiAddiction() throws Exception {
        // With "anti_addiction" at "0" the charge goes to the order directly, without the
        // CertActivity step that anUncertifiedUserIsCertifiedBeforeTheOrderIsPlaced exercises.
        server.setAppSetting(FUSION_APP, "anti_addiction", "0");
        initAndLogin();
        // Clears the login events so assertions see only the charge's callbacks.
        events.clear();
    }

    private Map<String, ?> savedOrders() {
        // Orders stay in these preferences, keyed by order id, until the server accepts their
        // notify; the tests wait for the map to become empty.
        return activity.getSharedPreferences("huawei_order", Context.MODE_PRIVATE).getAll();
    }

    private List<String> ownedPurchases() {
        OwnedPurchasesReq req = new OwnedPurchasesReq();
        // Price type 0 lists owned consumables, so an empty list means the purchase was consumed.
        req.setPriceType(0);
        return Iap.getIapClient(activity).obtainOwnedPurchases(req).getResult().getInAppPurchaseDataList();
    }

    @Test
    public void aHuaweiPurchaseLeftUnpaidReachesMinus203() throws Exception {
        loginWithoutAntiAddiction();
        charge(600);
        awaitEvent("pay");
        // Without setNextPurchasePaid(true) the purchase stays unpaid, and the SDK reports -203
        // "pay cancel.".
        assertEquals("[payFailure:-203:pay cancel.]", events.toString());
    }

    @Test
    public void aPaidHuaweiPurchaseIsNotifiedConsumedAndReachesSuccess() throws Exception {
        recordAssistCalls();
        loginWithoutAntiAddiction();
        IapStandIn.setNextPurchasePaid(true);
        charge(600);
        awaitEvent("pay");
        // The success result carries identify "huawei" and amount 0, while the assist call below
        // carries the real 600.
        assertEquals("[payOk:huawei:0]", events.toString());
        // assistCalls entries read "pay:<orderId>:<amount>", so field 1 is the order id the SDK
        // created.
        String orderId = assistCalls.get(0).split(":")[1];
        assertEquals("[pay:" + orderId + ":600]", assistCalls.toString());
        assertTrue(server.isPaid(orderId));
        // Notify and consume run after the callback, so the test polls until the saved order and
        // the owned purchase are both gone.
        await(() -> savedOrders().isEmpty() && ownedPurchases().isEmpty());
    }

    @Test
    public void aNotifyTheServerRefusesIsResentAtTheNextStartBeforeAnyLogin() throws Exception {
        loginWithoutAntiAddiction();
        IapStandIn.setNextPurchasePaid(true);
        charge(600);
        // Run the main looper task by task until the store has taken the payment; its answer is
        // still queued. From then on the server refuses the app's sign, so the notify fails.
        runTasksUntil(() -> !ownedPurchases().isEmpty());
        server.setAppSetting(FUSION_APP, "key", "not-the-apps-key");
        awaitEvent("pay");
        assertEquals("[payFailure:1002:bad sign]", events.toString());
        // The failed notify leaves exactly one saved order, and the server has not marked it paid.
        await(() -> savedOrders().size() == 1);
        String orderId = savedOrders().keySet().iterator().next();
        assertFalse(server.isPaid(orderId));

        server.setAppSetting(FUSION_APP, "key", CommonHolder.fusionAppKey);
        // Only initSdk follows the restart, with no login, so the saved order must be resent
        // during init.
        restartProcess();
        initSdk();
        await(() -> server.isPaid(orderId) && savedOrders().isEmpty() && ownedPurchases().isEmpty());
    }

    @Test
    public void aCashDeskOrderFailsWhileUnpaidAndSucceedsOncePaid() throws Exception {
        // With "check_pay" at "0" the charge opens the cash desk page in FloatWebViewActivity.
        server.setAppSetting(FUSION_APP, "check_pay", "0");
        loginWithoutAntiAddiction();
        charge(600);
        Intent desk = RoleDataTest.awaitStarted(activity, FloatWebViewActivity.class);
        assertTrue(desk.getStringExtra("url").startsWith(server.getBaseUrl() + "/sdk/pay/cashdesk?"));
        // RESULT_OK from the desk alone is not success: while the order is unpaid the SDK reports
        // -203 "pay not finished.".
        shadowOf(activity).receiveResult(desk, Activity.RESULT_OK, null);
        awaitEvent("pay");
        assertEquals("[payFailure:-203:pay not finished.]", events.toString());

        events.clear();
        charge(600);
        desk = RoleDataTest.awaitStarted(activity, FloatWebViewActivity.class);
        // The order_id query parameter of the desk URL names the order; marking it paid before the
        // desk returns turns the same flow into payOk with identify "valrovan" and the real
        // amount.
        assertTrue(server.markPaid(Uri.parse(desk.getStringExtra("url")).getQueryParameter("order_id")));
        shadowOf(activity).receiveResult(desk, Activity.RESULT_OK, null);
        awaitEvent("pay");
        assertEquals("[payOk:valrovan:600]", events.toString());
    }

    @Test
    public void anUncertifiedUserIsCertifiedBeforeTheOrderIsPlaced() throws Exception {
        initAndLogin();
        events.clear();
        charge(600);
        Intent cert = RoleDataTest.awaitStarted(activity, CertActivity.class);
        // The sleep and the empty await give pending work time to run, so an order placed too
        // early would show up in events.
        Thread.sleep(300);
        await(() -> true);
        assertEquals("no order before certification", "[]", events.toString());

        // A 1990 birth date certifies an adult; the order then goes on, and the unpaid purchase
        // ends in -203.
        RoleDataTest.submitCert(cert, RoleDataTest.idNumber(LocalDate.of(1990, 1, 1)));
        awaitEvent("pay");
        assertEquals("[payFailure:-203:pay cancel.]", events.toString());
    }

    @Test
    public void aRefusedOrderReachesOnFailureWithTheServersCode() throws Exception {
        loginWithoutAntiAddiction();
        charge(700);
        awaitEvent("pay");
        assertEquals("[payFailure:1005:no goods for amount 700]", events.toString());
    }

    @Test
    public void chargingBeforeInitReportsMinus104() {
        charge(600);
        // Before init the failure arrives synchronously, with no await, as exactly one event with
        // code -104.
        assertTrue(events.toString(), events.size() == 1 && events.get(0).startsWith("payFailure:-104:"));
    }
}
