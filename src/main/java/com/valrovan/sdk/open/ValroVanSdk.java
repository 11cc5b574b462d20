/*
 * Gives the game one object for the whole SDK. The first getInstance call builds a single
 * ValroVanSdk and, with it, a single SdkAgent, and every later call returns that same object. Each
 * public method passes its arguments unchanged to the agent, so init, login, payment, role reports
 * and scans all work on the same agent state. The lifecycle methods, onActivityResult and
 * onRequestPermissionsResult let the host activity hand its own callbacks to that agent.
 */
package com.valrovan.sdk.open;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.valrovan.sdk.agent.SdkAgent;
import com.valrovan.sdk.vo.AppInfo;
import com.valrovan.sdk.vo.GameRoleBean;

/**
 * The SDK's entry for the game. Each call goes to the one SdkAgent.
 */
public class ValroVanSdk {

    /**
     * Created on the first getInstance call; later calls return it and ignore their activity
     * argument.
     */
    private static ValroVanSdk instance;

    /**
     * Built once in the constructor from the activity of the first getInstance call, and final, so
     * every call below reaches the same agent.
     */
    private final SdkAgent agent;

    private ValroVanSdk(Activity activity) {
        agent = new SdkAgent(activity);
    }

    /**
     * Synchronized so two threads making the first call at once cannot build two agents. Only the
     * first activity reaches the SdkAgent: calling with activity A and then B returns one instance
     * whose agent was made with A.
     */
    public static synchronized ValroVanSdk getInstance(Activity activity) {
        if (instance == null) {
            instance = new ValroVanSdk(activity);
        }
        return instance;
    }

    public void init(Activity activity, AppInfo appInfo, CallbackHandler.OnInitListener listener) {
        agent.init(activity, appInfo, listener);
    }

    public void login(Activity activity) {
        agent.login(activity);
    }

    public void logout(Activity activity) {
        agent.logout(activity);
    }

    public void setRoleData(Context context, GameRoleBean role) {
        agent.setRoleData(context, role);
    }

    /**
     * @param amount the price in the smallest currency unit
     */
    public void charge(Context context, String orderId, String goodName, long amount, String serverNo, String roleName,
                       String roleLevel, boolean isFixed, String extension, String roleId, String roleAttr,
                       CallbackHandler.OnChargeListener listener) {
        // amount goes on exactly as the game gave it, in the smallest currency unit, with no
        // conversion or check here.
        agent.charge(context, orderId, goodName, amount, serverNo, roleName, roleLevel, isFixed, extension, roleId,
                roleAttr, listener);
    }

    public void exit(Activity activity, CallbackHandler.OnExitListener listener) {
        agent.exit(activity, listener);
    }

    public Object invokeMethod(Activity activity, String method, String param) {
        return agent.invokeMethod(activity, method, param);
    }

    public void reportMethod(Activity activity, String method, String param) {
        agent.reportMethod(activity, method, param);
    }

    public void verifyMobile(Context context, CallbackHandler.OnVerifiMobileListener listener) {
        agent.verifyMobile(context, listener);
    }

    public void openWebUrl(Activity activity, String url) {
        agent.openWebUrl(activity, url);
    }

    /**
     * Scans a PC login QR code; param holds the joined login fields.
     */
    public void scan(Activity activity, String param) {
        // Starts with the agent's permission request rather than a scanner; param passes on
        // unchanged.
        agent.startPermissionRequest(activity, param);
    }

    /**
     * Scans a PC login QR code for the server zone in param's "server_zone".
     */
    public void scanWithSerZone(Activity activity, String param) {
        // Same path as scan, through the zone variant of the permission request.
        agent.startPermissionRequestWithZone(activity, param);
    }

    public void onCreate(Activity activity) {
        agent.onCreate(activity);
    }

    public void onStart(Activity activity) {
        agent.onStart(activity);
    }

    public void onRestart(Activity activity) {
        agent.onRestart(activity);
    }

    public void onResume(Activity activity) {
        agent.onResume(activity);
    }

    public void onPause(Activity activity) {
        agent.onPause(activity);
    }

    public void onStop(Activity activity) {
        agent.onStop(activity);
    }

    public void onDestroy(Activity activity) {
        agent.onDestroy(activity);
    }

    public void onNewIntent(Intent intent) {
        agent.onNewIntent(intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        agent.onActivityResult(requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        agent.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        agent.onConfigurationChanged(newConfig);
    }

    public void onSaveInstanceState(Bundle outState) {
        agent.onSaveInstanceState(outState);
    }
}
