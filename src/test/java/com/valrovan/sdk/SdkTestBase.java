package com.valrovan.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.valrovan.official.common.ValroVanContext;
import com.valrovan.sdk.common.CommonHolder;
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

    protected void awaitEvent(final String prefix) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (String event : events) {
                    if (event.startsWith(prefix)) {
                        return true;
                    }
                }
                return false;
            }
        });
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
