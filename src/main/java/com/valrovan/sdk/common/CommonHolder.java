package com.valrovan.sdk.common;

import android.app.Activity;

import com.valrovan.sdk.dto.LoginResponse;
import com.valrovan.sdk.util.StringUtils;
import com.valrovan.sdk.vo.InitResult;

/**
 * Static state shared across the SDK: the settings read from assets, the init result and the
 * logged-in user.
 */
public class CommonHolder {

    public static Activity currentActivity;

    // Settings from channel.properties and ln_version.properties, filled by SdkAgent.
    public static String host;
    public static String language;
    public static String channel;
    public static String source;
    public static String fusionAppKey;
    public static String fusionAppId;
    public static String appId;
    public static String fusionVersion;
    public static String fusionAdVersion;
    public static String gameId;
    public static String serverIdValue;
    public static String gameVersion;
    public static String fusionVer;
    public static String officialVer;
    public static String pushVer;
    public static String channelVer;
    public static String packageVer;
    public static String patchVer;
    public static String sourceMd5;
    public static String cloudGame;
    /**
     * Base url of the rebate server (ln_rebate_host).
     */
    public static String rebateHost;

    /**
     * The key that signs requests: the AppInfo's secret when not repackaged; when repackaged the
     * fusion app key.
     */
    public static String appSecret;
    public static String campaignId = "";

    // Filled by the server init.
    public static InitResult initResult;
    public static String ipInfo;
    public static String rebateAppId;
    public static String rebateTk;

    // Filled by a successful login.
    public static String unionUid;
    public static String gameKey;
    public static String sessionKey;
    public static LoginResponse.LoginData currentUser;
    /**
     * True from a server login's start to its success or failure.
     */
    public static volatile boolean loginBusy;

    // Last anti-addiction answer of the online timer.
    public static String certMsg;
    public static long certExpireTime;

    /**
     * Extra order data sent with each order.
     */
    public static String orderExtra = "";

    /**
     * True once init gave an access token.
     */
    public static boolean isSdkSessionValid() {
        return initResult != null && !StringUtils.isEmpty(initResult.getAccessToken());
    }

    public static void onCreate(Activity activity) {
        currentActivity = activity;
    }

    public static void onDestroy(Activity activity) {
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }
}
