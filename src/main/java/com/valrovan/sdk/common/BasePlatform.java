/*
 * Shared base of the platforms. orderAndPay only forwards to the subclass's parseOrderAndPay.
 * doFusionSdkLogin takes the login fields from getLoginParam, marks a login busy and posts them.
 * On an answer it fills CommonHolder and the cert result, tells the game through CallbackHandler,
 * tells the assist platforms, and only then calls the caller's callback. The rest are defaults
 * that subclasses override as needed: a mobile check from the stored user, an exit that lets the
 * game exit, empty strings, a null invokeMethod and empty lifecycle hooks.
 */
package com.valrovan.sdk.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.google.gson.JsonObject;
import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.vo.CertResult;
import com.valrovan.sdk.dto.LoginResponse;
import com.valrovan.sdk.error.SdkError;
import com.valrovan.sdk.logic.AssistSdkManager;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;
import com.valrovan.sdk.open.CallbackHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What every platform shares: the SDK server login, paying through parseOrderAndPay, and
 * defaults for what a platform does not need.
 */
public abstract class BasePlatform implements Platform {

    /**
     * The login fields this platform sends to the server, from the args given to
     * doFusionSdkLogin.
     */
    protected abstract JSONObject getLoginParam(String... args) throws JSONException;

    /**
     * Each platform pays its own way; orderAndPay has no logic of its own.
     */
    protected abstract void parseOrderAndPay(Context context, JsonObject data, CallbackHandler.OnChargeListener listener);

    @Override
    public void orderAndPay(Context context, JsonObject data, CallbackHandler.OnChargeListener listener) {
        parseOrderAndPay(context, data, listener);
    }

    /**
     * Logs in on the SDK server with getLoginParam(args), keeps the user, tells the game and the
     * assist platforms, then calls the callback.
     */
    protected void doFusionSdkLogin(final Activity activity, final RequestCallback<LoginResponse> callback, String... args) {
        JSONObject loginParam;
        // A bad field stops the login with -105 before any request: loginBusy stays untouched and
        // the callback is not called.
        try {
            loginParam = getLoginParam(args);
        } catch (JSONException e) {
            CallbackHandler.onLoginFailure(-105, e.getMessage());
            return;
        }
        CommonHolder.loginBusy = true;
        OkHttpAsyncTask<LoginResponse> task = new OkHttpAsyncTask<>(new RequestCallback<LoginResponse>() {
            @Override
            public void onStart() {
                // Passed straight through so the caller sees the request start.
                callback.onStart();
            }

            @Override
            public void onComplete(LoginResponse response) {
                LoginResponse.LoginData user = response.data;
                // CommonHolder is filled before the game is told, so code in the game's
                // onLoginSuccess can already read unionUid and the keys.
                CommonHolder.unionUid = user.getUnion_uid();
                CommonHolder.gameKey = user.getGame_key();
                CommonHolder.sessionKey = user.getSession_key();
                CommonHolder.currentUser = user;
                // Each login replaces the certification state of the previous user.
                ValroVanContext.certResult = new CertResult(user.getForce_cert_status());
                CallbackHandler.onLoginSuccess(user.getUnion_uid(), user.getAccessToken());
                AssistSdkManager.getInstance(activity).onLogin(activity, user.getUnion_uid(), user.getAccessToken());
                // The caller hears last, after the game and the assist platforms.
                callback.onComplete(response);
            }

            @Override
            public void onError(SdkError error) {
                // The game is told of the failure before the caller's callback.
                CallbackHandler.onLoginFailure(error.getCode(), error.getMessage());
                callback.onError(error);
            }
        }, LoginResponse.class, activity);
        // loginBusy is cleared only by the answer, so a stop must not drop it.
        task.setCancelAble(false);
        task.execute(NetMsgHandler.createLoginRequest(loginParam));
    }

    /**
     * URL-encodes a value in UTF-8; null gives "".
     */
    protected static String urlencode(String value) {
        try {
            // Spaces become "+" and reserved characters become %XX: "a b&c" gives "a+b%26c".
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Answers the logged-in user's bound mobile, or a failure when there is none.
     */
    @Override
    public void verifiMobile(Context context, CallbackHandler.OnVerifiMobileListener listener) {
        LoginResponse.LoginData user = CommonHolder.currentUser;
        // Checks run in order: not logged in gives -107; logged in with no mobile or an empty one
        // gives -108.
        if (user == null || CommonHolder.unionUid == null) {
            listener.onFailure(-107, "not logged in");
        } else if (user.getMobile() == null || user.getMobile().isEmpty()) {
            listener.onFailure(-108, "no bound mobile");
        } else {
            listener.onSuccess(user.getMobile());
        }
    }

    @Override
    public void exit(Activity activity, CallbackHandler.OnExitListener listener) {
        // With a null listener nothing happens, and the game gets no exit call.
        if (listener != null) {
            listener.onGameExit();
        }
    }

    @Override
    public Object invokeMethod(Activity activity, String methodName, String param) {
        // Unknown methods answer null unless a platform overrides this.
        return null;
    }

    @Override
    public String getAdverExt() {
        return "";
    }

    @Override
    public String channelExtData(Context context) {
        return "";
    }

    @Override
    public String getChannelAdver() {
        // Defaults to getAdverExt, so overriding that alone changes both answers.
        return getAdverExt();
    }

    /**
     * Empty lifecycle hooks, so a platform overrides only the ones it needs.
     */
    @Override
    public void onCreate(Activity activity) {
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onRestart(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }
}
