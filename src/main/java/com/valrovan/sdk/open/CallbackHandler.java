/*
 * Holds one game listener in a static field and turns SDK events into calls on it; each call is
 * dropped silently while no listener is set. Both login outcomes first clear
 * CommonHolder.loginBusy, so the flag resets even without a listener. The nested interfaces give
 * the shapes of the game's other callbacks.
 */
package com.valrovan.sdk.open;

import com.valrovan.sdk.common.CommonHolder;
import com.valrovan.sdk.util.Logger;
import com.valrovan.sdk.vo.PayResult;

import org.json.JSONObject;

/**
 * The game's listeners and the calls through which the SDK answers the game.
 */
public class CallbackHandler {

    private static final String TAG = "CallbackHandler";

    /**
     * Replaced, not added to, by each setSdkListener call.
     */
    private static OnSdkListener sdkListener;

    /**
     * Sets the listener for login, logout and method results.
     */
    public static void setSdkListener(OnSdkListener listener) {
        sdkListener = listener;
    }

    /**
     * Delivers a method's answer to the game.
     */
    public static void compatCallback(String channel, String className, String method, JSONObject data) {
        // Logged every time, listener or not; only method and data reach the listener.
        Logger.info.log(TAG, channel + "/" + className + "/" + method + ": " + data);
        if (sdkListener != null) {
            sdkListener.onMethodResult(method, data);
        }
    }

    public static void onLoginSuccess(String unionUid, String token) {
        // Cleared before the listener runs, so a listener that starts another login sees the flag
        // already reset.
        CommonHolder.loginBusy = false;
        if (sdkListener != null) {
            sdkListener.onLoginSuccess(unionUid, token);
        }
    }

    public static void onLoginFailure(int code, String msg) {
        CommonHolder.loginBusy = false;
        if (sdkListener != null) {
            sdkListener.onLoginFailure(code, msg);
        }
    }

    public static void onLogoutSuccess() {
        if (sdkListener != null) {
            sdkListener.onLogoutSuccess();
        }
    }

    public interface OnSdkListener {
        void onLoginSuccess(String unionUid, String token);

        void onLoginFailure(int code, String msg);

        void onLogoutSuccess();

        void onMethodResult(String method, JSONObject data);
    }

    public interface OnInitListener {
        void onSuccess();

        void onFailure(int code, String desc);
    }

    public interface OnChargeListener {
        void onSuccess(PayResult result);

        void onFailure(int code, String desc);
    }

    public interface OnExitListener {
        void onGameExit();
    }

    public interface OnVerifiMobileListener {
        void onSuccess(String mobile);

        void onFailure(int code, String desc);
    }
}
