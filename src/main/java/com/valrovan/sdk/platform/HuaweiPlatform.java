/*
 * Connects the SDK's platform lifecycle to Huawei Mobile Services for one host activity. init sets
 * up AppGallery Connect config, the install-referrer connection, the game app init and an update
 * check, and resends unfinished orders. login tries silent sign-in first and falls back to the
 * sign-in screen, whose result comes back through onActivityResult. A charge flows
 * parseOrderAndPay → isEnvReady → queryGood → purchase → the PAY_CODE result → doPayNotify, which
 * posts the purchase to the server and then consumes it. Pending orders live in a "huawei_order"
 * preference store keyed by order id, which checkOrder and queryOwnedPurchases resend, also on
 * delayed timers. onCreate must run before init, and init before any charge, because later steps
 * read mActivity, mAnalyticsInstance and the store.
 */
package com.valrovan.sdk.platform;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import shaded.agconnect.config.core.ConfigLoader;
import shaded.agconnect.config.core.ConfigStreamProvider;

import com.google.gson.JsonObject;
import com.huawei.hmf.tasks.OnCompleteListener;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.ads.installreferrer.api.InstallReferrerClient;
import com.huawei.hms.ads.installreferrer.api.InstallReferrerStateListener;
import com.huawei.hms.analytics.HiAnalytics;
import com.huawei.hms.analytics.HiAnalyticsInstance;
import com.huawei.hms.analytics.HiAnalyticsTools;
import com.huawei.hms.api.HuaweiMobileServicesUtil;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.framework.common.NetworkUtil;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.iap.util.IapClientHelper;
import com.huawei.hms.jos.AntiAddictionCallback;
import com.huawei.hms.jos.AppParams;
import com.huawei.hms.jos.JosApps;
import com.huawei.hms.jos.JosAppsClient;
import com.huawei.hms.jos.games.Games;
import com.huawei.hms.jos.games.PlayersClient;
import com.huawei.hms.jos.games.buoy.BuoyClient;
import com.huawei.hms.jos.games.player.Player;
import com.huawei.hms.jos.games.player.PlayerExtraInfo;
import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.request.AccountAuthParamsHelper;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.account.service.AccountAuthService;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.utils.ResourceLoaderUtil;
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;
import com.valrovan.sdk.error.SdkError;
import com.valrovan.sdk.common.BasePlatform;
import com.valrovan.sdk.common.CommonHolder;
import com.valrovan.sdk.common.RequestCallback;
import com.valrovan.sdk.dto.BaseRequest;
import com.valrovan.sdk.dto.BaseResponse;
import com.valrovan.sdk.dto.LoginResponse;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;
import com.valrovan.sdk.open.CallbackHandler;
import com.valrovan.sdk.util.PreferenceStore;
import com.valrovan.sdk.vo.GameRoleBean;
import com.valrovan.sdk.vo.PayResult;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

class HuaweiPlatform extends BasePlatform {

    /**
     * Server path for the purchase notify request, set as the API URL in getPayNotifyRequest.
     */
    public static final String HUAWEI_PAY_CONSUME = "/sdk/huawei/notify";

    private static final String TAG = "HuaweiPlatform";

    /**
     * Request codes that onActivityResult tells apart: LOGIN_CODE for the sign-in screen, PAY_CODE
     * for the payment screen, CHECK_IAP_CODE for the resolution started when isEnvReady fails.
     */
    private static final int LOGIN_CODE = 8888;
    private static final int PAY_CODE = 7777;
    private static final int CHECK_IAP_CODE = 6666;
    /**
     * Content provider queried by getTrackId, with the package name as its selection argument; the
     * INDEX_ constants are column positions in the returned row.
     */
    private static final String PROVIDER_URI = "content://com.huawei.appmarket.commondata/item/5";
    /**
     * Keys of the JSON record saved per order by doPayNotify and read back by checkOrder.
     */
    private static final String PURCHASE_DATA = "purchase_data";
    private static final String ORDER_ID = "order_id";
    private static final String PURCHASE_SIGN = "purchase_sign";
    private static final String SKU = "sku";
    private static final String PURCHASE_TIME = "purchase_time";
    /**
     * getTrackId reads these columns only when the cursor has more than INDEX_TRACKID columns, so
     * at least five.
     */
    private static final int INDEX_ENTER_AG_TIME = 1;
    private static final int INDEX_START_DOWNLOAD_TIME = 2;
    private static final int INDEX_TRACKID = 4;


    private BuoyClient mBuoyClient;
    /**
     * Set in onCreate; the IAP, referrer and track-id calls that take no activity argument use
     * this one.
     */
    private Activity mActivity;
    /**
     * Kept from login so logout can sign out with the same service; logout creates one when login
     * never ran.
     */
    private AccountAuthService mAccountAuthService;
    private String mPlayerId;
    /**
     * Latest role from setRoleData; logout and onDestroy use it for the role sign-out analytics
     * event.
     */
    private GameRoleBean mGameRoleBean;
    private PreferenceStore preferencesHelper;
    /**
     * Replaced only by a non-null listener in parseOrderAndPay, so an earlier listener stays in
     * place when a later charge passes null.
     */
    private CallbackHandler.OnChargeListener mOnChargeListener;
    /**
     * Values of the order most recently started. mOrderId is the fallback order id when a purchase
     * carries no usable payload, and both are read again when a CHECK_IAP_CODE result resumes a
     * purchase.
     */
    private String mOrderId, mSku;
    /**
     * Created in onCreate; every analytics helper at the end of the class sends its event through
     * it.
     */
    private HiAnalyticsInstance mAnalyticsInstance;

    /**
     * Bound to the thread that builds this object; holds only the re-check timers from
     * parseOrderAndPay, which the next charge and onDestroy clear.
     */
    private Handler handle = new Handler();

    @Override
    public void onCreate(final Activity activity) {
        mActivity = activity;

        // The config source has to be set before other HMS calls read the AppGallery Connect
        // settings. The provider opens the asset each time get is called and returns null instead
        // of throwing when it cannot be opened.
        ConfigLoader.getInstance(mActivity).setSource(new ConfigStreamProvider(activity) {
            @Override
            public InputStream get(Context context) {
                try {
                    return context.getAssets().open("agconnect-services.json");
                } catch (IOException e) {
                    return null;
                }
            }
        });

        // Registers the application with HMS before the buoy client and analytics instance are
        // created from the same activity.
        HuaweiMobileServicesUtil.setApplication(activity.getApplication());
        mBuoyClient = Games.getBuoyClient(activity);

        // mAnalyticsInstance must exist before init, setRoleData or a charge, since their event
        // helpers call it without a null check.
        HiAnalyticsTools.enableLog();
        mAnalyticsInstance = HiAnalytics.getInstance(activity);
    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onRestart(Activity activity) {

    }

    // Delays (ms) after which owned purchases and saved orders are re-checked
    private int[] timeArray = {60000, 300000, 600000};
    // Set while the one retry of a failed init runs.
    private boolean initRetried;

    /**
     * The JosApps init, update check, owned-purchase query and checkOrder are started one after
     * another without waiting for each other. Only the JosApps init result reaches initListener.
     */
    @Override
    public void init(final Activity activity, Properties properties, final CallbackHandler.OnInitListener initListener) {
        Log.i(TAG, "init");
        // Built first because checkOrder, at the end of this method, and every later doPayNotify
        // read and write this store. Keys are order ids and values are JSON records.
        preferencesHelper = new PreferenceStore(activity, "huawei_order");
        // The referrer connection is started off the calling thread; its listener ends the
        // connection itself once setup finishes.
        new Thread() {
            @Override
            public void run() {

                connect(activity);
            }
        }.start();

        AccountAuthParams authParams = AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM_GAME;
        JosAppsClient appsClient = JosApps.getJosAppsClient(activity);
        // The resource loader gets its context before appsClient.init runs.
        ResourceLoaderUtil.setmContext(activity);

        AppParams appParam = new AppParams(authParams, new AntiAddictionCallback() {
            @Override
            public void onExit() {

            }
        });
        appsClient.init(appParam).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // Clearing the flag on success lets a later init call retry once again if it
                // fails.
                initRetried = false;
                // The float window is first shown only after init succeeds; onResume and onPause
                // toggle it afterwards.
                if (mBuoyClient != null) {
                    mBuoyClient.showFloatWindow();
                }
                if (initListener != null) {
                    initListener.onSuccess();
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof ApiException) {
                    ApiException apiException = (ApiException) e;
                    // The status code decides between a retry, a process exit and a reported
                    // failure; it is also logged.
                    int status = apiException.getStatusCode();
                    Log.e(TAG, "华为初始化状态码-" + status);
                    // On these two codes, the whole of init runs once more, but only when a listener
                    // exists. That includes the referrer thread, the update check and order
                    // recovery. The failure is reported only when that retry fails too.
                    if (status == 907135003) {
                        if (initListener != null && !initRetried) {
                            initRetried = true;
                            init(activity, properties, initListener);
                            return;
                        }
                    }
                    if (status == -10) {
                        if (initListener != null && !initRetried) {
                            initRetried = true;
                            init(activity, properties, initListener);
                            return;
                        }
                    }
                    // For this code the activity is finished and the process exits, so no failure
                    // is reported.
                    if (status == 7401) {
                        activity.finish();
                        System.exit(0);
                    }
                    // Resetting here means the next init call may retry again. Example: a first
                    // failure with 907135003 retries; if the retry fails with 907135003 too,
                    // initRetried is already true, so control falls through and onFailure gets
                    // -201 with the status appended.
                    initRetried = false;
                    if (initListener != null) {
                        initListener.onFailure(-201, "SDK初始化失败:" + status);
                    }
                } else if (initListener != null) {
                    initListener.onFailure(-201, "SDK初始化失败");
                }
            }
        });

        // The update result arrives in UpdateCallBack, which shows the dialog itself.
        JosApps.getAppUpdateClient(activity).checkAppUpdate(activity, new HuaweiPlatform.UpdateCallBack(activity));
        // Recovers purchases paid in an earlier session but never acknowledged.
        // queryOwnedPurchases asks IAP for owned consumables, while checkOrder resends the records
        // saved locally.
        queryOwnedPurchases();
        checkOrder();
    }

    /**
     * Static, so it keeps no reference to the platform object, only the activity needed for
     * showUpdateDialog.
     */
    private static class UpdateCallBack implements CheckUpdateCallBack {
        private Activity mApiActivity;

        private UpdateCallBack(Activity activity) {
            mApiActivity = activity;
        }

        @Override
        public void onUpdateInfo(Intent intent) {
            if (intent != null) {
                // Only an ApkUpgradeInfo under this key opens the dialog. Any other value, or
                // none, is logged as a failed check, and a null intent is ignored without a log.
                Serializable info = intent.getSerializableExtra("updatesdk_update_info");
                if (info instanceof ApkUpgradeInfo) {
                    JosApps.getAppUpdateClient(mApiActivity).showUpdateDialog(mApiActivity,
                            (ApkUpgradeInfo) info, false);
                } else {
                    Log.d(TAG, "check update failed");
                }

            }


        }

        @Override
        public void onMarketInstallInfo(Intent intent) {

        }

        @Override
        public void onMarketStoreError(int i) {

        }

        @Override
        public void onUpdateStoreError(int i) {

        }
    }

    /**
     * Builds fresh game sign-in params on each call, so login, the fallback sign-in screen and
     * logout all use the same configuration.
     */
    public AccountAuthParams getHuaweiIdParams() {
        return new AccountAuthParamsHelper(AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM_GAME).createParams();
    }

    /**
     * On success, silent sign-in goes straight to getGamePlayer. On an ApiException the sign-in
     * screen opens with LOGIN_CODE, and its result reaches getGamePlayer through onActivityResult.
     * Any other exception gets no further handling.
     */
    @Override
    public void login(final Activity activity) {
        mAccountAuthService = AccountAuthManager.getService(activity, getHuaweiIdParams());
        Task<AuthAccount> task = mAccountAuthService.silentSignIn();
        task.addOnSuccessListener(new OnSuccessListener<AuthAccount>() {
            @Override
            public void onSuccess(AuthAccount authAccount) {
                getGamePlayer(activity);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof ApiException) {
                    ApiException apiException = (ApiException) e;
                    Log.d(TAG, "silentSignIn failed: " + apiException.getMessage() + " : " + apiException.getStatusCode());
                    // A new service is built only to get the sign-in intent; mAccountAuthService
                    // stays the one used for silent sign-in.
                    Intent intent = AccountAuthManager.getService(activity, getHuaweiIdParams()).getSignInIntent();
                    activity.startActivityForResult(intent, LOGIN_CODE);
                }
            }
        });
    }

    /**
     * Gets the player, then the extra info, and maps the adult flag to the server value: "2" when
     * not adult, "1" when adult. Some extra-info failure codes still log in with "1", while the
     * rest report a login failure. If the extra info arrives as null, neither login nor a failure
     * callback happens.
     */
    public void getGamePlayer(final Activity activity) {
        final PlayersClient client = Games.getPlayersClient(activity);
        client.getGamePlayer(true).addOnSuccessListener(new OnSuccessListener<Player>() {
            @Override
            public void onSuccess(Player player) {
                final String accessToken = player.getAccessToken();
                final String displayName = player.getDisplayName();
                final String unionId = player.getUnionId();
                final String level = String.valueOf(player.getLevel());
                final String openIdSign = player.getOpenIdSign();
                final String openId = player.getOpenId();
                // Only the player sign goes through urlencode before it goes into the login
                // params; every other field is passed as returned.
                final String sign = urlencode(player.getPlayerSign());
                final String ts = player.getSignTs();
                // Stored before the extra-info request so the nested callbacks, which all pass
                // mPlayerId on, see this player's id.
                mPlayerId = player.getPlayerId();

                Task<PlayerExtraInfo> task = client.getPlayerExtraInfo(null);
                task.addOnSuccessListener(new OnSuccessListener<PlayerExtraInfo>() {
                    @Override
                    public void onSuccess(PlayerExtraInfo playerExtraInfo) {
                        if (playerExtraInfo != null) {
                            Log.d(TAG, "IsRealName: " + playerExtraInfo.getIsRealName() + ", IsAdult: "
                                    + playerExtraInfo.getIsAdult() + ", PlayerId: " + playerExtraInfo.getOpenId() + ", PlayerDuration: "
                                    + playerExtraInfo.getPlayerDuration());
                            // getIsAdult false sends "2"; true sends "1".
                            if (!playerExtraInfo.getIsAdult()) {
                                lnFusionLogin(activity, mPlayerId, displayName, openId, accessToken, level, sign, openIdSign, ts, "2", unionId);

                            } else {
                                lnFusionLogin(activity, mPlayerId, displayName, openId, accessToken, level, sign, openIdSign, ts, "1", unionId);
                            }
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        if (e instanceof ApiException) {
                            ApiException apiException = (ApiException) e;
                            // For this code login goes ahead with "1", whatever the network state.
                            if (apiException.getStatusCode() == 7022) {
                                lnFusionLogin(activity, mPlayerId, displayName, openId, accessToken, level, sign, openIdSign, ts, "1", unionId);

                                return;
                            }
                            // 7002 counts only while the network is available, 7006 counts in
                            // every case. Example: 7002 while offline falls to the else branch and
                            // reports "7002:" followed by the status message.
                            if ((apiException.getStatusCode() == 7002 && NetworkUtil.isNetworkAvailable(activity)) || apiException.getStatusCode() == 7006) {
                                lnFusionLogin(activity, mPlayerId, displayName, openId, accessToken, level, sign, openIdSign, ts, "1", unionId);


                            } else {
                                CallbackHandler.onLoginFailure(apiException.getStatusCode(), apiException.getStatusCode() + ":" + apiException.getStatusMessage());
                            }
                        }
                    }
                });
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof ApiException) {
                    ApiException apiException = (ApiException) e;
                    // Failures of the player request itself are reported with a "player: " prefix,
                    // which separates them from the extra-info failures above.
                    CallbackHandler.onLoginFailure(apiException.getStatusCode(), "player: " + apiException.getStatusCode() + " : " + apiException.getStatusMessage());
                }
            }
        });
    }

    /**
     * The argument order must match getLoginParam, which reads args[0] to args[9] in this order.
     * onStart and onError do nothing here, and onComplete sends the register event only when the
     * server's is_new_user equals 1.
     */
    private void lnFusionLogin(Activity activity, String playerId, String displayName, String openId, String accessToken,
                               String level, String sign, String openIdSign, String ts, String is_adult, String unionId) {
        doFusionSdkLogin(activity, new RequestCallback<LoginResponse>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onError(SdkError error) {
            }

            @Override
            public void onComplete(LoginResponse response) {
                if (1 == response.data.getIs_new_user()) {
                    register();
                }
            }
        }, playerId, displayName, openId, accessToken, level, sign, openIdSign, ts, is_adult, unionId);
    }

    @Override
    public void onResume(Activity activity) {
        // Together with onPause, this keeps the float window visible only while the activity is in
        // the foreground.
        if (mBuoyClient != null) {
            mBuoyClient.showFloatWindow();
        }
    }

    @Override
    public void onPause(Activity activity) {
        if (mBuoyClient != null) {
            mBuoyClient.hideFloatWindow();
        }
    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {
        // A known role gets its sign-out analytics event before the activity goes away.
        if (mGameRoleBean != null) {
            logout(mGameRoleBean);
        }
        // Drops pending re-check timers so they don't fire queryOwnedPurchases or checkOrder after
        // destruction.
        handle.removeCallbacksAndMessages(null);
    }

    @Override
    public void setRoleData(Context activity, GameRoleBean gameRoleBean) {
        mGameRoleBean = gameRoleBean;
        // Only type "1" sends the create-role event; every role is still stored for later sign-out
        // events.
        if ("1".equals(gameRoleBean.getType())) {
            createRole(gameRoleBean.getRolename(), gameRoleBean.getServer_id());
        }
    }

    @Override
    protected void parseOrderAndPay(Context context, JsonObject jsonObject, CallbackHandler.OnChargeListener listener) {

        if (listener != null) {
            mOnChargeListener = listener;
        }
        // Removes the previous charge's timers first, so at most one set of three is pending,
        // firing 1, 5 and 10 minutes after the latest charge.
        handle.removeCallbacksAndMessages(null);

        for (int i = 0; i < timeArray.length; i++) {
            final int time = timeArray[i];
            handle.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "parseOrderAndPay time:" + time);
                    queryOwnedPurchases();

                    checkOrder();
                }
            }, time);
        }

        // The request needs config.sku, order_id and cp_roleName. Gson's get returns null for a
        // missing key, so the chained call throws before any timer-free step runs.
        mSku = jsonObject.get("config").getAsJsonObject().get("sku").getAsString();
        mOrderId = jsonObject.get("order_id").getAsString();
        final String roleName = jsonObject.get("cp_roleName").getAsString();
        // A missing or non-numeric gold value leaves money at 0; it is used only as revenue in the
        // checkout analytics event.
        int money = 0;
        try {
            money = Integer.parseInt(jsonObject.get("gold").getAsString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The checkout event is sent before the IAP check, so it is recorded even when the
        // purchase never starts.
        startPay(roleName, money, mOrderId);
        final String sku = mSku;
        final String orderId = mOrderId;
        // The context must be an Activity, since both the IAP client and the resolution screen
        // need one.
        final Activity activity = (Activity) context;
        // queryGood runs only when the IAP environment is ready. On failure the charge listener is
        // called here only when the resolution cannot start. Only code 60050 with a resolution
        // goes on, through CHECK_IAP_CODE.
        Iap.getIapClient(activity).isEnvReady()
                .addOnSuccessListener(new OnSuccessListener<IsEnvReadyResult>() {
                    @Override
                    public void onSuccess(IsEnvReadyResult result) {
                        result.getCarrierId();
                        Log.d(TAG, "queryGood");
                        // This order's own values, captured before the check, so a later order
                        // cannot change them.
                        queryGood(sku, orderId);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        if (e instanceof IapApiException) {
                            IapApiException apiException = (IapApiException) e;
                            Status status = apiException.getStatus();
                            if (status.getStatusCode() == 60050) {
                                // The user is not logged in to the app.
                                if (status.hasResolution()) {
                                    try {
                                        Log.d(TAG, "ORDER_HWID_NOT_LOGIN");
                                        // The resolution's result returns to onActivityResult
                                        // under CHECK_IAP_CODE, which resumes with mSku and
                                        // mOrderId, not with the local copies.
                                        status.startResolutionForResult(activity, CHECK_IAP_CODE);
                                    } catch (IntentSender.SendIntentException exp) {
                                        if (mOnChargeListener != null) {
                                            mOnChargeListener.onFailure(-203, "start resolution error.");
                                        }
                                    }
                                }
                            } else if (status.getStatusCode() == 60054) {
                                // The current region does not support in-app purchases.
                                Log.d(TAG, "ORDER_ACCOUNT_AREA_NOT_SUPPORTED");
                            }
                        } else {
                            Log.d(TAG, "Other external errors in iap.");
                        }
                    }
                });


    }

    /**
     * Sends the checkout analytics event with the gold amount as revenue and a fixed RMB currency.
     */
    private void startPay(String roleName, int money, String orderId) {
        Bundle params = new Bundle();
        params.putString("$RoleName", roleName);
        params.putDouble("$Revenue", money);
        params.putString("$CurrName", "RMB");
        params.putString("$TransactionId", orderId);
        mAnalyticsInstance.onEvent("$StartCheckout", params);
    }

    /**
     * Consumable price type. The order id goes into the developer payload, so the payment result
     * and the owned-purchase list can be matched to the server order.
     */
    private void purchase(String sku, String orderId) {
        PurchaseIntentReq req = new PurchaseIntentReq();
        req.setProductId(sku);
        req.setPriceType(0);
        req.setDeveloperPayload(orderId);

        Iap.getIapClient(mActivity).createPurchaseIntent(req).addOnSuccessListener(new OnSuccessListener<PurchaseIntentResult>() {
            @Override
            public void onSuccess(PurchaseIntentResult result) {
                Log.d(TAG, "PurchaseIntentResult.onSuccess");
                Status status = result.getStatus();
                // The payment screen returns to onActivityResult with PAY_CODE; without a
                // resolution there is nothing to show, so the charge fails with -203.
                if (status.hasResolution()) {
                    try {
                        Log.d(TAG, "startResolutionForResult");
                        status.startResolutionForResult(mActivity, PAY_CODE);
                    } catch (IntentSender.SendIntentException exp) {
                        if (mOnChargeListener != null) {
                            mOnChargeListener.onFailure(-203, "start resolution error.");
                        }
                    }
                } else {
                    if (mOnChargeListener != null) {
                        mOnChargeListener.onFailure(-203, "start resolution error: no hasResolution.");
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // An IAP error passes its own status code to the listener; any other exception is
                // reported as -203.
                if (e instanceof IapApiException) {
                    Status status = ((IapApiException) e).getStatus();
                    if (mOnChargeListener != null) {
                        mOnChargeListener.onFailure(status.getStatusCode(),
                                "purchase: " + status.getStatusMessage() + " : " + status.getStatusCode());
                    }
                } else {
                    Log.d(TAG, "Other external errors in purchase.");
                    if (mOnChargeListener != null) {
                        mOnChargeListener.onFailure(-203, "purchase error.");
                    }
                }
            }
        });
    }

    /**
     * mSku is cleared once the product query starts. With a single order in flight, the
     * CHECK_IAP_CODE path reads it only after isEnvReady failed; queryGood has not run for that
     * order then, so mSku still holds the sku.
     */
    private void queryGood(String sku, final String orderId) {
        mSku = null;
        List<String> productIdList = new ArrayList<String>();
        productIdList.add(sku);

        ProductInfoReq req = new ProductInfoReq();
        // priceType: 0: consumable; 1: non-consumable; 2: auto-renewable subscription
        req.setPriceType(0);
        req.setProductIds(productIdList);

        Task<ProductInfoResult> task = Iap.getIapClient(mActivity).obtainProductInfo(req);
        task.addOnSuccessListener(new OnSuccessListener<ProductInfoResult>() {
            @Override
            public void onSuccess(ProductInfoResult result) {
                Log.d(TAG, "ProductInfoResult.onSuccess");
                List<ProductInfo> productList = result.getProductInfoList();
                // One purchase starts per returned product, and only one sku is asked for. An
                // empty list starts nothing and calls no listener.
                for (ProductInfo productInfo : productList) {
                    purchase(productInfo.getProductId(), orderId);
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof IapApiException) {
                    Status status = ((IapApiException) e).getStatus();
                    if (mOnChargeListener != null) {
                        mOnChargeListener.onFailure(status.getStatusCode(),
                                "query good: " + status.getStatusMessage() + " : " + status.getStatusCode());
                    }
                } else {
                    Log.d(TAG, "Other external errors in query good.");
                    if (mOnChargeListener != null) {
                        mOnChargeListener.onFailure(-203, "query good error.");
                    }
                }
            }
        });
    }

    /**
     * Gets the auth service here when no login ran in this session. Logout success is reported on
     * completion, whether or not the sign-out succeeded.
     */
    @Override
    public void logout(Activity activity) {
        // The role sign-out analytics event is sent before the account sign-out.
        if (mGameRoleBean != null) {
            logout(mGameRoleBean);
        }
        if (mAccountAuthService == null) {
            mAccountAuthService = AccountAuthManager.getService(activity, getHuaweiIdParams());
        }
        Task<Void> task = mAccountAuthService.signOut();
        task.addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                Log.d(TAG, "signOut complete");
                CallbackHandler.onLogoutSuccess();
            }
        });
    }

    /**
     * Builds the login JSON from positional arguments; the keys and their order match what
     * lnFusionLogin passes, with the adult flag stored under channel_is_adult.
     */
    @Override
    protected JSONObject getLoginParam(String... args) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("playerId", args[0]);
        object.put("displayName", args[1]);
        object.put("openId", args[2]);
        object.put("accessToken", args[3]);
        object.put("level", args[4]);
        object.put("sign", args[5]);
        object.put("openIdSign", args[6]);
        object.put("ts", args[7]);
        object.put("channel_is_adult", args[8]);
        object.put("unionId", args[9]);
        return object;
    }

    @Override
    public void exit(Activity activity, CallbackHandler.OnExitListener listener) {
        // No HMS exit step runs here; the listener is told right away that the game may exit.
        if (listener != null) {
            listener.onGameExit();
        }
    }

    @Override
    public String getAdverExt() {
        // Returns the AppGallery track id string from getTrackId, or "" when none is found; it
        // needs onCreate to have set mActivity.
        return getTrackId(mActivity, mActivity.getPackageName());
    }

    @Override
    public Object invokeMethod(Activity context, String methodName, String param) {
        // Returns null for every method name and parameter.
        return null;
    }

    @Override
    public void onNewIntent(Intent data) {

    }

    /**
     * Routes by request code; any other code is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == LOGIN_CODE) {
            Task<AuthAccount> authAccountTask = AccountAuthManager.parseAuthResultFromIntent(data);
            // A successful sign-in goes on to getGamePlayer, the same step silent sign-in reaches.
            if (authAccountTask.isSuccessful()) {
                AuthAccount authAccount = authAccountTask.getResult();
                Log.i(TAG, "idToken present:" + (authAccount.getIdToken() != null));
                Log.i(TAG, "accountFlag:" + authAccount.getAccountFlag());
                getGamePlayer(mActivity);
            } else {
                // The failed task's exception is cast to ApiException.
                ApiException apiException = (ApiException) authAccountTask.getException();
                int code = apiException.getStatusCode();
                Log.e(TAG, "sign in failed : " + code);
                // 7021 is reported with its own message; every other code gets "Login failed".
                if (code == 7021) {
                    CallbackHandler.onLoginFailure(code, "未实名用户");
                } else {
                    CallbackHandler.onLoginFailure(code, "Login failed");
                }

            }
        } else if (requestCode == CHECK_IAP_CODE) {
            // A null result here ends the flow without calling the charge listener.
            if (data == null) {
                return;
            }
            // Result code that indicates whether the service location supports IAP.
            int returnCode = IapClientHelper.parseRespCodeFromIntent(data);
            IapClientHelper.parseCarrierIdFromIntent(data);
            // A non-zero code is reported. A zero code resumes the purchase that was waiting on
            // this check.
            if (returnCode != 0) {
                // The service location does not support IAP.
                if (mOnChargeListener != null) {
                    mOnChargeListener.onFailure(-203, "The service location does not support IAP.");
                }
            } else {
                // Resumes the waiting purchase with the saved order values.
                queryGood(mSku, mOrderId);
            }
        } else if (requestCode == PAY_CODE) {
            if (data == null) {
                Log.e(TAG, "onActivityResult data is null");
                if (mOnChargeListener != null) {
                    mOnChargeListener.onFailure(-203, "pay error.");
                }
                return;
            }
            // Call parsePurchaseResultInfoFromIntent to parse the IAP result.
            PurchaseResultInfo purchaseResultInfo = Iap.getIapClient(mActivity).parsePurchaseResultInfoFromIntent(data);

            // Known codes: 60000 reports a cancel, 0 notifies the server, -1 and 60051 re-check
            // owned purchases; any other code ends without a callback.
            switch (purchaseResultInfo.getReturnCode()) {
                case 60000:
                    // The user manually canceled the payment.
                    if (mOnChargeListener != null) {
                        mOnChargeListener.onFailure(-203, "pay cancel.");
                    }
                    break;
                case 0:
                    String inAppPurchaseData = purchaseResultInfo.getInAppPurchaseData();
                    String inAppDataSignature = purchaseResultInfo.getInAppDataSignature();
                    Log.d(TAG, "支付发货");
                    try {
                        // A null, empty or "purchase" payload falls back to mOrderId, the order
                        // most recently started. Example: payload "purchase" while mOrderId is
                        // "A1" notifies as order "A1".
                        InAppPurchaseData purchaseData = new InAppPurchaseData(inAppPurchaseData);
                        String orderID = purchaseData.getDeveloperPayload();
                        if (orderID == null || orderID.isEmpty() || "purchase".equals(orderID)) {
                            orderID = mOrderId;
                        }

                        // If the purchase data fails to parse, no notify is sent. The purchase is
                        // not consumed and stays owned, so a later queryOwnedPurchases can still
                        // send it.
                        doPayNotify(inAppPurchaseData, inAppDataSignature, orderID);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Payment failed or the product is already owned: re-check owned purchases.
                case -1:
                case 60051:
                    // Re-querying notifies and consumes any consumable that is still owned.
                    queryOwnedPurchases();
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Resends each stored record through doPayNotify, which rewrites the same key before sending.
     */
    private void checkOrder() {
        try {
            Map<String, ?> orderMap = preferencesHelper.getAll();
            if (orderMap != null && orderMap.size() > 0) {
                Set<String> orderSet = orderMap.keySet();
                for (String orderId : orderSet) {
                    // Empty values are skipped. The try covers the whole loop, so a bad record
                    // stops it. Example: a record without purchase_sign throws on getString, and
                    // later keys wait for the next checkOrder.
                    if (!preferencesHelper.getString(orderId, "").isEmpty()) {
                        JSONObject orderObj = new JSONObject(preferencesHelper.getString(orderId, ""));
                        Log.d(TAG, "checkOrder");
                        doPayNotify(orderObj.getString(PURCHASE_DATA), orderObj.getString(PURCHASE_SIGN), orderObj.getString(ORDER_ID));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The order is written to the "huawei_order" store before the request is sent, so a crash or a
     * failed request leaves a record that checkOrder resends. The record is removed only in
     * onComplete, after the server has accepted it. The purchase is consumed only after that, so
     * an unacknowledged consumable stays in the owned-purchase list and queryOwnedPurchases can
     * still find it. A null or empty order id is not stored, but the notify request is still sent.
     * The charge listener hears only about the latest order; resent earlier orders are not its.
     */
    private void doPayNotify(String inAppPurchaseData, String inAppDataSignature, final String orderID) {

        if (orderID != null && !orderID.isEmpty()) {
            JSONObject orderObj = new JSONObject();
            try {
                orderObj.put(ORDER_ID, orderID);
                orderObj.put(PURCHASE_DATA, inAppPurchaseData);
                orderObj.put(PURCHASE_SIGN, inAppDataSignature);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // putString writes under the order id, so resending the same order replaces its record
            // and adds no second copy.
            preferencesHelper.putString(orderID, orderObj.toString());
        }
        OkHttpAsyncTask task = new OkHttpAsyncTask<>(new RequestCallback<BaseResponse>() {
            @Override
            public void onStart() {
                Log.d(TAG, "doPayNotify.onStart");
            }

            @Override
            public void onError(SdkError error) {
                Log.d(TAG, "doPayNotify.onError");
                // Failures reach the listener only for the current order; resent earlier orders
                // only log.
                if (mOnChargeListener != null && orderID != null && orderID.equals(mOrderId)) {
                    mOnChargeListener.onFailure(error.getCode(), error.getMessage());
                }
            }

            @Override
            public void onComplete(BaseResponse response) {
                if (mOnChargeListener != null && orderID != null && orderID.equals(mOrderId)) {
                    PayResult payResult = new PayResult();
                    payResult.setAmount(0);
                    payResult.setPayIdentify("huawei");
                    mOnChargeListener.onSuccess(payResult);
                }
                Log.d(TAG, "doPayNotify.onComplete");
                // The record is removed first, then the purchase is consumed, in that order, only
                // after the server accepted it.
                preferencesHelper.remove(orderID);
                consumePurchase(inAppPurchaseData);
            }
        }, BaseResponse.class, mActivity);
        // The request is made not cancelable.
        task.setCancelAble(false);
        task.execute(getPayNotifyRequest(inAppPurchaseData, inAppDataSignature, orderID));
    }

    /**
     * CommonHolder.initResult has to be set before any notify is sent, since its access token is
     * read here; time is the current epoch time in milliseconds.
     */
    private BaseRequest getPayNotifyRequest(String inAppPurchaseData, String inAppDataSignature, String orderID) {
        HuaweiComsumeRequest request = new HuaweiComsumeRequest();
        request.setAccess_token(CommonHolder.initResult.getAccessToken());
        request.setApiUrl(HUAWEI_PAY_CONSUME);
        request.setAppsecret(CommonHolder.appSecret);
        request.setPurchase_data(inAppPurchaseData);
        request.setOrder_id(orderID);
        request.setPurchase_sign(inAppDataSignature);
        request.setTime(String.valueOf(System.currentTimeMillis()));
        return request;
    }

    /**
     * Inner class carrying the notify fields; the key-value map below supplies the request's
     * parameters.
     */
    class HuaweiComsumeRequest extends BaseRequest {

        private String access_token;
        private String order_id;
        private String purchase_data;
        private String purchase_sign;
        private String time;

        public String getAccess_token() {
            return access_token;
        }

        public String getOrder_id() {
            return order_id;
        }

        public String getPurchase_data() {
            return purchase_data;
        }

        public String getPurchase_sign() {
            return purchase_sign;
        }

        public String getTime() {
            return time;
        }

        @Override
        public TreeMap<String, String> makeUpKeyValueMap() {
            TreeMap<String, String> map = new TreeMap<>();
            map.put("time", time);
            map.put("access_token", access_token);
            map.put("purchase_sign", purchase_sign);
            map.put("purchase_data", purchase_data);
            map.put("order_id", order_id);
            return map;
        }

        public void setAccess_token(String access_token) {
            this.access_token = access_token;
        }

        public void setOrder_id(String order_id) {
            this.order_id = order_id;
        }

        public void setPurchase_data(String purchase_data) {
            this.purchase_data = purchase_data;
        }

        public void setPurchase_sign(String purchase_sign) {
            this.purchase_sign = purchase_sign;
        }

        public void setTime(String time) {
            this.time = time;
        }
    }

    /**
     * Asks IAP for consumables still owned and sends each one through doPayNotify, which consumes
     * it after the server accepts it.
     */
    private void queryOwnedPurchases() {
        final OwnedPurchasesReq ownedPurchasesReq = new OwnedPurchasesReq();
        // Set the product type to be queried.
        // 0: consumable
        // 1: non-consumable
        // 2: auto-renewable subscription
        ownedPurchasesReq.setPriceType(0);
        Task<OwnedPurchasesResult> task = Iap.getIapClient(mActivity).obtainOwnedPurchases(ownedPurchasesReq);
        task.addOnSuccessListener(new OnSuccessListener<OwnedPurchasesResult>() {
            @Override
            public void onSuccess(OwnedPurchasesResult result) {
                // Check whether the result is null.
                if (result != null && result.getInAppPurchaseDataList() != null) {
                    // The signature list is read at the same index as the data list; the two are
                    // taken as parallel lists of equal length.
                    for (int i = 0; i < result.getInAppPurchaseDataList().size(); i++) {
                        String inAppPurchaseData = result.getInAppPurchaseDataList().get(i);
                        String signData = result.getInAppSignature().get(i);
                        String orderID = null;

                        Log.d(TAG, "oWnedPurchase");
                        try {
                            InAppPurchaseData purchaseData = new InAppPurchaseData(inAppPurchaseData);
                            orderID = purchaseData.getDeveloperPayload();
                            // When this runs at init, before any charge, mOrderId is null. A
                            // purchase without a usable payload is then notified with a null order
                            // id, and no record is stored.
                            if (orderID == null || orderID.isEmpty() || "purchase".equals(orderID)) {
                                orderID = mOrderId;
                            }
                            doPayNotify(inAppPurchaseData, signData, orderID);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    Status status = apiException.getStatus();
                    Log.d(TAG, "oWnedPurchase error: " + status.getStatusMessage() + " : " + status.getStatusCode());
                } else {
                    Log.d(TAG, "oWnedPurchase other error.");
                }
            }
        });
    }

    /**
     * Reads the purchase token from the purchase data and consumes it, so the consumable leaves
     * the owned list; the result is not reported to any listener.
     */
    private void consumePurchase(String data) {
        ConsumeOwnedPurchaseReq req = new ConsumeOwnedPurchaseReq();
        String purchaseToken = "";
        try {
            purchaseToken = new InAppPurchaseData(data).getPurchaseToken();
        } catch (JSONException e) {
        }
        req.setPurchaseToken(purchaseToken);
        // Call the consumeOwnedPurchase API to consume a product.
        Task<ConsumeOwnedPurchaseResult> task = Iap.getIapClient(mActivity).consumeOwnedPurchase(req);
        task.addOnSuccessListener(new OnSuccessListener<ConsumeOwnedPurchaseResult>() {
            @Override
            public void onSuccess(ConsumeOwnedPurchaseResult result) {
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    apiException.getStatus();
                    apiException.getStatusCode();
                } else {
                    Log.d(TAG, "Other external errors in consume.");
                }
            }
        });
    }

    /**
     * Runs on the thread started in init. The client is stored before startConnection because the
     * listener reads mReferrerClient.
     */
    private void connect(Activity activity) {
        mReferrerClient = InstallReferrerClient.newBuilder(activity).build();
        mReferrerClient.startConnection(installReferrerStateListener);
    }

    private InstallReferrerClient mReferrerClient;
    /**
     * The referrer is read only when setup reports 0. Other codes are logged, and every outcome
     * ends the connection.
     */
    private InstallReferrerStateListener installReferrerStateListener = new InstallReferrerStateListener() {
        @Override
        public void onInstallReferrerSetupFinished(int responseCode) {
            switch (responseCode) {
                case 0:
                    Log.i(TAG, "connect ads kit ok");
                    // Connection established.
                    try {
                        // Obtain referrer information.
                        mReferrerClient.getInstallReferrer().getInstallReferrer();
                    } catch (RemoteException e) {
                        Log.i(TAG, "getInstallReferrer RemoteException: " + e.getMessage());
                    } catch (IOException e) {
                        Log.i(TAG, "getInstallReferrer IOException: " + e.getMessage());
                    }
                    break;
                case 1:
                    Log.i(TAG, "SERVICE_UNAVAILABLE");
                    break;
                case 2:
                    Log.i(TAG, "FEATURE_NOT_SUPPORTED");
                    break;

                default:
                    Log.i(TAG, "responseCode: " + responseCode);
                    break;
            }
            // Ends the connection after any response code, so each init call opens and closes one
            // connection.
            mReferrerClient.endConnection();
        }

        @Override
        public void onInstallReferrerServiceDisconnected() {
            Log.i(TAG, "onInstallReferrerServiceDisconnected");
        }
    };

    /**
     * Returns "" when the provider is absent, returns no row, has too few columns, or throws any
     * Throwable; cursor errors are caught and logged.
     */
    private String getTrackId(Activity activity, String packageName) {

        String result = "";
        Uri uri = Uri.parse(PROVIDER_URI);
        ContentResolver contentResolver = activity.getContentResolver();
        String[] args = new String[]{packageName};
        Cursor cursor = null;
        try {
            Log.i(TAG, "getTrackId");
            cursor = contentResolver.query(uri, null, null, args, null);
            if (cursor != null) {
                // The moveToFirst result is not checked. On an empty cursor getString throws, the
                // catch logs it, and result stays "".
                cursor.moveToFirst();
                Log.i(TAG, "packageName=" + packageName);
                if (cursor.getColumnCount() > INDEX_TRACKID) {
                    Log.i(TAG, "enter appgallery time=" + cursor.getString(INDEX_ENTER_AG_TIME));
                    Log.i(TAG, "donwload time=" + cursor.getString(INDEX_START_DOWNLOAD_TIME));
                    Log.i(TAG, "track id=" + cursor.getString(INDEX_TRACKID));
                    result = cursor.getString(INDEX_TRACKID);
                } else {
                    Log.e(TAG, "appgallery not support");
                }
            }
        } catch (Throwable exception) {
            Log.i(TAG, "Exception.Exception:" + exception.getMessage());
            exception.printStackTrace();
        } finally {
            // The cursor is closed on every path, including after an exception.
            if (null != cursor) {
                cursor.close();
            }
        }
        // The track id is parsed as JSON only to log its channel, callback and taskid. The string
        // is returned unchanged even when it is not JSON.
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject json = new JSONObject(result);
                Log.i(TAG, "json channel id=" + json.getString("channel"));
                Log.i(TAG, "json callback=" + json.get("callback"));
                Log.i(TAG, "json taskid=" + json.get("taskid"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Sends the create-role event with name and server; the other fields stay empty strings.
     */
    private void createRole(String roleName, String serverId) {
        Bundle params = new Bundle();
        params.putString("$RoleClass", "");
        params.putString("$RoleName", roleName);
        params.putString("$FirstCreate", "");
        params.putString("$RoleGender", "");
        params.putString("$Server", serverId);
        mAnalyticsInstance.onEvent("$CreateRole", params);
    }

    /**
     * Builds a complete-purchase event with quantity 1, no discount or tax, and the amount as RMB
     * revenue.
     */
    private void payFinish(String productId, String productName, String level, String roleName, int amount) {
        Bundle params = new Bundle();
        params.putDouble("$Discount", 0);
        params.putString("$PayType", "");
        params.putString("$FirstPay", "");
        params.putString("$ProductId", productId);
        params.putString("$ProductName", productName);
        params.putLong("$Quantity", 1);
        params.putString("$CurrName", "RMB");
        params.putDouble("$Revenue", amount);
        params.putDouble("$TaxFee", 0);
        params.putString("$Level", level);
        params.putString("$Entry", "");
        params.putString("$RoleName", roleName);
        mAnalyticsInstance.onEvent("$CompletePurchase", params);
    }

    /**
     * Private overload used for the role sign-out analytics event, unlike logout(Activity), which
     * signs the account out. A non-numeric level is sent as 0, and duration is always 0.
     */
    private void logout(GameRoleBean gameRoleBean) {
        if (gameRoleBean == null) {
            return;
        }
        Bundle params = new Bundle();
        params.putString("$Combat", "");
        params.putString("$RoleGender","");
        params.putString("$Server", gameRoleBean.getServer_id());
        params.putLong("$Duration", 0);
        params.putString("$RoleName", gameRoleBean.getRolename());
        int level = 0;
        try {
            level = Integer.parseInt(gameRoleBean.getLevel());
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.putLong("$LevelId", level);
        params.putString("$RoleClass", "");
        mAnalyticsInstance.onEvent("$SignOutRole", params);
    }

    /**
     * Sends the register-account event that lnFusionLogin triggers when the server reports a new
     * user.
     */
    private void register() {
        Bundle bundle = new Bundle();
        bundle.putString("$AcountType", "ln");
        bundle.putString("$RegistMethod", "fusion");
        bundle.putString("$Inviter", "");
        mAnalyticsInstance.onEvent("$RegisterAccount", bundle);
    }
}
