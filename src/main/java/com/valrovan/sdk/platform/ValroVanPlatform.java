/*
 * Implements the SDK's own platform on BasePlatform. init stores the app id and key from the
 * properties and, unless the build is repackaged, runs the server init through ChannelManager.
 * login sends the stored device uuid, and logout clears the current user. Payment has two steps
 * that share three fields: parseOrderAndPay opens the cash desk at once or places the order
 * through ChargeManager first, and openCashDesk records the activity and order id and starts the
 * page for a result. onActivityResult then reads those fields, asks the server whether that order
 * is paid and reports to the saved listener.
 */
package com.valrovan.sdk.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.valrovan.activity.FloatWebViewActivity;
import com.valrovan.official.common.ValroVanContext;
import com.valrovan.sdk.agent.SdkAgent;
import com.valrovan.sdk.common.BasePlatform;
import com.valrovan.sdk.common.CommonHolder;
import com.valrovan.sdk.common.HttpCallback;
import com.valrovan.sdk.common.RequestCallback;
import com.valrovan.sdk.dto.LoginResponse;
import com.valrovan.sdk.dto.OrderResponse;
import com.valrovan.sdk.dto.OrderStatusResponse;
import com.valrovan.sdk.error.SdkError;
import com.valrovan.sdk.logic.ChannelManager;
import com.valrovan.sdk.logic.ChargeManager;
import com.valrovan.sdk.logic.RoleReporter;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;
import com.valrovan.sdk.open.CallbackHandler;
import com.valrovan.sdk.util.CommonUtils;
import com.valrovan.sdk.vo.AppInfo;
import com.valrovan.sdk.vo.GameRoleBean;
import com.valrovan.sdk.vo.InitResult;
import com.valrovan.sdk.vo.PayResult;

import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's own platform: login by device, and payment through the SDK's cash-desk page.
 */
class ValroVanPlatform extends BasePlatform {

    /**
     * Request code of the cash-desk page; its return asks the server whether the order is paid.
     */
    private static final int CASH_DESK_CODE = 9999;

    /**
     * Activity that opened the cash desk; the order-status request in onActivityResult runs with
     * it.
     */
    private Activity payActivity;
    /**
     * Listener of the latest parseOrderAndPay call; a newer payment replaces it.
     */
    private CallbackHandler.OnChargeListener payListener;
    /**
     * Order now on the cash desk. openCashDesk sets it and onActivityResult clears it once the
     * status request is sent.
     */
    private String payOrderId;

    /**
     * Keeps the AppInfo; when not repackaged the server init runs here.
     */
    @Override
    public void init(Activity activity, Properties properties, final CallbackHandler.OnInitListener listener) {
        // Missing properties become empty strings, not null.
        ValroVanContext.appInfo = new AppInfo(properties.getProperty("ln_appid", ""), properties.getProperty("ln_appkey", ""));
        // A repackaged build skips the server init and reports success at once, without setting
        // CommonHolder's appId and appSecret here.
        if (SdkAgent.isRepackaged()) {
            if (listener != null) {
                listener.onSuccess();
            }
            return;
        }
        // Copied into CommonHolder before the init request is made.
        CommonHolder.appId = ValroVanContext.appInfo.getAppId();
        CommonHolder.appSecret = ValroVanContext.appInfo.getAppSeceret();
        ChannelManager.getInstance(activity).initWithAdver(activity, getAdverExt(), channelExtData(activity), new HttpCallback<InitResult>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(InitResult initResult) {
                if (listener != null) {
                    listener.onSuccess();
                }
            }

            @Override
            public void onError(SdkError error) {
                if (listener != null) {
                    listener.onFailure(error.getCode(), error.getMessage());
                }
            }
        });
    }

    @Override
    public void login(Activity activity) {
        // The callback ignores every outcome. The uuid comes from CommonUtils, which stores it on
        // first use, so the same device sends the same uuid on every launch.
        doFusionSdkLogin(activity, new RequestCallback<LoginResponse>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(LoginResponse response) {
            }

            @Override
            public void onError(SdkError error) {
            }
        }, CommonUtils.getDeviceUuid(activity));
    }

    @Override
    protected JSONObject getLoginParam(String... args) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("uuid", args[0]);
        return object;
    }

    @Override
    public void logout(Activity activity) {
        // currentUser is cleared before the callback, so a logout listener sees no logged-in user.
        CommonHolder.currentUser = null;
        CallbackHandler.onLogoutSuccess();
    }

    @Override
    public void setRoleData(Context context, GameRoleBean role) {
        RoleReporter.getInstance().reportRole(context, role, getAdverExt(), channelExtData(context), null);
    }

    /**
     * Pays an order that came from the server (it has check_pay); otherwise places the order
     * first.
     */
    @Override
    protected void parseOrderAndPay(final Context context, JsonObject data, final CallbackHandler.OnChargeListener listener) {
        // Stored first, so both branches report to it when the cash desk returns.
        payListener = listener;
        // With check_pay the order already exists on the server: data is used as the order and
        // must hold order_id, and context must be an Activity.
        if (data.has("check_pay")) {
            openCashDesk((Activity) context, data);
            return;
        }
        // Every cp_ field and ext must be present, and cp_amount must be a whole number such as
        // "600". A missing key, or "6.00", throws here before any request is sent.
        ChargeManager.getInstance(context).charge(context,
                Long.parseLong(data.get("cp_amount").getAsString()),
                data.get("ext").getAsString(),
                data.get("cp_rolelevel").getAsString(),
                data.get("cp_orderId").getAsString(),
                data.get("cp_goodName").getAsString(),
                "",
                data.get("cp_roleName").getAsString(),
                data.get("cp_serverNo").getAsString(),
                "", "",
                new HttpCallback<OrderResponse>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onComplete(OrderResponse response) {
                        // The placed order's data must carry order_id, which openCashDesk reads.
                        openCashDesk((Activity) context, response.getData());
                    }

                    @Override
                    public void onError(SdkError error) {
                        if (listener != null) {
                            listener.onFailure(error.getCode(), error.getMessage());
                        }
                    }
                },
                CommonHolder.orderExtra,
                getChannelAdver());
    }

    private void openCashDesk(Activity activity, JsonObject order) {
        // Saved because onActivityResult gets neither the order nor the activity from the page's
        // result.
        payActivity = activity;
        payOrderId = order.get("order_id").getAsString();
        // Started with CASH_DESK_CODE so onActivityResult can tell this page's return from the
        // results of other pages.
        FloatWebViewActivity.startForResult(activity, NetMsgHandler.getCashDeskUrl(payOrderId), CASH_DESK_CODE);
    }

    /**
     * When the cash-desk page returns, asks the server whether the order is paid.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignores results of other requests, and a second result after this order was already
        // checked.
        if (requestCode != CASH_DESK_CODE || payOrderId == null) {
            return;
        }
        // Captured now so the async answer goes to this payment's listener even if payListener
        // changes in the meantime.
        final CallbackHandler.OnChargeListener listener = payListener;
        new OkHttpAsyncTask<>(new HttpCallback<OrderStatusResponse>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(OrderStatusResponse response) {
                if (listener == null) {
                    return;
                }
                // Success needs is_paid equal to 1. Any other value, as when the page is closed
                // before paying, becomes failure -203. The page's resultCode is not read.
                if (response.data.getIs_paid() == 1) {
                    PayResult payResult = new PayResult();
                    payResult.setAmount(response.data.getAmount());
                    payResult.setPayIdentify("valrovan");
                    listener.onSuccess(payResult);
                } else {
                    listener.onFailure(-203, "pay not finished.");
                }
            }

            @Override
            public void onError(SdkError error) {
                if (listener != null) {
                    listener.onFailure(error.getCode(), error.getMessage());
                }
            }
        }, OrderStatusResponse.class, payActivity).execute(NetMsgHandler.createOrderStatusRequest(payOrderId));
        // Cleared as soon as the request starts, not when it ends, so the answer still arrives but
        // a repeated result returns at the check above.
        payOrderId = null;
    }
}
