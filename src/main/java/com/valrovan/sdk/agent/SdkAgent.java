/*
 * Routes a game's SDK calls to one or two Platform objects chosen when the agent is built. If both
 * channel.properties and ln_version.properties load from the assets, the agent runs in repackaged
 * mode with a third-party platform beside valrovanPlatform; otherwise valrovanPlatform works
 * alone. The constructor copies asset properties into CommonHolder statics that the rest of the
 * code reads, and the init response's login and pay switches decide which platform initializes,
 * logs in and charges. Activity lifecycle calls are fanned out to the active platforms and
 * AssistSdkManager. invokeMethod is a string-keyed dispatcher that answers through
 * CallbackHandler.compatCallback, its return value, or both.
 */
package com.valrovan.sdk.agent;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.bun.miitmdid.core.JLibrary;
import com.google.gson.JsonObject;
import com.valrovan.activity.FloatWebViewActivity;
import com.valrovan.activity.FusionNoticeDialogActivity;
import com.valrovan.activity.ValroVanUpdateActivity;
import com.valrovan.activity.RequestPermissionActivity;
import com.valrovan.official.activity.CertActivity;
import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.util.CloudUtils;
import com.valrovan.official.vo.CertResult;
import com.valrovan.sdk.common.CommonHolder;
import com.valrovan.sdk.common.CommonMessages;
import com.valrovan.sdk.common.HttpCallback;
import com.valrovan.sdk.common.Platform;
import com.valrovan.sdk.dto.CheckReBateResponse;
import com.valrovan.sdk.dto.GetPcLoginCodeResponse;
import com.valrovan.sdk.dto.OrderResponse;
import com.valrovan.sdk.dto.RediretUrlResponse;
import com.valrovan.sdk.dto.UploadOnlineResponse;
import com.valrovan.sdk.dto.VerifyQrCodeResponse;
import com.valrovan.sdk.error.SdkError;
import com.valrovan.sdk.logic.AppUpdateManager;
import com.valrovan.sdk.logic.AssistSdkManager;
import com.valrovan.sdk.logic.ChannelManager;
import com.valrovan.sdk.logic.ChargeManager;
import com.valrovan.sdk.logic.FloatManager;
import com.valrovan.sdk.logic.LoginChecker;
import com.valrovan.sdk.logic.OnlineManager;
import com.valrovan.sdk.logic.PcLoginManager;
import com.valrovan.sdk.logic.ProtocolManager;
import com.valrovan.sdk.logic.RebateManager;
import com.valrovan.sdk.logic.RoleReporter;
import com.valrovan.sdk.logic.TimerManager;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;
import com.valrovan.sdk.open.CallbackHandler;
import com.valrovan.sdk.open.CallbackHandler.OnChargeListener;
import com.valrovan.sdk.open.CallbackHandler.OnInitListener;
import com.valrovan.sdk.open.ValroVanSdk;
import com.valrovan.sdk.permission.PermissionManager;
import com.valrovan.sdk.platform.PlatformCreater;
import com.valrovan.sdk.util.CommonUtils;
import com.valrovan.sdk.util.Logger;
import com.valrovan.sdk.util.PreferenceStore;
import com.valrovan.sdk.util.ResourceUtil;
import com.valrovan.sdk.util.StringUtils;
import com.valrovan.sdk.view.RedBateGetDialog;
import com.valrovan.sdk.vo.AppInfo;
import com.valrovan.sdk.vo.GameRoleBean;
import com.valrovan.sdk.vo.InitResult;
import com.valrovan.sdk.vo.PayResult;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 乐牛SDK主要功能代理，用于代理乐牛SDK与第三方平台的交互实现细节。
 */
public class SdkAgent {

    private static final String TAG = "ValroVanSdk";

    /**
     * 是否是第三方渠道sdk打包后的sdk类型
     */
    private static boolean isRepackage = false;
    /**
     * 最近一次设置角色数据时的服务器ID
     */
    private String serverId = "";
    /**
     * uid and roleId are set only by sendValrovanUid.
     */
    private String uid = "";
    /**
     * setRoleData copies uid into a role only when that role's id equals this value, so while it
     * is null no role matches.
     */
    private String roleId;
    /**
     * Rebuilt on each scan result in handleScanResult with the fusion version, app key and app id,
     * and sent along with the QR code verification.
     */
    private JSONObject scanExtra;
    /**
     * 乐牛渠道对象
     */
    private Platform valrovanPlatform;//乐牛渠道标识是leniu
    /**
     * 第三方渠道对象
     */
    private Platform thirdPartyPlatform;

    /**
     * Activity given to the constructor. The anti-addiction dialog, the rebate request, the float
     * window and logout's float removal use it even when a method receives another activity.
     */
    private Activity activity;

    /**
     * 其他参数
     */
    Properties properties = new Properties();

    // 双初始化状态追踪
    private volatile boolean valrovanInitDone = false;
    /**
     * These flags outlive a single init attempt. login re-runs init while a needed side is not
     * marked done, and handleInitResult sets a needed flag to false for a side that the switches
     * leave out.
     */
    private volatile boolean thirdPartyInitDone = false;
    private volatile boolean thirdPartyNeeded = true;  // false: valrovan 完全接管
    private volatile boolean valrovanNeeded = true;        // false: 第三方SDK完全接管
    /**
     * Set when handleInitResult starts and cleared by an init callback. While it is true, login
     * does not start another init and goes on to the update check instead.
     */
    private volatile boolean initializing = false;
    /**
     * Keeps isPowerSaveMode from registering the receiver twice, and keeps onDestroy from
     * unregistering a receiver that was never registered.
     */
    private boolean batteryReceiverRegistered;
    /**
     * The registered receiver; onDestroy unregisters it.
     */
    private BatteryModeReceiver batteryReceiver;
    /**
     * A "||"-joined parameter string built by getPcLoginCode or startPermissionRequestWithZone, or
     * passed in through startPermissionRequest. handleScanResult sends it with the scanned code,
     * or "" when it is null.
     */
    private String pcLoginParams;
    /**
     * Request code for the RequestPermissionActivity launch. handleScanResult ignores results that
     * arrive with any other code.
     */
    private static final int SCAN_REQUEST_CODE = 10086;

    /**
     * Must run before any other method: it fixes the mode, fills CommonHolder, builds the shared
     * AppInfo and creates the platforms.
     */
    public SdkAgent(Activity context) {
        // Gets the AssistSdkManager instance with this activity before any property is read; its
        // init call comes later, in initSdk.
        AssistSdkManager.getInstance(context);

        // 初始化核心信息
        CommonHolder.currentActivity = context;
        activity = context;

        //读取渠道
        try {
            // Both assets load into one Properties object, so a key present in both takes its
            // value from ln_version.properties. If either open fails, the agent is not repackaged,
            // though keys from channel.properties may already be loaded.
            InputStream in = context.getAssets().open("channel.properties");
            properties.load(in);
            in.close();

            //读取版本
            in = context.getAssets().open("ln_version.properties");
            properties.load(in);
            in.close();
            // isRepackage is static, so constructing another SdkAgent resets the mode for every
            // instance and for isRepackaged().
            isRepackage = true;
        } catch (IOException e) {
            e.printStackTrace();
            isRepackage = false;
        }

        //融合版本号
        String fusionVersionFormat = FusionVersionHelper.buildVersion(context, properties.getProperty("ln_fusion_ver", ""));
        properties.put("ln_fusion_ver", fusionVersionFormat);

        // Each key falls back to a default when it is missing. Without the asset files every value
        // here is empty except host "cn" and the channel.
        String host = properties.getProperty("ln_host", "cn");
        String language = properties.getProperty("ln_lang", "");
        // Without a channel file the channel defaults to "valrovan".
        String channel = properties.getProperty("ln_channel", "valrovan");
        String source = properties.getProperty("ln_source", "");
        String fusionAppKey = properties.getProperty("ln_fusion_appkey", "");
        String fusionAppId = properties.getProperty("ln_fusion_appid", "");
        String appId = properties.getProperty("ln_appid", "");
        String fusionVersion = properties.getProperty("ln_fusion_ver", "");
        String fusionAdVersion = properties.getProperty("ln_fusion_ad_ver", "");

        CommonHolder.host = host;
        CommonHolder.language = language;
        CommonHolder.channel = channel;
        CommonHolder.source = source;
        CommonHolder.fusionAppKey = fusionAppKey;
        CommonHolder.fusionAppId = fusionAppId;
        CommonHolder.appId = appId;
        CommonHolder.fusionVersion = fusionVersion;
        CommonHolder.fusionAdVersion = fusionAdVersion;
        // gameId and serverIdValue come straight from the properties and default to "".
        CommonHolder.gameId=properties.getProperty("game_id", "");
        CommonHolder.serverIdValue=properties.getProperty("serverId","");

        CommonHolder.gameVersion = properties.getProperty("ln_ver_game", "");
        CommonHolder.fusionVer= properties.getProperty("ln_ver_fusion", "");
        CommonHolder.officialVer = properties.getProperty("ln_ver_official", "");
        CommonHolder.pushVer = properties.getProperty("ln_ver_push", "");
        CommonHolder.channelVer = properties.getProperty("ln_ver_channel", "");
        // packageVer and patchVer join a date part and a time part with no separator, e.g. parts
        // "5" and "7" give "57". Missing parts give "", and only patchVer is trimmed.
        CommonHolder.packageVer = String.format("%s%s", properties.getProperty("ln_ver_package_date", ""), properties.getProperty("ln_ver_package_time", ""));
        CommonHolder.patchVer = String.format("%s%s", properties.getProperty("ln_ver_patch_date", ""), properties.getProperty("ln_ver_patch_time", "")).trim();
        CommonHolder.sourceMd5 = properties.getProperty("ln_source_md5", "");

        CommonHolder.cloudGame=properties.getProperty("clound_game","0");
        // rebateHost falls back to the fixed host when the assets do not set ln_rebate_host.
        CommonHolder.rebateHost = properties.getProperty("ln_rebate_host", "https://rebate.game.example");
        // The app id and key from the assets become the shared AppInfo that the PC login strings
        // read later. The AppInfo passed to init does not replace it.
        ValroVanContext.appInfo = new AppInfo(appId, properties.getProperty("ln_appkey", ""));

        // 初始化文本管理器
        CommonMessages.Texts.init();
        //加载乐牛平台
        this.valrovanPlatform = PlatformCreater.createDefaultPlatform();


        // thirdPartyPlatform stays null when the agent is not repackaged, so its uses here sit
        // behind isRepackage checks or inside flows that start only in repackaged mode.
        if (isRepackage) {
            //加载第三方渠道实例
            this.thirdPartyPlatform = PlatformCreater.createPlatform();
        }
    }

    /**
     * Used only by login to re-run init, and login does so only in repackaged mode, so the branch
     * that reads appInfo is not reached from there with its null AppInfo. Unlike initSdk, it calls
     * initWithAdverLoading, does no cloud-phone check, no first-open report and no rebate
     * countdown check.
     */
    private void initWithLoadingUi(final Activity activity, AppInfo appInfo, final CallbackHandler.OnInitListener listener) {
        Logger.info.log(TAG, "valroVanInitWithLoadingUi");
        if (isRepackage) {
            ChannelManager.getInstance(activity).initWithAdverLoading(
                    activity,
                    thirdPartyPlatform.getAdverExt(),
                    thirdPartyPlatform.channelExtData(activity),
                    new InitResultCallback(activity, listener));
        } else {
            // Only the non-repackaged path clears ln_fusion_ver before handing properties to
            // valrovanPlatform.
            properties.put("ln_appid", appInfo.getAppId());
            properties.put("ln_appkey", appInfo.getAppSeceret());
            properties.put("ln_fusion_ver", "");
            valrovanPlatform.init(activity, properties, listener);
        }
        // The same shared properties go to AssistSdkManager after the platform init call has been
        // started, not after it completes.
        AssistSdkManager.getInstance(activity).init(activity, properties);
    }

    /**
     * A non-empty login notice is shown first, and login starts only after it closes. The
     * open-login switch then picks third-party or valrovanPlatform login.
     */
    private void loginWithNotice(final Activity activity) {
        if (!StringUtils.isEmpty(CommonHolder.initResult.getLoginNotice())) {
            FusionNoticeDialogActivity.show(activity,
                    CommonMessages.Texts.loginNoticeTitle,
                    CommonHolder.initResult.getLoginNotice(),
                    new FusionNoticeDialogActivity.OnCloseListener() {
                        @Override
                        public void onClose() {
                            // isOpenLogin is read when the notice closes, so the platform is
                            // chosen from the init result current at that moment.
                            if (CommonHolder.initResult.isOpenLogin()) {
                                //开启第三方登录
                                thirdPartyPlatform.login(activity);
                            } else {
                                //不开启第三方登录
                                valrovanPlatform.login(activity);
                            }
                        }
                    });
        }
        //没有登陆公告
        else {
            if (CommonHolder.initResult.isOpenLogin()) {
                //开启第三方登录
                thirdPartyPlatform.login(activity);
            } else {
                //不开启第三方登录
                valrovanPlatform.login(activity);
            }
        }
    }

    /**
     * 弹出防沉迷系统提示对话框
     *
     * @param desc 提示信息
     */
    private void showAntiAddictionDialog(String desc) {
        // Built on the agent's own activity. setCancelable(false) leaves the single button as the
        // only way out, and that button finishes the activity and ends the process with
        // System.exit(0).
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("防沉迷系统");
        builder.setMessage(desc);
        builder.setPositiveButton("下线", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.finish();
                System.exit(0);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * 处理扫码返回结果
     */
    private void handleScanResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Runs for every activity result forwarded to onActivityResult. Only SCAN_REQUEST_CODE
        // with non-null data is handled, and resultCode is not checked.
        if (requestCode == SCAN_REQUEST_CODE && data != null) {
            String scanResult = data.getStringExtra("scan_result");
            if (scanResult != null) {
                // A fresh object replaces the previous scanExtra for each scan. A JSONException is
                // only printed, and the verify call still goes out with whatever was put.
                scanExtra = new JSONObject();
                try {
                    scanExtra.put("fusion_ver", CommonHolder.fusionVersion);
                    scanExtra.put("fusion_app_key",CommonHolder.fusionAppKey );
                    scanExtra.put("fusion_app_id", CommonHolder.fusionAppId);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The scanned text, the PC login string and scanExtra go to PcLoginManager.
                // Success and error both only show a toast with the server or error message;
                // nothing is sent back to the game.
                PcLoginManager.getInstance(activity).verifyQrCode(
                        activity,
                        scanResult,
                        pcLoginParams==null?"":pcLoginParams,
                        scanExtra,
                        new HttpCallback<VerifyQrCodeResponse>() {
                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onComplete(VerifyQrCodeResponse t) {
                                //返回接口数据
                                Toast.makeText(activity, t.msg, Toast.LENGTH_SHORT).show();

                            }

                            @Override
                            public void onError(SdkError e) {
                                //返回接口错误数据
                                Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        });
            } else {
                // A result with data but without scan_result only shows a toast.
                Toast.makeText(activity, "二维码为空", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * In repackaged mode init goes through ChannelManager and the result arrives in
     * InitResultCallback. Otherwise valrovanPlatform initializes directly with the given AppInfo,
     * which must then be non-null.
     */
    private void initSdk(Activity activity, AppInfo appInfo, OnInitListener listener) {
        // The first-open flag lives in its own preference store, separate from the deviceId store
        // that init writes.
        final PreferenceStore helper = new PreferenceStore(activity,"is_first_open");
        String isFirstOpen = helper.getString("is_first_open_key","");
        CommonHolder.currentActivity = activity;
        if (isRepackaged()) {
            // In repackaged mode the cloud-phone check only changes the advertising data passed to
            // ChannelManager; the channel extras and the InitResultCallback are the same in both
            // branches.
            if(CloudUtils.isCloudPhone()){
                Log.e("ValroVanSdk","云机状态-valroVanInit");
                ChannelManager.getInstance(activity).initWithAdver(
                        activity,
                        CommonUtils.getCloudAdverExt(),
                        thirdPartyPlatform.channelExtData(activity),
                        new InitResultCallback(activity, listener));
            }else{
                Log.e("ValroVanSdk","非云机状态-valroVanInit");
                ChannelManager.getInstance(activity).initWithAdver(
                        activity,
                        thirdPartyPlatform.getAdverExt(),
                        thirdPartyPlatform.channelExtData(activity),
                        new InitResultCallback(activity, listener));
            }
        } else {
            // The non-repackaged path needs a non-null appInfo. It overrides ln_appid and
            // ln_appkey and clears ln_fusion_ver in the shared properties before
            // valrovanPlatform.init.
            properties.put("ln_appid", appInfo.getAppId());
            properties.put("ln_appkey", appInfo.getAppSeceret());
            properties.put("ln_fusion_ver", "");
            valrovanPlatform.init(activity, properties, listener);
        }
        // AssistSdkManager is initialized with the properties as they stand after the
        // mode-specific changes above.
        AssistSdkManager.getInstance(activity).init(activity, properties);
        // An empty stored value means first start: activate is reported through AssistSdkManager
        // and "1" is stored, so later starts skip the report. The log texts in both branches do
        // not decide anything.
        if(isFirstOpen.isEmpty()||isFirstOpen.equals("")){
            Log.e("ValroVanSdk","首次启动，不上报统计sdk激活接口");
            reportMethod(activity,"activate","");
            helper.putString("is_first_open_key","1");
        }else{
            Log.e("ValroVanSdk","非首次启动，不上报统计sdk激活接口");
        }


        // The rebate countdown check is posted to the UI thread with fusionAppId in both modes,
        // without waiting for the init listener.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RebateManager.getInstance().checkCountDownCover(activity, CommonHolder.fusionAppId);
            }
        });
    }

    /**
     * Static, so other classes can ask about the mode without an agent. It reflects the most
     * recently constructed agent.
     */
    public static boolean isRepackaged() {
        return isRepackage;
    }

    /**
     * Each method name is tested by its own if, not else-if. Branches without a return fall
     * through to the forwarding at the end, while branches that return, such as getChannelLabel,
     * isEmulator, isPowerSaveMode or getLnUnionUid, skip AssistSdkManager and the platforms. For
     * example, sendValrovanUid stores uid and role_id, and the same call is then still passed to
     * AssistSdkManager and the active platform.
     */
    public Object invokeMethod(Activity activity, String method, String param) {
        Logger.info.log(TAG, "invokeMethod=" + method);
        Logger.debug.log(TAG, "invokeMethodParam=" + param);

        if ("sendValrovanUid".equals(method)) {
            Logger.info.log(TAG, "params=" + param);
            try {
                JSONObject paramsJson = new JSONObject(param);
                // A missing uid or role_id key throws JSONException, which is only printed. A uid
                // already read stays set while roleId keeps its previous value.
                uid = String.valueOf(paramsJson.get("uid"));
                roleId = String.valueOf(paramsJson.get("role_id"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if ("getRecord".equals(method)) {
            // The record number and URL reach the game only through compatCallback. A null
            // initResult throws inside the try, so no callback is sent, and the call still falls
            // through to the platforms.
            JSONObject responseData = new JSONObject();
            try {
                responseData.put("record_number", CommonHolder.initResult.getRecord_number());
                responseData.put("record_number_url", CommonHolder.initResult.getRecord_number_url());
                CallbackHandler.compatCallback(getChannelName(activity), "SdkAgent", method, responseData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if ("getChannelLabel".equals(method)) {
            CallbackHandler.compatCallback(getChannelName(activity), "SdkAgent", method, null);
            // The callback carries no data object; the channel name also comes back as the return
            // value.
            return getChannelName(activity);
        }
        if ("getVertifyKey".equals(method)) {
            // Returns "" until an init result exists.
            Logger.debug.log(TAG, "getVertifyKey=" + getVertifyKey());
            return getVertifyKey();
        }
        if ("isVertify".equals(method)) {
            Logger.debug.log(TAG, "isVertify=" + isVertify());
            return isVertify();
        }
        // Returns "" until an init result exists.
        if ("getH5Url".equals(method)) {
            return getH5Url();
        }
        // Opens the bind page and then falls through, so the platforms also receive bindPhone.
        if ("bindPhone".equals(method)) {
            bindPhone(activity);
        }
        if ("isNotchScreen".equals(method)) {
            return isNotchScreen(activity);
        }
        if ("isEmulator".equals(method)) {
            JSONObject responseData = new JSONObject();
            try {
                // The emulator check runs once for the callback and again for the returned
                // Boolean.
                responseData.put("isEmulator", isEmulator(activity));
                CallbackHandler.compatCallback(getChannelName(activity), "SdkAgent", method, responseData);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return isEmulator(activity);
        }
        if ("isEmulatorSpec".equals(method)) {
            return isEmulator(activity);
        }
        if ("getAdId".equals(method)) {
            JSONObject responseData = new JSONObject();
            try {
                responseData.put("getAdId", CommonHolder.fusionVersion);
                CallbackHandler.compatCallback(getChannelName(activity), "SdkAgent", method, responseData);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return CommonHolder.fusionVersion;
        }
        if ("setNotification".equals(method)) {
            Logger.info.log(TAG, "本地消息推送---时间段定点推送");
            try {
                // All five keys are required; a missing one stops the notification and is only
                // logged. Start and end times are reformatted with the yyyy-MM-dd pattern and
                // pushTime by formatPushTime before they reach showLocalNotification.
                JSONObject paramsJson = new JSONObject(param);
                String title = String.valueOf(paramsJson.get("title"));
                String content = String.valueOf(paramsJson.get("content"));
                String startTime = String.valueOf(paramsJson.get("startTime"));
                String endTime = String.valueOf(paramsJson.get("endTime"));
                String pushTime = String.valueOf(paramsJson.get("pushTime"));
                Logger.info.log(TAG, "本地消息推送---json获取成功---title：" + title + "/content：" + content + "/startTime：" + startTime + "timeChange->" + CommonUtils.formatTime(startTime, "yyyy-MM-dd") + "/endTime：" + endTime + "timeChange->" + CommonUtils.formatTime(endTime, "yyyy-MM-dd") + "/pushTime：" + pushTime + "timeChange->" + CommonUtils.formatPushTime(pushTime));
                CommonUtils.showLocalNotification(activity, title, content,
                        CommonUtils.formatTime(startTime, "yyyy-MM-dd"),
                        CommonUtils.formatTime(endTime, "yyyy-MM-dd"),
                        CommonUtils.formatPushTime(pushTime));
            } catch (JSONException e) {
                e.printStackTrace();
                Logger.info.log(TAG, "本地消息推送---json转化错误---" + e.toString());
            }
        }
        if ("getPermissionState".equals(method)) {
            JSONObject responseData = new JSONObject();
            try {
                // Replies with an empty JSON object and then falls through to the platforms.
                CallbackHandler.compatCallback(getChannelName(activity), "SdkAgent", method, responseData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if ("toSetting".equals(method)) {


        }
        if ("getAndroid_ID".equals(method)) {
            JSONObject responseData = new JSONObject();
            try {
                // The Android id is sent only through compatCallback; the method returns whatever
                // the platform returns.
                responseData.put("androidId", CommonUtils.getAndroidId(activity));
                CallbackHandler.compatCallback(getChannelName(activity), "SdkAgent", method, responseData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if("scan".equals(method)){
            // Both scan names delegate to ValroVanSdk with the raw param and then still fall
            // through to the platforms.
            ValroVanSdk.getInstance(activity).scan(activity, param);
        }
        if("scanWithSerZone".equals(method)){
            ValroVanSdk.getInstance(activity).scanWithSerZone(activity, param);
        }
        if("isSupportPc".equals(method)){
            JSONObject responseData = new JSONObject();
            try {
                // The answer is "1" only for channels in this fixed list.
                List<String> list = Arrays.asList("valrovan",
                        "gdt_valrovan",
                        "uc_valrovan",
                        "ocpc_baidu_valrovan",
                        "kuaishou_valrovan",
                        "kuaishou_fenbao",
                        "toutiaohio",
                        "jinritoutiaozhubo",
                        "toutiaotoufang");
                // ln_channel is read without a default, so an agent built without
                // channel.properties gets null here and answers "0". With ln_channel set to
                // kuaishou_fenbao the answer is "1".
                String isSupport = list.contains(properties.getProperty("ln_channel")) ? "1" : "0";

                responseData.put("isSupport", isSupport);
                CallbackHandler.compatCallback(getChannelName(activity), "SdkAgent", method, responseData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if("getPcLoginCode".equals(method)){
            // server_zone stays "" when param is not JSON or lacks that key, and the request still
            // goes out.
            String server_zone = "";
            try {
                JSONObject json = new JSONObject(param);
                server_zone = json.getString("server_zone");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Eight fields joined by "||" in a fixed order: app id, app secret, source, union uid,
            // game key, session key, access token, server zone. handleScanResult reuses this
            // string for later scans.
            pcLoginParams = ValroVanContext.appInfo.getAppId() + "||" + ValroVanContext.appInfo.getAppSeceret() + "||"
                    + CommonHolder.source + "||"
                    + CommonHolder.unionUid + "||"
                    + CommonHolder.gameKey+"||"
                    + CommonHolder.sessionKey+"||"
                    +CommonHolder.initResult.getAccessToken()
                    + "||"
                    + server_zone;
            PcLoginManager.getInstance(activity).getPcLoginCode(
                    activity,
                    pcLoginParams==null?"":pcLoginParams,
                    new HttpCallback<GetPcLoginCodeResponse>() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onComplete(GetPcLoginCodeResponse t) {
                            // Success reports pc_login_code under code through compatCallback with
                            // the same method name. Errors only show a toast, so the game gets no
                            // reply on failure.
                            JSONObject responseData = new JSONObject();
                            try {
                                responseData.put("code",t.data.getPc_login_code() );
                                CallbackHandler.compatCallback(getChannelName(activity), "SdkAgent", method, responseData);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(SdkError e) {
                            Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();

                        }
                    });
        }
        if ("getChannelParm".equals(method)) {


            try {
                // Reloads channel.properties into the shared properties before reporting seven
                // keys, so keys in that file replace the values held since construction. A key
                // absent from the properties gives a null value, which org.json's put treats as
                // removing the key.
                InputStream in = activity.getAssets().open("channel.properties");
                properties.load(in);
                JSONObject object = new JSONObject();
                try {
                    object.put("ln_fusion_ad_ver", properties.getProperty("ln_fusion_ad_ver"));
                    object.put("ln_appid", properties.getProperty("ln_appid"));
                    object.put("ln_fusion_ver", properties.getProperty("ln_fusion_ver"));
                    object.put("ln_fusion_appkey", properties.getProperty("ln_fusion_appkey"));
                    object.put("ln_appkey", properties.getProperty("ln_appkey"));
                    object.put("ln_fusion_appid", properties.getProperty("ln_fusion_appid"));
                    object.put("ln_channel", properties.getProperty("ln_channel"));
                    Logger.info.log(TAG, "LogUtil.Info.i" + object.toString());
                    CallbackHandler.compatCallback(getChannelName(activity), "SdkAgent", method, object);
                } catch (JSONException e) {
                    e.printStackTrace();

                }

                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if ("getDeviceUUID".equals(method)) {
            JSONObject responseData = new JSONObject();
            try {
                // getDeviceUUID answers only through compatCallback; getDeviceUUIDSpec below
                // returns the same value without a callback.
                responseData.put("uuid", CommonUtils.getDeviceUuid(activity));
                CallbackHandler.compatCallback(getChannelName(activity), "SdkAgent", method, responseData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if ("getDeviceUUIDSpec".equals(method)) {
            return CommonUtils.getDeviceUuid(activity);
        }
        if ("isRoot".equals(method)) {
            JSONObject responseData = new JSONObject();
            try {
                // The root check runs twice: once for the callback and once for the returned
                // value.
                responseData.put("is_root", CommonUtils.isRoot());
                CallbackHandler.compatCallback(getChannelName(activity), "SdkAgent", method, responseData);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return CommonUtils.isRoot();
        }
        if ("getAccessToken".equals(method)) {
            JSONObject responseData = new JSONObject();
            try {
                // The access token is both sent through compatCallback and returned.
                responseData.put("access_token", CommonHolder.initResult.getAccessToken());
                CallbackHandler.compatCallback(getChannelName(activity), "SdkAgent", method, responseData);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return CommonHolder.initResult.getAccessToken();
        }
        if ("isPowerSaveMode".equals(method)) {
            // Answers "1" for power saving and "0" otherwise; below API 21 the answer is "0". Two
            // manufacturer branches read a vendor system setting instead of PowerManager, the
            // first counting value 1 as on and the second value 4, and a missing setting counts as
            // off. Other devices use PowerManager.isPowerSaveMode.
            String saveMode = "0"; // "0":关闭，“1” ：开启
            boolean isPowerSaving;
            PowerManager manager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
            Log.e(TAG, "当前设备--" + Build.MANUFACTURER);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {//小米
                    Log.e(TAG, "Xiaomi");
                    try {
                        isPowerSaving = Settings.System.getInt(activity.getContentResolver(), "POWER_SAVE_MODE_OPEN") == 1;
                        Log.e(TAG, "Xiaomi-----" + isPowerSaving);
                    } catch (Settings.SettingNotFoundException e) {
                        Log.e(TAG, "Error");
                        isPowerSaving = false;
                    }
                } else if (Build.MANUFACTURER.equalsIgnoreCase("Huawei")) {//华为
                    Log.e(TAG, "Huawei");
                    try {
                        int value = Settings.System.getInt(activity.getContentResolver(), "SmartModeStatus");
                        Log.e(TAG, "Huawei--value:" + value);
                        isPowerSaving = value == 4;
                        Log.e(TAG, "Huawei-----" + isPowerSaving);
                    } catch (Settings.SettingNotFoundException e) {
                        Log.e(TAG, "Error");
                        isPowerSaving = false;
                    }
                } else {
                    isPowerSaving = manager.isPowerSaveMode();//注意，该接口属性在android5.0之后由此参加,以下需要单独列出
                    Log.e(TAG, "isPowerSaving:" + isPowerSaving);
                }
            } else {
                isPowerSaving = false;
            }
            if (isPowerSaving) {//省电模式为开启状态—”1”
                saveMode = "1";
            }

            // The current mode goes to the game through compatCallback before the receiver is set
            // up, and the same string is returned.
            JSONObject object = new JSONObject();
            try {
                object.put("saveMode", saveMode);
                CallbackHandler.compatCallback(getChannelName(activity), "SdkAgent", method, object);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The receiver is registered on this activity at most once until onDestroy. Later mode
            // changes are pushed through BatteryModeReceiver rather than by calling this method
            // again.
            if (!batteryReceiverRegistered) {
                //注册BroadcastReceiver 监听当前系统是否为省电模式
                Log.e("SdkAgent", "register battery mode receiver");
                // Listens for the standard power-save change plus two vendor actions. On API 23
                // and above it also adds the battery-optimization settings action, which
                // BatteryModeReceiver only logs.
                IntentFilter filter = new IntentFilter();
                filter.addAction(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED);
                // 华为省电监听
                filter.addAction("huawei.intent.action.POWER_MODE_CHANGED_ACTION");
                // 小米省电监听
                filter.addAction("miui.intent.action.POWER_SAVE_MODE_CHANGED");
                // 6.0增加白名单广播变化监听
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    filter.addAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                }
                batteryReceiver = new BatteryModeReceiver();
                // Registered on the activity passed to this call, while onDestroy unregisters
                // through its own activity argument, so both calls need the same activity.
                activity.registerReceiver(batteryReceiver, filter);
                batteryReceiverRegistered = true;
            }
            return saveMode;
        }
        if ("is_show_redbate".equals(method)) {
            Log.e("ValroVanSdk", "is_show_redbate-is_show_yf:" + ValroVanContext.is_show_yf);
            JSONObject object = new JSONObject();
            try {
                // Reports ValroVanContext.is_show_yf as it stands; this value is not set in the
                // agent.
                object.put("is_show_redbate", ValroVanContext.is_show_yf);
                CallbackHandler.compatCallback(getChannelName(activity), "SdkAgent", method, object);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if ("show_redbate".equals(method)) {
            Log.e("ValroVanSdk", "研发调用-show_redbate-展开红包界面");
            // The rebate web view is opened on the UI thread because invokeMethod may be called
            // off it.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    RebateManager.getInstance().showWebView();
                }
            });
        }
        if ("checkRebateFinish".equals(method)) {
            Log.e("ValroVanSdk", "研发调用-checkRebateFinish-提供研发查询是否有可领取的奖励-" + param+"-"+System.currentTimeMillis());
            // Dialogs left open by an earlier check are closed first. Type "1" or "2" must carry
            // ext, other types send ext as "", and a missing type stops the request.
            RedBateGetDialog.disRedBateDialogs();
            String type;
            String ext = "";
            try {
                JSONObject paramsJson = new JSONObject(param);
                type = String.valueOf(paramsJson.get("type"));
                if (type.equals("1") || type.equals("2")) {
                    Log.e("ValroVanSdk", "当前上报类型需获取透传参数，为等级或累充");
                    ext = String.valueOf(paramsJson.get("ext"));
                } else {
                    Log.e("ValroVanSdk", "当前上报类型需获取透传参数，为非等级或累充");
                }
                // The task is marked not cancelable and sends rebateAppId, type and ext. Only the
                // response, not the request, decides whether dialogs open.
                OkHttpAsyncTask task = new OkHttpAsyncTask<>(new HttpCallback<CheckReBateResponse>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onComplete(CheckReBateResponse t) {
                        // Dialogs open only when the response code is "0" and is_finish is "1";
                        // every other response is only logged.
                        if (t.data.getCode().equals("0") || t.data.getCode() == "0") {
                            Log.e("lnsdk", "1getIs_finish-" + t.data.getIs_finish());
                            if (t.data.getIs_finish().equals("1") || t.data.getIs_finish() == "1") {
                                Log.e("lnsdk", "2getIs_finish-" + t.data.getIs_finish());
                                List<CheckReBateResponse.RedContent> list = t.data.getContent();
                                // The content list is reversed in place, so dialogs open from the
                                // last entry to the first. Each one is registered so the next
                                // checkRebateFinish can close it.
                                Collections.reverse(list);
                                Log.e("lnsdk", "红包数组长度-" + list.size());
                                for (int i = 0; i < list.size(); i++) {
                                    Log.e("lnsdk", "当前数组下标-" + i + "红包数组id-" + list.get(i).getId() + "-红包数组内容-" + list.get(i).getDesc());
                                    RedBateGetDialog dialog = new RedBateGetDialog
                                            (activity,
                                                    list.get(i).getDesc(),
                                                    RebateManager.getInstance().getFloatView(),
                                                    list.get(i).getTk(),
                                                    t.data.getType(),
                                                    ResourceUtil.getInstance().getStyleId("MyDialogStyle")
                                            );
                                    dialog.show();
                                    dialog.setCancelable(false);
                                    RedBateGetDialog.addRedBateGetDialog(dialog);
                                }
                            } else {
                                Log.e("lnsdk", "getIs_finish为" + 0);
                            }

                        }
                        else{
                            Log.e("lnsdk", "判断是否可领取红包接口访问未成功");
                        }

                    }

                    @Override
                    public void onError(SdkError e) {
                        Log.e("lnsdk", e.getMessage());
                    }
                }, CheckReBateResponse.class, activity);
                task.setCancelAble(false);
                task.execute(NetMsgHandler.createCheckReBateRequest(CommonHolder.rebateAppId, type, ext));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        if ("getLnUnionUid".equals(method)) {
            Log.e("ValroVanSdk", "研发调用-getLnUnionUid-小游戏相关接口");
            JSONObject object = new JSONObject();
            try {
                // Returns the JSON object directly, so this name is never forwarded to the
                // platforms unless building the object fails.
                object.put("ln_union_uid", CommonHolder.unionUid);
                object.put("ln_fusion_appid", CommonHolder.fusionAppId);
                // This reply always uses the "valrovan" channel and ValroVanPlatform names, whatever
                // getChannelName returns.
                CallbackHandler.compatCallback("valrovan", "ValroVanPlatform", "getLnUnionUid", object);
                return object;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if ("isSupportOneTapPay".equals(method)) {
            JSONObject responseData = new JSONObject();
            // The flag is read from the merged properties as a string, "false" when absent, and
            // falls through to the platforms after the callback.
            String supportOneTapPay = properties.getProperty("is_support_onetap_pay", "false");
            try {
                responseData.put("isSupportOneTapPay", supportOneTapPay);
                CallbackHandler.compatCallback(getChannelName(activity), "SdkAgent", method, responseData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if ("showPermissionDocs".equals(method)) {
            try {
                // title and docs are both required; a missing key stops the view and the callback.
                // is_show "true" is sent right after the view is requested.
                JSONObject params = new JSONObject(param);
                String title = params.getString("title");
                String docsUrl = params.getString("docs");
                JSONObject responseData = new JSONObject();
                responseData.put("is_show", "true");
                PermissionManager.getInstance().showPermissionDocsView(activity, title, docsUrl, null);
                CallbackHandler.compatCallback(getChannelName(activity), "SdkAgent", method, responseData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if ("getIpInfo".equals(method)) {
            Log.i("ValroVanSdk", "研发调用-getIpInfo");
            JSONObject responseData = new JSONObject();
            try {
                // A null ipInfo is reported as "".
                responseData.put("ip_info", CommonHolder.ipInfo==null?"":CommonHolder.ipInfo);
                CallbackHandler.compatCallback(getChannelName(activity), "SdkAgent", method, responseData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if ("sendGameZoneId".equals(method)) {
            // These eight names go to AssistSdkManager.reportMethod with the raw param and are
            // then still forwarded below, so AssistSdkManager also receives them through
            // invokeMethod.
            this.reportMethod(activity, "sendGameZoneId", param);
        }
        if ("clientEvent".equals(method)) {
            this.reportMethod(activity, "clientEvent", param);
        }
        if ("roleCeatePage".equals(method)) {
            this.reportMethod(activity, "roleCeatePage", param);
        }
        if ("initialize".equals(method)) {
            this.reportMethod(activity, "initialize", param);
        }
        if ("selectServer".equals(method)) {
            this.reportMethod(activity, "selectServer", param);
        }
        if ("finishServer".equals(method)) {
            this.reportMethod(activity, "finishServer", param);
        }
        if ("gameCert".equals(method)) {
            this.reportMethod(activity, "gameCert", param);
        }
        if ("enterGame".equals(method)) {
            this.reportMethod(activity, "enterGame", param);
        }
        // Names that did not return above reach AssistSdkManager and then one platform: the
        // third-party one in repackaged mode, valrovanPlatform otherwise. That platform's return
        // value becomes the answer, and an exception from any of these calls is printed and null
        // returned.
        try {
            AssistSdkManager.getInstance(activity).invokeMethod(activity, method, param);
            if (isRepackage) {
                return thirdPartyPlatform.invokeMethod(activity, method, param);
            }
            return valrovanPlatform.invokeMethod(activity, method, param);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Pushes power-save changes to the game as isPowerSaveMode callbacks, always under the "valrovan"
     * channel name.
     */
    public class BatteryModeReceiver extends BroadcastReceiver {
        /**
         * Each vendor action sends a callback only when its extra is present: an int state of 1 or
         * a true POWER_SAVE_MODE_OPEN boolean means "1". The standard action rereads PowerManager
         * and reports only on API 21 and above. Any other action, such as the battery-optimization
         * one, is only logged.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e(TAG, intent.getAction());

            String saveMode = "0"; // "0"关闭，"1"开启
            if (intent.getAction().equals("huawei.intent.action.POWER_MODE_CHANGED_ACTION")) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    if (bundle.containsKey("state")) {
                        if (intent.getExtras().getInt("state") == 1) {
                            saveMode = "1";
                        } else {
                            saveMode = "0";
                        }
                        JSONObject object = new JSONObject();
                        try {
                            object.put("saveMode", saveMode);
                            CallbackHandler.compatCallback("valrovan", "SdkAgent", "isPowerSaveMode", object);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                Log.e(TAG, "华为省电模式开启：" + intent.getExtras().getInt("state"));
            } else if (intent.getAction().equals("miui.intent.action.POWER_SAVE_MODE_CHANGED")) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    if (bundle.containsKey("POWER_SAVE_MODE_OPEN")) {
                        if (intent.getExtras().getBoolean("POWER_SAVE_MODE_OPEN")) {
                            saveMode = "1";
                        } else {
                            saveMode = "0";
                        }
                        JSONObject object = new JSONObject();
                        try {
                            object.put("saveMode", saveMode);
                            CallbackHandler.compatCallback("valrovan", "SdkAgent", "isPowerSaveMode", object);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                Log.e(TAG, "小米省电模式开启：" + intent.getExtras().getBoolean("POWER_SAVE_MODE_OPEN"));
            } else {
                PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                String action = intent.getAction();
                Log.e("SdkAgent", "onReceive action : " + action);
                if (PowerManager.ACTION_POWER_SAVE_MODE_CHANGED.equals(action)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if (powerManager.isPowerSaveMode()) {//省电模式为开启状态—”1”
                            saveMode = "1";
                        } else {
                            saveMode = "0";
                        }
                        JSONObject object = new JSONObject();
                        try {
                            object.put("saveMode", saveMode);
                            CallbackHandler.compatCallback("valrovan", "SdkAgent", "isPowerSaveMode", object);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            Log.e(TAG, "powersavechange:isPowerSaveMode- " + saveMode);
        }
    }

    /**
     * Returns at once while CommonHolder.loginBusy is set.
     */
    public void login(final Activity activity) {
        Logger.info.log(TAG, "valroVanLogin-mIniting");

        //登录中，不进行操作
        if (CommonHolder.loginBusy) {
            return;
        }

        // 双初始化一致性检查：重新进入未初始化状态则触发init
        if ((!CommonHolder.isSdkSessionValid()
                || (thirdPartyNeeded && !thirdPartyInitDone) || (valrovanNeeded && !valrovanInitDone))
                && isRepackage && !initializing) {
            initWithLoadingUi(activity, null, new CallbackHandler.OnInitListener() {
                @Override
                public void onSuccess() {
                    login(activity);
                }

                @Override
                public void onFailure(int code, String desc) {
                    CallbackHandler.onLoginFailure(-104, CommonMessages.Texts.loginErrorMsg + "(" + desc + ")");
                }
            });
            return;
        }

        // Repackaged login checks for an app update first. A needed update opens the update screen
        // and ends this login; otherwise LoginChecker must approve before the notice and platform
        // login. The non-repackaged path goes straight to valrovanPlatform.
        if (isRepackage) {
            // 检测版本更新：优先更新
            AppUpdateManager.getInstance().checkUpdate(activity, new AppUpdateManager.UpdateCallback() {
                @Override
                public void onUpdateResult(boolean needUpdate, String url, String versionStr, String desc) {
                    if (needUpdate) {
                        // 跳转到更新界面
                        ValroVanUpdateActivity.start(activity, url, versionStr, desc);
                    } else {
                        // 无更新，继续登录
                        if (LoginChecker.getInstance().checkLogin(activity)) {
                            loginWithNotice(activity);
                        }
                    }
                }
            });
        } else {
            valrovanPlatform.login(activity);
        }
    }

    /**
     * In repackaged mode without a valid session nothing happens, not even local cleanup.
     * Otherwise the platform that owns login logs out, as isOpenLogin decides, and then the union
     * uid, timer, float window and AssistSdkManager are reset.
     */
    public void logout(Activity activity) {
        Logger.info.log(TAG, "valroVanLogout");
        if (isRepackage && !CommonHolder.isSdkSessionValid()) {
            return;
        }
        // The float view is removed from the agent's own activity, not from the argument.
        RebateManager.getInstance().removeFloatView(this.activity);
        if (isRepackage && CommonHolder.initResult.isOpenLogin()) {
            //开启第三方登录
            this.thirdPartyPlatform.logout(activity);
        } else {
            //不开启第三方登录
            this.valrovanPlatform.logout(activity);
        }
        CommonHolder.unionUid = null;
        TimerManager.reset();
        FloatManager.getInstance().release();
        AssistSdkManager.getInstance(activity).onLogout(activity);
    }

    /**
     * Exceptions from the assist manager are printed and not passed on, so reporting cannot break
     * the calling flow.
     */
    public void reportMethod(Activity activity, String method, String param) {
        try {
            AssistSdkManager.getInstance(activity).reportMethod(activity, method, param);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Exceptions are printed only; the listener gets no failure call from this method.
     */
    public void verifyMobile(Context ctx, CallbackHandler.OnVerifiMobileListener listener) {
        try {
            if (isRepackage) {
                this.thirdPartyPlatform.verifiMobile(ctx, listener);
            } else {
                this.valrovanPlatform.verifiMobile(ctx, listener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only repackaged mode with a valid session asks the server for a redirect URL and opens the
     * returned one; a failed request shows a toast and opens the original url. Every other case
     * opens url directly.
     */
    public void openWebUrl(final Activity activity, final String url) {
        if (isRepackage) {
            if (CommonHolder.isSdkSessionValid()) {
                //验证token合法性
                new OkHttpAsyncTask<>(new HttpCallback<RediretUrlResponse>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onComplete(RediretUrlResponse t) {
                        FloatWebViewActivity.start(activity, t.data.getUrl());
                    }

                    @Override
                    public void onError(SdkError e) {
                        Toast.makeText(activity, CommonMessages.Texts.redirectErrorMsg, Toast.LENGTH_SHORT).show();
                        FloatWebViewActivity.start(activity, url);
                    }
                }, RediretUrlResponse.class, activity).execute(NetMsgHandler.createRedirectUrlRequest(url));
            } else {
                //token不合法
                FloatWebViewActivity.start(activity, url);
            }

        } else {
            FloatWebViewActivity.start(activity, url);
        }
    }
    /**
     * Receives the init response from ChannelManager. Both init entry points create one per call,
     * so its per-attempt flags start fresh each time.
     */
    private class InitResultCallback implements HttpCallback<InitResult> {

        public InitResultCallback(Activity activity, OnInitListener listener) {
            this.activity = activity;
            this.listener = listener;
        }

        Activity activity;
        OnInitListener listener;

        @Override
        public void onStart() {

        }

        /**
         * These two flags belong to one init attempt. The outer valrovanInitDone and
         * thirdPartyInitDone outlive the attempt and are what login checks to decide whether to
         * initialize again.
         */
        private volatile boolean valrovanDone = false;
        private volatile boolean thirdPartyDone = false;
        /**
         * Hold the most recent side failure so the callback that finishes last can report it; if
         * both sides fail, the later failure is the one reported.
         */
        private int errorCode;
        private String errorMessage;

        @Override
        public void onComplete(final InitResult t) {
            // The response is handled on the UI thread: the protocol version and URL are saved
            // first, then the platforms are initialized.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ProtocolManager.getInstance().saveProtocol(
                            activity,
                            t.getProtocal_version(),
                            t.getProtocal_url());
                    handleInitResult(t);
                }
            });
        }

        /**
         * 处理 init 结果，根据开关配置决定初始化逻辑
         */
        private void handleInitResult(final InitResult t) {
            // Each side initializes only when it has a role. Neither login nor pay open means only
            // valrovanPlatform initializes. Both open means only thirdPartyPlatform initializes.
            // Exactly one open means both initialize. A side that is skipped is marked done and
            // successful here, before any init call starts, so the other side's callback can
            // report alone.
            initializing = true;

            if (!t.isOpenLogin() || !t.isOpenPay()) {
                if (!t.isOpenLogin() && !t.isOpenPay()) {
                    // valrovan 完全接管，第三方SDK不需要初始化
                    thirdPartyInitDone = true;
                    thirdPartyDone = true;
                    thirdPartyNeeded = false;
                }
                // valrovan SDK 需要初始化
                valrovanPlatform.init(activity, properties, new OnInitListener() {
                    @Override
                    public void onSuccess() {
                        initializing = false;
                        valrovanDone = true;
                        valrovanInitDone = true;
                        // The listener hears once, from whichever side finishes second: success
                        // only if both sides succeeded, otherwise the stored failure. Example:
                        // with login open and pay closed, valrovan succeeds first and waits, then
                        // the third party succeeds and calls onSuccess.
                        if (thirdPartyDone && thirdPartyInitDone) {
                            //双渠道 init 成功
                            listener.onSuccess();
                        } else if (thirdPartyDone && !thirdPartyInitDone) {
                            //leniu成功、第三方失败，整体回调失败
                            listener.onFailure(errorCode, errorMessage);
                        }
                    }

                    @Override
                    public void onFailure(int code, String text) {
                        errorCode = code;
                        errorMessage = text;
                        valrovanInitDone = false;
                        valrovanDone = true;
                        initializing = false;
                        // A failing side reports at once only if the other side has already
                        // finished. Otherwise the other side's callback reports this stored error
                        // when it completes.
                        if (thirdPartyDone) {
                            listener.onFailure(errorCode, errorMessage);
                        }
                    }
                });
            }

            if (t.isOpenLogin() || t.isOpenPay()) {
                if (t.isOpenLogin() && t.isOpenPay()) {
                    // 第三方SDK完全接管，valrovan 不需要初始化
                    valrovanInitDone = true;
                    valrovanDone = true;
                    valrovanNeeded = false;
                }
                // 第三方 SDK 需要初始化
                thirdPartyPlatform.init(activity, properties, new OnInitListener() {
                    @Override
                    public void onSuccess() {
                        initializing = false;
                        thirdPartyInitDone = true;
                        thirdPartyDone = true;
                        // Mirrors the valrovan callback. With both switches open, valrovan was
                        // marked done before this init started, so this callback reports alone.
                        if (valrovanDone && valrovanInitDone) {
                            listener.onSuccess();
                        } else if (valrovanDone && !valrovanInitDone) {
                            listener.onFailure(errorCode, errorMessage);
                        }
                    }

                    @Override
                    public void onFailure(int code, String text) {
                        initializing = false;
                        errorCode = code;
                        errorMessage = text;
                        thirdPartyInitDone = false;
                        thirdPartyDone = true;
                        // If valrovan later succeeds, its callback sees this side done but failed
                        // and reports the stored code and text.
                        if (valrovanDone) {
                            listener.onFailure(errorCode, errorMessage);
                        }
                    }
                });
            }
        }

        @Override
        public void onError(SdkError error) {
            // A failed init request leaves every done flag untouched, so the next login tries init
            // again. A null listener is skipped.
            if (listener != null) {
                listener.onFailure(error.getCode(), error.getMessage());
            }
        }
    }

    /**
     * In repackaged mode both platforms get the result, valrovan first. Then AssistSdkManager gets
     * it through CommonHolder.currentActivity, and scan results are handled last.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.info.log(TAG, "onActivityResult");
        if (isRepackage) {
            this.valrovanPlatform.onActivityResult(requestCode, resultCode, data);
            this.thirdPartyPlatform.onActivityResult(requestCode, resultCode, data);
        } else {
            this.valrovanPlatform.onActivityResult(requestCode, resultCode, data);
        }
        AssistSdkManager.getInstance(CommonHolder.currentActivity).onActivityResult(requestCode, resultCode, data);
        handleScanResult(CommonHolder.currentActivity, requestCode, resultCode, data);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        // Only the third-party platform receives configuration changes; valrovanPlatform gets
        // none.
        if (isRepackage) {
            this.thirdPartyPlatform.onConfigurationChanged(newConfig);
        }
    }

    /**
     * The float manager is prepared before the platforms. The platforms, AssistSdkManager and
     * CommonHolder each get onCreate in that order.
     */
    public void onCreate(Activity activity) {
        FloatManager.getInstance().onCreate();
        Logger.info.log(TAG, "onCreate");
        if (isRepackage) {
            this.valrovanPlatform.onCreate(activity);
            this.thirdPartyPlatform.onCreate(activity);
        } else {
            this.valrovanPlatform.onCreate(activity);
        }
        AssistSdkManager.getInstance(activity).onCreate(activity);
        CommonHolder.onCreate(activity);
        // JLibrary.InitEntry is skipped when the device brand contains the name checked here and
        // the device runs Android 6.0 (API 23). Any Throwable from it is printed so onCreate
        // finishes.
        if (CommonUtils.getDeviceBrand(activity).contains("HUAWEI") && Build.VERSION_CODES.M == Build.VERSION.SDK_INT) {
            // 华为 Android 6.0 设备不初始化
        } else {
            try {
                //初始化移动安全联盟的SDK包
                JLibrary.InitEntry(activity);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears the union uid before the platforms are destroyed. AssistSdkManager gets onDestroy and
     * then onExit, then the shared managers are released and the battery receiver unregistered.
     */
    public void onDestroy(Activity activity) {
        Logger.info.log(TAG, "onDestroy");
        //退出登录
        CommonHolder.unionUid = null;
        if (isRepackage) {
            this.valrovanPlatform.onDestroy(activity);
            this.thirdPartyPlatform.onDestroy(activity);
        } else {
            this.valrovanPlatform.onDestroy(activity);
        }
        TimerManager.reset();
        AssistSdkManager.getInstance(activity).onDestroy(activity);
        AssistSdkManager.getInstance(activity).onExit(activity);
        CommonHolder.onDestroy(activity);
        RebateManager.getInstance().release();
        FloatManager.getInstance().release();
        PermissionManager.getInstance().clear();
        // The flag prevents a second unregisterReceiver call, which Android rejects with
        // IllegalArgumentException for a receiver that is not registered.
        if (batteryReceiverRegistered) {
            activity.unregisterReceiver(batteryReceiver);
            batteryReceiverRegistered = false;
        }
    }

    /**
     * Lifecycle calls reach valrovanPlatform before the third-party platform, then
     * AssistSdkManager; onNewIntent uses CommonHolder.currentActivity for the latter.
     */
    public void onNewIntent(Intent intent) {
        Logger.info.log(TAG, "onNewIntent");
        if (isRepackage) {
            this.valrovanPlatform.onNewIntent(intent);
            this.thirdPartyPlatform.onNewIntent(intent);
        } else {
            this.valrovanPlatform.onNewIntent(intent);
        }
        AssistSdkManager.getInstance(CommonHolder.currentActivity).onNewIntent(intent);
    }

    public void onPause(Activity activity) {
        Logger.info.log(TAG, "onPause");
        if (isRepackage) {
            this.valrovanPlatform.onPause(activity);
            this.thirdPartyPlatform.onPause(activity);
        } else {
            this.valrovanPlatform.onPause(activity);
        }
        AssistSdkManager.getInstance(activity).onPause(activity);
    }

    /**
     * After the platforms and AssistSdkManager, PermissionManager handles the result and then
     * closes any docs view opened by showPermissionDocs.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Logger.info.log(TAG, "onRequestPermissionsResult");
        if (isRepackage) {
            this.valrovanPlatform.onRequestPermissionsResult(requestCode, permissions, grantResults);
            this.thirdPartyPlatform.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else {
            this.valrovanPlatform.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        AssistSdkManager.getInstance(CommonHolder.currentActivity).onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.getInstance().handleRequestResult(requestCode, permissions, grantResults);
        PermissionManager.getInstance().dismissDocsView();
    }

    public void onRestart(Activity activity) {
        Logger.info.log(TAG, "onRestart");
        if (isRepackage) {
            this.valrovanPlatform.onRestart(activity);
            this.thirdPartyPlatform.onRestart(activity);
        } else {
            this.valrovanPlatform.onRestart(activity);
        }
        AssistSdkManager.getInstance(activity).onRestart(activity);
    }

    public void onResume(Activity activity) {
        Logger.info.log(TAG, "onResume");
        if (isRepackage) {
            this.valrovanPlatform.onResume(activity);
            this.thirdPartyPlatform.onResume(activity);
        } else {
            this.valrovanPlatform.onResume(activity);
        }
        AssistSdkManager.getInstance(activity).onResume(activity);
    }

    /**
     * Only the third-party platform saves instance state.
     */
    public void onSaveInstanceState(Bundle outState) {
        if (isRepackage) {
            this.thirdPartyPlatform.onSaveInstanceState(outState);
        }
    }

    /**
     * The online timer paused in onStop resumes here, after the platforms have started.
     */
    public void onStart(Activity activity) {
        Logger.info.log(TAG, "onStart");
        if (isRepackage) {
            this.valrovanPlatform.onStart(activity);
            this.thirdPartyPlatform.onStart(activity);
        } else {
            this.valrovanPlatform.onStart(activity);
        }
        TimerManager.resume();
        AssistSdkManager.getInstance(activity).onStart(activity);
    }

    public void onStop(Activity activity) {
        Logger.info.log(TAG, "onStop");
        if (isRepackage) {
            this.valrovanPlatform.onStop(activity);
            this.thirdPartyPlatform.onStop(activity);
        } else {
            this.valrovanPlatform.onStop(activity);
        }
        // Leaving the foreground stops every pending HTTP task and pauses the online timer.
        // onStart resumes the timer.
        OkHttpAsyncTask.stopAllHttpTask();
        TimerManager.pause();
        AssistSdkManager.getInstance(activity).onStop(activity);
    }

    /**
     * Stores the caller's PC login string and opens RequestPermissionActivity for a result. The
     * scan arrives later through onActivityResult and handleScanResult under SCAN_REQUEST_CODE.
     */
    public void startPermissionRequest(Activity activity,String pcLoginParams) {
        this.pcLoginParams = pcLoginParams;
        activity.startActivityForResult(new Intent(activity, RequestPermissionActivity.class), SCAN_REQUEST_CODE);
    }

    /**
     * Builds the same eight-field string as getPcLoginCode. If param is not JSON or lacks
     * server_zone, the previous pcLoginParams stays and the activity still opens.
     */
    public void startPermissionRequestWithZone(Activity activity, String param) {
        try {
            JSONObject params = new JSONObject(param);
            String server_zone = params.getString("server_zone");
            pcLoginParams = ValroVanContext.appInfo.getAppId() + "||" + ValroVanContext.appInfo.getAppSeceret() + "||"
                    + CommonHolder.source + "||"
                    + CommonHolder.unionUid + "||"
                    + CommonHolder.gameKey + "||"
                    + CommonHolder.sessionKey+"||"
                    +CommonHolder.initResult.getAccessToken()
                    + "||"
                    + server_zone;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        activity.startActivityForResult(new Intent(activity, RequestPermissionActivity.class), SCAN_REQUEST_CODE);
    }


    /**
     * Last role passed to setRoleData; charge sends its role id, or "" before any role has been
     * set.
     */
    private GameRoleBean currentRole;


    /**
     * serverId and currentRole are updated before the init check, so they change even when the
     * call then fails. charge prefers this serverId over its serverNo argument.
     */
    public void setRoleData(Context context, GameRoleBean role) {
        Logger.info.log(TAG, "setRoleData, type = " + role.getType());
        if (role != null) {
            serverId = role.getServer_id();
        }
        this.currentRole = role;

        // In repackaged mode, a missing init result reports login failure -104 and skips reporting
        // entirely.
        if (CommonHolder.initResult == null && isRepackage) {
            CallbackHandler.onLoginFailure(-104, CommonMessages.Texts.loginErrorMsg);
            return;
        }
        // uid comes from sendValrovanUid and is attached only when the role id matches the role_id
        // sent there.
        if(role.getRoleid().equals(roleId)){
            role.setuId(uid);
        }
        // Repackaged roles are reported with the third-party advertising and channel data before
        // the third-party platform sees them. The rebate request and float window are each
        // wrapped, so a failure in one does not stop the rest.
        if (isRepackage) {
            RoleReporter.getInstance().reportRole(context, role, this.thirdPartyPlatform.getAdverExt(), this.thirdPartyPlatform.channelExtData(context), null);
            // Only type "3" starts the rebate request, the float window and the online timer;
            // other types are reported and passed to the third-party platform only.
            if ("3".equals(role.getType())) {
                try {
                    // 请求返利活动
                    RebateManager.getInstance().requestRebateAct(activity,role);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // 显示悬浮窗
                    FloatManager.getInstance().show(activity, new FloatManager.CloseListener() {
                        @Override
                        public void close() {

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            this.thirdPartyPlatform.setRoleData(context, role);
            if ("3".equals(role.getType())) {
                // Each timer tick uploads online time with the role id, server, channel and the
                // tick's time; initResult.getAlive() is passed to TimerManager.startTimer.
                TimerManager.startTimer((Activity) context, CommonHolder.initResult.getAlive(), new OnlineManager.OnlineTimeListener() {
                    @Override
                    public void onTick(long time) {
                        OnlineManager.getInstance().uploadOnline(context, new HttpCallback<UploadOnlineResponse>() {
                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onComplete(UploadOnlineResponse t) {
                                Log.i(TAG, "t.data.current_time = " + t.data.current_time);
                                Log.i(TAG, "t.data.online_time = " + t.data.online_time);
                                Log.i(TAG, "t.data.limit_time = " + t.data.limit_time);
                                Log.i(TAG, "t.data.is_allow_online = " + t.data.is_allow_online);
                                Log.i(TAG, "t.data.cert_msg = " + t.data.cert_msg);
                                Log.i(TAG, "t.data.expire_time = " + t.data.expire_time);
                                Log.i(TAG, "t.data.type = " + t.data.type);
                                // Responses are acted on only when initResult enables
                                // anti-addiction; the cert message and expiry are kept in
                                // CommonHolder for charge. Not allowed online with type 1 shows
                                // the exit dialog; with type 2 the cert screen opens with true as
                                // its fourth flag. Allowed online with type 2 opens it with false,
                                // and in both cert cases a normal close shows the exit dialog.
                                if (CommonHolder.initResult.isAntiAddiction()) {
                                    String certMsg = t.data.cert_msg;
                                    CommonHolder.certMsg = certMsg;
                                    CommonHolder.certExpireTime = t.data.expire_time;
                                    //不允许登陆
                                    if (t.data.is_allow_online == 0) {
                                        if (t.data.type == 1) {
                                            showAntiAddictionDialog(certMsg);
                                        } else if (t.data.type == 2) {
                                            CertResult.setCertCallback(new CertResult.CertCallback() {
                                                @Override
                                                public void onClose(boolean isNormalClose, boolean isNeedFinish, boolean isAbnormalClose, String tips) {
                                                    if (!isAbnormalClose && isNormalClose) {
                                                        showAntiAddictionDialog(tips);
                                                    }
                                                }
                                            });
                                            CertActivity.showCertUI(context, t.data.cert_msg, t.data.current_time, t.data.expire_time, true, true);
                                        }
                                    }
                                    //允许登陆
                                    else if (t.data.is_allow_online == 1) {
                                        if (t.data.type == 2) {
                                            CertResult.setCertCallback(new CertResult.CertCallback() {
                                                @Override
                                                public void onClose(boolean isNormalClose, boolean isNeedFinish, boolean isAbnormalClose, String tips) {
                                                    if (!isAbnormalClose) {
                                                        if (isNormalClose) {
                                                            showAntiAddictionDialog(tips);
                                                        }
                                                    }
                                                }
                                            });
                                            CertActivity.showCertUI(context, t.data.cert_msg, t.data.current_time, t.data.expire_time, false, true);

                                        }
                                    }
                                }
                            }

                            @Override
                            public void onError(SdkError e) {

                            }
                        }, role.getRoleid(), role.getServer_id(), role.getChannel(), time);
                    }
                });
            }
        } else {
            this.valrovanPlatform.setRoleData(context, role);
        }
        // Runs in both modes after the platform call. The context must be an Activity because of
        // the cast; a failure is only printed.
        try {
            JSONObject json = new JSONObject();
            json.put("event", role.getType());
            json.put("roleid", role.getRoleid());
            json.put("level", role.getLevel());
            json.put("server_id", role.getServer_id());
            json.put("roleCreateTime", role.getRoleCreateTime());
            json.put("ext", role.getExt());

            AssistSdkManager.getInstance(context).onCollectData((Activity) context, json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 获取渠道匹配名
     */
    public String getChannelName(Activity activity) {
        // Repackaged mode answers with the channel read from the assets; otherwise the fixed name
        // valrovan.
        if (isRepackage) {
            return CommonHolder.channel;
        }
        return "valrovan";
    }

    /**
     * 获取h5url
     */
    public String getH5Url() {
        // Returns "" until an init result exists.
        return CommonHolder.initResult == null ? "" : CommonHolder.initResult.getH5Url();
    }

    /**
     * 获取 VerifyKey
     */
    public String getVertifyKey() {
        // Returns "" until an init result exists.
        return CommonHolder.initResult == null ? "" : CommonHolder.initResult.getVertifyKey();
    }

    /**
     * 判断当前环境是否是模拟器
     *
     * @return true:模拟器，false：非模拟器
     */
    public boolean isEmulator(Activity activity) {
        return CommonUtils.isEmulator(activity);
    }

    /**
     * 判断当前环境是否是异形屏
     *
     * @return true:异形屏，false：非异形屏
     */
    public boolean isNotchScreen(Activity activity) {
        return NotchUtils.isNotch(activity);
    }

    /**
     * 获取初始化结果中的 isVertify 标识，未初始化时返回 false
     */
    public boolean isVertify() {
        return CommonHolder.initResult == null ? false : CommonHolder.initResult.isVertify();
    }

    /**
     * 打开乐牛中心绑定手机页面
     */
    public void bindPhone(final Activity activity) {
        // Only repackaged mode with a non-null union uid opens the bind page, passing the in-SDK
        // address to openWebUrl. Other cases only log or do nothing.
        if (isRepackage) {
            if (CommonHolder.unionUid != null) {
                String url = "lnSdkUrl://uc/user/bind";
                openWebUrl(activity, url);
            } else {
                Logger.info.log(TAG, "Invalid login token");
            }
        }
    }

    /**
     * Builds the order and sends it through ChargeManager in repackaged mode, or directly to
     * valrovanPlatform otherwise. The result reaches listener through ChargeCallback.
     */
    public void charge(final Context context,
                       final String orderId,
                       final String goodName,
                       final long amount,
                       String serverNo,
                       String roleName,
                       String roleLevel,
                       boolean isFixed,
                       String extension,
                       String roleId,
                       String roleAttr,
                       final OnChargeListener listener) {
        Logger.info.log(TAG, "valrovanCharge");
        // The map is only logged. Its notifyUrl key carries roleAttr and its flag key carries
        // roleId.
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("orderId", orderId);
        paramMap.put("goodName", goodName);
        paramMap.put("amount", String.valueOf(amount));
        paramMap.put("serverNo", serverNo);
        paramMap.put("roleName", roleName);
        paramMap.put("roleLevel", roleLevel);
        paramMap.put("isFixed", String.valueOf(isFixed));
        paramMap.put("extension", extension);
        paramMap.put("notifyUrl", roleAttr);
        paramMap.put("flag", roleId);



        Logger.debug.logMap(TAG, "charge", paramMap);
        Logger.info.log(TAG, paramMap.toString());
        Logger.info.log(TAG, "" + amount);
        // In repackaged mode, a missing init result fails the charge with -104 and the login error
        // text before anything is sent.
        if (CommonHolder.initResult == null && isRepackage) {
            if (listener != null) {
                listener.onFailure(-104, CommonMessages.Texts.loginErrorMsg);
            }
            Logger.info.log(TAG, "FusionSdkContext.initResult == null && mIsRepackage");
            return;
        }
        if (isRepackage) {
            try {
                // When context is not an Activity, nothing is sent and the listener is not called.
                if (context instanceof Activity) {
                    String onlyArea = "";

                    // 如果设置的区服ID不为空，则优先使用
                    if (!(serverId == null || "".equals(serverId.trim()))) {
                        onlyArea = serverId;
                    }
                    if (onlyArea == null || "".equals(onlyArea.trim())) {
                        onlyArea = serverNo;
                    }
                    String roleIdensId = currentRole == null ? "" : currentRole.getRoleid();

                    String channelAdver = thirdPartyPlatform.getChannelAdver();
                    // When the forced cert status is 0 and anti-addiction is on, the cert screen
                    // opens first with the message and expiry saved by the online timer. The order
                    // goes out only after a normal close; any other close drops it without calling
                    // the listener.
                    if(ValroVanContext.certResult.getForce_cert_status() == 0 && CommonHolder.initResult.isAntiAddiction()) {
                        final String fareAreaFinal = onlyArea;
                        CertResult.setCertCallback(new CertResult.CertCallback() {
                            @Override
                            public void onClose(boolean isNormalClose, boolean isNeedFinish, boolean isAbnormalClose, String tips) {
                                if (isNormalClose) {
                                    ChargeManager.getInstance(context).charge(context,
                                            amount,
                                            extension,
                                            roleLevel,
                                            orderId,
                                            goodName,
                                            roleIdensId,
                                            roleName,
                                            fareAreaFinal, roleAttr, roleId,
                                            new ChargeCallback(context,
                                                    orderId,
                                                    goodName,
                                                    amount,
                                                    serverNo,
                                                    roleName,
                                                    roleLevel,
                                                    isFixed,
                                                    extension,
                                                    listener),
                                            CommonHolder.orderExtra,
                                            channelAdver
                                    );
                                }
                            }
                        });
                        // The current time is passed in seconds to match the server time fields
                        // used elsewhere.
                        CertActivity.showCertUI(context, CommonHolder.certMsg, System.currentTimeMillis() / 1000, CommonHolder.certExpireTime, false, true);
                    }else{
                        // 第三方充值
                        ChargeManager.getInstance(context).charge(context,
                                amount,
                                extension,
                                roleLevel,
                                orderId,
                                goodName, roleIdensId, roleName,
                                onlyArea, roleAttr, roleId,
                                new ChargeCallback(context,
                                        orderId,
                                        goodName,
                                        amount,
                                        serverNo,
                                        roleName,
                                        roleLevel,
                                        isFixed,
                                        extension,
                                        listener),
                                CommonHolder.orderExtra,
                                channelAdver);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception in the repackaged branch becomes error -106 with the charge error
                // text; the detailed order text stays inside the SdkError.
                SdkError error = new SdkError(-106, CommonMessages.Texts.chargeErrorMsg, "valroVanCharge, orderId = " + orderId + ", goodName = " + goodName + ", amount = " + amount + ", serverNo = " + serverNo + ", roleName = " + roleName + ", roleLevel = " + roleLevel + ", isFixed = " + isFixed + ", extendsion = " + extension + ", notifyUrl = " + roleAttr, e);
                if (listener != null) {
                    listener.onFailure(error.getCode(), error.getMessage());
                }
            }
        } else {
            // The non-repackaged path sends the order straight to valrovanPlatform. amount goes into
            // both cp_amount and gold, and orderId into both cp_orderId and order_id. Null strings
            // become "".
            JsonObject jsonObj = new JsonObject();
            jsonObj.addProperty("cp_orderId", orderId == null ? "" : orderId);
            jsonObj.addProperty("cp_goodName", goodName == null ? "" : goodName);
            jsonObj.addProperty("cp_amount", amount);
            jsonObj.addProperty("cp_serverNo", serverNo == null ? "" : serverNo);
            jsonObj.addProperty("cp_roleName", roleName == null ? "" : roleName);
            jsonObj.addProperty("cp_rolelevel", roleLevel == null ? "" : roleLevel);
            jsonObj.addProperty("cp_isFixed", isFixed);
            jsonObj.addProperty("gold", amount);
            jsonObj.addProperty("ext", extension == null ? "" : extension);
            jsonObj.addProperty("order_id", orderId == null ? "" : orderId);

            valrovanPlatform.orderAndPay(context, jsonObj, listener);
        }
    }

    /**
     * In repackaged mode the third-party platform handles exit whatever the login and pay switches
     * say.
     */
    public void exit(Activity activity, CallbackHandler.OnExitListener listener) {
        Logger.info.log(TAG, "ValroVanExit");

        if (isRepackage) {
            this.thirdPartyPlatform.exit(activity, listener);
        } else {
            this.valrovanPlatform.exit(activity, listener);
        }
    }

    /**
     * Each init resets the permission_times counter in the deviceId store to 0 before
     * initialization starts.
     */
    public void init(Activity activity, AppInfo appInfo, CallbackHandler.OnInitListener listener) {
        Logger.info.log(TAG, "valroVanInit");
        new PreferenceStore(activity, "deviceId").putInt("permission_times", 0);
        initSdk(activity, appInfo, listener);
    }

    /**
     * Keeps the game's order fields so the server's order response can be completed with them
     * before payment.
     */
    private class ChargeCallback implements HttpCallback<OrderResponse> {

        OnChargeListener listener;
        Context context;
        String orderId;
        String goodName;
        long amount;
        String serverNo;
        String roleName;
        String roleLevel;
        boolean isFixed;
        String extension;

        public ChargeCallback(Context ctx,
                              String orderId,
                              String goodName,
                              long amount,
                              String serverNo,
                              String roleName,
                              String roleLevel,
                              boolean isFixed, String extension, OnChargeListener listener) {
            this.context = ctx;
            this.orderId = orderId;
            this.goodName = goodName;
            this.amount = amount;
            this.serverNo = serverNo;
            this.roleName = roleName;
            this.roleLevel = roleLevel;
            this.isFixed = isFixed;
            this.extension = extension;
            this.listener = listener;
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onComplete(OrderResponse t) {
            final JsonObject data = t.getData();

            // The server data gains the game's own fields under cp_ keys. Null strings become "",
            // and amount stays a number.
            data.addProperty("cp_orderId", orderId == null ? "" : orderId);
            data.addProperty("cp_goodName", goodName == null ? "" : goodName);
            data.addProperty("cp_amount", amount);
            data.addProperty("cp_serverNo", serverNo == null ? "" : serverNo);
            data.addProperty("cp_roleName", roleName == null ? "" : roleName);
            data.addProperty("cp_rolelevel", roleLevel == null ? "" : roleLevel);
            data.addProperty("cp_isFixed", isFixed);
            data.addProperty("cp_extension", extension == null ? "" : extension);

            //check_pay=1充值拿第三方渠道，0是拿乐牛渠道
            final boolean isThridPartyPay = "1".equals(data.get("check_pay").getAsString());

            final OnChargeListener originalListener = listener;
            // The wrapper calls the game's listener first and then reports order_id and cp_amount
            // to AssistSdkManager.onPay. An amount of 600 is reported as "600".
            listener = new OnChargeListener() {
                @Override
                public void onSuccess(PayResult p) {
                    if (originalListener != null) {
                        originalListener.onSuccess(p);
                    }
                    try {
                        JSONObject json = new JSONObject();
                        json.put("order_id", data.get("order_id").getAsString());
                        json.put("amount", data.get("cp_amount").getAsString());
                        AssistSdkManager.getInstance(context).onPay((Activity) context, json);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int type, String desc) {
                    if (originalListener != null) {
                        originalListener.onFailure(type, desc);
                    }
                }
            };

            //走第三方平台充值
            if (isThridPartyPay && (CommonHolder.initResult.isOpenLogin() || CommonHolder.initResult.isOpenPay())) {
                Logger.info.log(TAG, "mThridPartyPlatform.charge");
                thirdPartyPlatform.orderAndPay(context, data, listener);
            }
            //第三方平台未开启登录与支付时，先初始化再充值
            else if (isThridPartyPay && (!CommonHolder.initResult.isOpenLogin() && !CommonHolder.initResult.isOpenPay())) {
                Logger.info.log(TAG, "mThridPartyPlatform.init and charge");
                thirdPartyPlatform.init((Activity) context, properties, new OnInitListener() {
                    @Override
                    public void onSuccess() {
                        thirdPartyPlatform.orderAndPay(context, data, listener);
                    }

                    @Override
                    public void onFailure(int code, String text) {
                        if (listener != null) {
                            listener.onFailure(code, text);
                        }
                    }
                });
            }
            //走乐牛平台充值
            else if (!isThridPartyPay && (!CommonHolder.initResult.isOpenLogin() || !CommonHolder.initResult.isOpenPay())) {
                // At least one switch closed means valrovanPlatform was initialized during init, so
                // it can pay directly.
                Logger.info.log(TAG, "mValroVanPlatform.charge");
                valrovanPlatform.orderAndPay(context, data, listener);
            } else if (!isThridPartyPay && CommonHolder.initResult.isOpenLogin() && CommonHolder.initResult.isOpenPay()) {
                // With both switches open, valrovanPlatform was never initialized. It is initialized
                // first and then pays.
                Logger.info.log(TAG, "mValroVanPlatform.init and charge");
                valrovanPlatform.init((Activity) context, properties, new OnInitListener() {
                    @Override
                    public void onSuccess() {
                        valrovanPlatform.orderAndPay(context, data, listener);
                    }

                    @Override
                    public void onFailure(int code, String text) {
                        if (listener != null) {
                            listener.onFailure(code, text);
                        }
                    }
                });
            } else {
                Logger.info.log(TAG, CommonMessages.Texts.chargeFailedMsg);
                if (listener != null) {
                    listener.onFailure(-103, CommonMessages.Texts.chargeFailedMsg);
                }
            }
        }

        @Override
        public void onError(SdkError e) {
            // A failed order request reaches the game's listener with the error's code and
            // message; nothing is reported to AssistSdkManager.
            if (listener != null) {
                listener.onFailure(e.getCode(), e.getMessage());
            }
        }
    }
}
