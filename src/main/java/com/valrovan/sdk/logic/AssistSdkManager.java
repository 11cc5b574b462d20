/*
 * Loads assist platform plugins whose class names come from the application's manifest meta-data,
 * and fans every call out to all of them. load reads each meta-data entry whose key starts with
 * ASSIST_PACKAGE, instantiates the named class if it implements AssistPlatform, and stores it
 * under its own tag. setWrapper can add or replace entries by tag afterwards. The forwarding
 * methods then call the same method on each stored platform in HashMap iteration order, which is
 * not defined.
 */
package com.valrovan.sdk.logic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.valrovan.sdk.common.AssistPlatform;
import com.valrovan.sdk.common.ThirdAssistPlatformWrapper;

import dalvik.system.DexFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;

/**
 *
 * AssistSdk管理器
 */
public class AssistSdkManager {
    /**
     * This prefix selects both the meta-data keys in load and the dex class names in
     * getAssistClasses.
     */
    private static final String ASSIST_PACKAGE = "ln_assist_sdk.";
    private static final String TAG = "AssistSdkManager";

    private static AssistSdkManager sInstance;

    /*
     * SDK集合
     */
    private Map<String, AssistPlatform> mPlatforms = new HashMap<String, AssistPlatform>();

    /**
     * Leaves the map empty, so no platform is present unless one is added through setWrapper.
     */
    public AssistSdkManager() {
    }

    private List<Class<?>> getAssistClasses(Context context) throws IOException {
        // Enumerates every class name in the app's code file and returns those under the prefix
        // that load and implement AssistPlatform; classes that fail to load are skipped silently.
        List<Class<?>> classes = new ArrayList<>();
        DexFile dexFile = new DexFile(context.getPackageCodePath());
                    Enumeration<String> enu = dexFile.entries();
                    while (enu.hasMoreElements()) {// Iterate all entry key of current Path
                        String key = enu.nextElement();
                        if (!key.startsWith(ASSIST_PACKAGE)) continue;

                        try {
                            Class<?> clazz = Class.forName(key);
                            if (AssistPlatform.class.isAssignableFrom(clazz)) {
                                classes.add(clazz);
                            }
                        } catch (Exception e) {
                        }
                    }
        return classes;
    }

    public static AssistSdkManager getInstance(Context context) {
        // The context is used only on the first call; later calls return the same instance
        // whatever context is passed.
        Log.e(TAG, "getInstance");
        if (sInstance == null)
            sInstance = new AssistSdkManager(context);

        return sInstance;
    }

    public AssistSdkManager(Context context) {
        load(context);
    }

    private void load(Context context) {
        try {
            ApplicationInfo appInfo =
                    context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // An app with no meta-data block loads no platforms.
            if (appInfo.metaData == null) return;
            for (String key : appInfo.metaData.keySet()) {
                if (!key.startsWith(ASSIST_PACKAGE)) continue;

                try {
                    // The meta-data value, not the key, is the fully qualified class name: key
                    // "ln_assist_sdk.a" with value "x.y.APlatform" loads x.y.APlatform.
                    Class<?> clazz = Class.forName(appInfo.metaData.getString(key));
                    Log.e(TAG, appInfo.metaData.getString(key));
                    // Classes not implementing AssistPlatform are skipped; lookup and construction
                    // failures are printed and the next key is tried.
                    if (AssistPlatform.class.isAssignableFrom(clazz)) {
                        // Construction needs an accessible no-argument constructor.
                        AssistPlatform sdk = (AssistPlatform) clazz.newInstance();
                        mPlatforms.put(sdk.getTag(), sdk);
                    }
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                }
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


    }

    public boolean containsPlatform(String tag) {
        return mPlatforms.containsKey(tag);
    }

    public AssistPlatform getPlatform(String tag) {
        return mPlatforms.get(tag);
    }

    /**
     * 设置第三方中台包装类
     */
    public void setWrapper(String tag, ThirdAssistPlatformWrapper wrapper) {
        // Replaces any platform already stored under the same tag, including one loaded from
        // meta-data.
        mPlatforms.put(tag, wrapper);
    }

    /**
     * 初始化中台
     */
    public void init(final Activity activity, Properties assistConfig) {
        // Each platform receives the same activity and config; if one platform throws, the loop
        // stops and the remaining platforms are not called.
        for (AssistPlatform platform : mPlatforms.values())
            platform.init(activity, assistConfig);
    }

    public void invokeMethod(final Activity activity, String functionName, String data){
        for(AssistPlatform platform : mPlatforms.values())
            platform.invokeMethod(activity, functionName, data);
    }

    public void onLogin(final Activity activity,final String... userInfo) {
        // The varargs arrive as one array and are passed through unchanged to each platform.
        for (AssistPlatform platform : mPlatforms.values())
            platform.onLogin(activity, userInfo);
    }

    public void onLogout(final Activity activity,final String... params) {
        for (AssistPlatform platform : mPlatforms.values())
            platform.onLogout(activity, params);
    }

    public void onPay(final Activity activity, JSONObject json) {
        for (AssistPlatform platform : mPlatforms.values())
            platform.onPay(activity,json);
    }

    public void onCollectData(final Activity activity, JSONObject data) {
        for (AssistPlatform platform : mPlatforms.values())
            platform.onCollectData(activity, data);
    }

    public void onDestroy(final Activity activity) {
        // Platforms stay in the map after this call, so the same instances receive any later
        // calls.
        for (AssistPlatform platform : mPlatforms.values())
            platform.onDestroy(activity);
    }

    public void onCreate(final Activity activity) {
        for (AssistPlatform platform : mPlatforms.values())
            platform.onCreate(activity);
    }

    public void onStart(final Activity activity) {
        for (AssistPlatform platform : mPlatforms.values())
            platform.onStart(activity);
    }

    public void onResume(final Activity activity) {
        for (AssistPlatform platform : mPlatforms.values())
            platform.onResume(activity);
    }

    public void onPause(final Activity activity) {
        for (AssistPlatform platform : mPlatforms.values())
            platform.onPause(activity);
    }

    public void onStop(final Activity activity) {
        for (AssistPlatform platform : mPlatforms.values())
            platform.onStop(activity);
    }

    public void onRestart(Activity activity) {
        for (AssistPlatform platform : mPlatforms.values())
            platform.onRestart(activity);
    }

    public void onExit(final Activity activity) {
        for (AssistPlatform platform : mPlatforms.values())
            platform.onExit(activity);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // Every platform receives every result, whatever the request code.
        for (AssistPlatform platform : mPlatforms.values())
            platform.onActivityResult(requestCode, resultCode, data);

    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        for (AssistPlatform platform : mPlatforms.values())
            platform.onRequestPermissionsResult(requestCode,permissions,grantResults);
    }

    public void onNewIntent(Intent intent) {
        for (AssistPlatform platform : mPlatforms.values())
            platform.onNewIntent(intent);
    }
    public void reportMethod(final Activity activity, final String methodName, final String data){
        for (AssistPlatform platform : mPlatforms.values())
            platform.reportMethod(activity,methodName, data);
    }
}
