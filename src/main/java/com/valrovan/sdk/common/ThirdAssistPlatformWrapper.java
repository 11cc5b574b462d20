/*
 * Gives each AssistPlatform callback it declares an empty body, so a subclass overrides only what
 * it reacts to and every other call is dropped. Being abstract, it is only ever used through such
 * a subclass.
 */
package com.valrovan.sdk.common;

import android.app.Activity;
import android.content.Intent;

import java.util.Properties;

import org.json.JSONObject;

/**
 * An AssistPlatform that a game hands to AssistSdkManager.setWrapper to wrap its own third-party
 * SDK. It overrides the events it needs; the others do nothing.
 */
public abstract class ThirdAssistPlatformWrapper implements AssistPlatform {

    @Override
    public void init(Activity activity, Properties config) {
    }

    @Override
    public void invokeMethod(Activity activity, String functionName, String data) {
    }

    @Override
    public void reportMethod(Activity activity, String methodName, String data) {
    }

    /**
     * userInfo is varargs, so an override must cope with zero entries as well as several.
     */
    @Override
    public void onLogin(Activity activity, String... userInfo) {
    }

    @Override
    public void onLogout(Activity activity, String... params) {
    }

    @Override
    public void onPay(Activity activity, JSONObject json) {
    }

    @Override
    public void onCollectData(Activity activity, JSONObject data) {
    }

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
    public void onExit(Activity activity) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Per the Android permission contract, permissions and grantResults are parallel arrays: entry
     * i of one matches entry i of the other.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }
}
