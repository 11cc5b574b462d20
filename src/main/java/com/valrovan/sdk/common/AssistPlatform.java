package com.valrovan.sdk.common;

import android.app.Activity;
import android.content.Intent;

import java.util.Properties;

import org.json.JSONObject;

/**
 * A helper SDK (statistics, ads) that AssistSdkManager tells of each SDK event. The game names
 * its implementations in its manifest's meta-data or sets a ThirdAssistPlatformWrapper.
 */
public interface AssistPlatform {

    String getTag();

    void init(Activity activity, Properties config);

    void invokeMethod(Activity activity, String functionName, String data);

    void reportMethod(Activity activity, String methodName, String data);

    void onLogin(Activity activity, String... userInfo);

    void onLogout(Activity activity, String... params);

    void onPay(Activity activity, JSONObject json);

    void onCollectData(Activity activity, JSONObject data);

    void onCreate(Activity activity);

    void onStart(Activity activity);

    void onRestart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onExit(Activity activity);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onNewIntent(Intent intent);
}
