/*
 * Builds an order request from the game's amount, role and goods data and runs it as a
 * non-cancellable OkHttpAsyncTask. The caller's callback receives the placed order directly, and
 * nothing is stored here.
 */
package com.valrovan.sdk.logic;

import android.content.Context;

import com.valrovan.sdk.common.HttpCallback;
import com.valrovan.sdk.dto.OrderResponse;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;

/**
 * Places orders on the server.
 */
public class ChargeManager {

    private static ChargeManager instance;

    public static synchronized ChargeManager getInstance(Context context) {
        if (instance == null) {
            instance = new ChargeManager();
        }
        return instance;
    }

    /**
     * Apart from context and callback, the values pass to NetMsgHandler.createOrderRequest in the
     * same order they arrive.
     */
    public void charge(Context context, long amount, String extension, String roleLevel, String orderId, String goodName,
                       String roleId, String roleName, String area, String notifyUrl, String flag,
                       HttpCallback<OrderResponse> callback, String orderExtra, String channelAdver) {
        // Uses the three-argument task, unlike ChannelManager, which passes an explicit loading
        // flag.
        OkHttpAsyncTask<OrderResponse> task = new OkHttpAsyncTask<>(callback, OrderResponse.class, context);
        task.setCancelAble(false);
        task.execute(NetMsgHandler.createOrderRequest(amount, extension, roleLevel, orderId, goodName, roleId, roleName,
                area, notifyUrl, flag, orderExtra, channelAdver));
    }
}
