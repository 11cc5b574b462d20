package com.valrovan.sdk.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.google.gson.JsonObject;
import com.valrovan.sdk.open.CallbackHandler;
import com.valrovan.sdk.vo.GameRoleBean;

import java.util.Properties;

/**
 * A login and payment platform that SdkAgent drives: the SDK's own one or a channel's.
 */
public interface Platform {

    void init(Activity activity, Properties properties, CallbackHandler.OnInitListener listener);

    void login(Activity activity);

    void logout(Activity activity);

    void setRoleData(Context context, GameRoleBean role);

    void orderAndPay(Context context, JsonObject data, CallbackHandler.OnChargeListener listener);

    void exit(Activity activity, CallbackHandler.OnExitListener listener);

    void verifiMobile(Context context, CallbackHandler.OnVerifiMobileListener listener);

    Object invokeMethod(Activity activity, String methodName, String param);

    /**
     * The channel's advertising data sent with init and roles; "" where there is none.
     */
    String getAdverExt();

    String channelExtData(Context context);

    /**
     * The channel's advertising data sent with orders.
     */
    String getChannelAdver();

    void onCreate(Activity activity);

    void onStart(Activity activity);

    void onRestart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onNewIntent(Intent intent);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onConfigurationChanged(Configuration newConfig);

    void onSaveInstanceState(Bundle outState);
}
