package com.valrovan.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.valrovan.official.common.ValroVanContext;
import com.valrovan.sdk.common.CommonHolder;
import com.valrovan.sdk.common.ThirdAssistPlatformWrapper;
import com.valrovan.sdk.jsbridge.LnJsWebView;
import com.valrovan.sdk.logic.AssistSdkManager;
import com.valrovan.sdk.open.CallbackHandler;
import com.valrovan.sdk.open.ValroVanSdk;
import com.valrovan.sdk.vo.AppInfo;
import com.valrovan.sdk.vo.GameRoleBean;
import com.valrovan.standin.server.SdkServer;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the server stand-in on the port the shipped assets name, gives each test fresh SDK state
 * and a game activity, and records what the SDK tells the game.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    protected static final String FUSION_APP = "1001";
    protected static final String DEFAULT_APP = "2001";
    protected static SdkServer server;

    protected ActivityController<GameActivity> controller;
    protected GameActivity activity;
    protected final List<String> events = new ArrayList<>();
    protected String loginUid;
    /** What the recording assist platform heard: "pay:order_id:amount", "collect:event:roleid". */
    protected final List<String> assistCalls = new ArrayList<>();

    @Before
    public void setUpSdk() throws Exception {
        if (server == null) {
            server = SdkServer.start(18765);
        }
        server.reset();
        resetStatics();
        CallbackHandler.setSdkListener(new CallbackHandler.OnSdkListener() {
            @Override
            public void onLoginSuccess(String unionUid, String token) {
                loginUid = unionUid;
                events.add("login:" + unionUid);
            }

            @Override
            public void onLoginFailure(int code, String msg) {
                events.add("loginFailure:" + code);
            }

            @Override
            public void onLogoutSuccess() {
                events.add("logout");
            }

            @Override
            public void onMethodResult(String method, JSONObject data) {
                events.add(method + ":" + data);
            }
        });
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDownSdk() {
        com.valrovan.sdk.logic.TimerManager.reset();
        if (controller != null) {
            controller.pause().stop();
        }
    }

    /**
     * Starts the game again as a new process would: fresh SDK state and activity; the store's
     * purchases and the app's preferences stay.
     */
    protected void restartProcess() throws Exception {
        tearDownSdk();
        controller.destroy();
        resetStatics();
        events.clear();
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        activity = controller.get();
    }

    /**
     * Drops every singleton and static field of the SDK so a test starts as a fresh process would.
     */
    private static void resetStatics() throws Exception {
        String[] names = {"com.valrovan.sdk.open.ValroVanSdk", "com.valrovan.sdk.logic.AssistSdkManager",
                "com.valrovan.sdk.logic.RebateManager", "com.valrovan.sdk.logic.TimerManager",
                "com.valrovan.sdk.logic.FloatManager", "com.valrovan.sdk.logic.SdkWebManager",
                "com.valrovan.sdk.logic.PopupManager", "com.valrovan.sdk.logic.ProtocolManager",
                "com.valrovan.sdk.logic.LoginChecker", "com.valrovan.sdk.permission.PermissionManager",
                "com.valrovan.sdk.util.ResourceUtil", "com.valrovan.sdk.jsbridge.reactive.RxUtil",
                "com.valrovan.sdk.common.CommonHolder", "com.valrovan.official.common.ValroVanContext",
                "com.valrovan.official.vo.CertResult", "com.valrovan.activity.FusionNoticeDialogActivity",
                "com.huawei.hms.iap.IapStandIn"};
        for (String name : names) {
            for (Field field : Class.forName(name).getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && !field.getType().isPrimitive()) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        CommonHolder.orderExtra = "";
        CommonHolder.campaignId = "";
        CommonHolder.loginBusy = false;
    }

    /**
     * Registers an assist platform that records its onPay and onCollectData calls in assistCalls.
     */
    protected void recordAssistCalls() {
        AssistSdkManager.getInstance(activity).setWrapper("rec", new ThirdAssistPlatformWrapper() {
            @Override
            public String getTag() {
                return "rec";
            }

            @Override
            public void onPay(Activity a, JSONObject json) {
                assistCalls.add("pay:" + json.optString("order_id") + ":" + json.optString("amount"));
            }

            @Override
            public void onCollectData(Activity a, JSONObject data) {
                assistCalls.add("collect:" + data.optString("event") + ":" + data.optString("roleid"));
            }
        });
    }

    /**
     * The url of the SDK web page showing (a dialog holding an LnJsWebView), or null.
     */
    protected static String webUrl() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            View content = ((ViewGroup) dialogs.get(i).findViewById(android.R.id.content)).getChildAt(0);
            if (dialogs.get(i).isShowing() && content instanceof LnJsWebView) {
                return shadowOf((LnJsWebView) content).getLastLoadedUrl();
            }
        }
        return null;
    }

    protected ValroVanSdk sdk() {
        return ValroVanSdk.getInstance(activity);
    }

    /**
     * Runs the main looper until the condition holds, for at most 10 seconds.
     */
    protected static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /**
     * Runs the main looper one task at a time until the condition holds, so what is queued after
     * that task has not run yet.
     */
    protected static void runTasksUntil(Callable<Boolean> condition) throws Exception {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            if (looper.isIdle()) {
                Thread.sleep(5);
            } else {
                looper.runOneTask();
            }
        }
    }

    protected void awaitEvent(final String prefix) throws Exception {
        await(() -> events.stream().anyMatch(event -> event.startsWith(prefix)));
    }

    /**
     * Inits the repackaged SDK (the shipped Huawei assets) and waits for the answer.
     */
    protected void initSdk() throws Exception {
        sdk().onCreate(activity);
        sdk().init(activity, new AppInfo(DEFAULT_APP, "unused"), initListener);
        awaitEvent("init");
    }

    /**
     * Records "init" or "initFailure:code".
     */
    protected final CallbackHandler.OnInitListener initListener = new CallbackHandler.OnInitListener() {
        @Override
        public void onSuccess() {
            events.add("init");
        }

        @Override
        public void onFailure(int code, String desc) {
            events.add("initFailure:" + code);
        }
    };

    /**
     * Inits, agrees to the protocol and logs in; waits for the login answer.
     */
    protected void initAndLogin() throws Exception {
        initSdk();
        com.valrovan.sdk.logic.ProtocolManager.getInstance().agree(activity);
        sdk().login(activity);
        awaitEvent("login");
    }

    protected static GameRoleBean role(String type) {
        GameRoleBean role = new GameRoleBean();
        role.setType(type);
        role.setRoleid("r1");
        role.setRolename("Hero");
        role.setLevel("10");
        role.setServer_id("s1");
        role.setChannel("huawei");
        role.setRoleCreateTime("1700000000");
        role.setExt("");
        return role;
    }
}
