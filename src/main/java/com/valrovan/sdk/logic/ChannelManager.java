/*
 * Sends the init request through a non-cancellable OkHttpAsyncTask and, on success, stores the
 * answer's data, ip info and rebate app id in CommonHolder before passing the data to the caller's
 * callback. Both public entry points share one private init and differ only in whether a loading
 * dialog shows. In a repackaged build the signing key is first switched to the fusion app key, so
 * that key must already be in CommonHolder.
 */
package com.valrovan.sdk.logic;

import android.app.Activity;

import com.valrovan.sdk.agent.SdkAgent;
import com.valrovan.sdk.common.CommonHolder;
import com.valrovan.sdk.common.HttpCallback;
import com.valrovan.sdk.dto.InitResponse;
import com.valrovan.sdk.error.SdkError;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;
import com.valrovan.sdk.vo.InitResult;

/**
 * Runs the server init; its answer becomes CommonHolder.initResult.
 */
public class ChannelManager {

    private static ChannelManager instance;

    /**
     * Synchronized, so concurrent first calls still create only one shared instance.
     */
    public static synchronized ChannelManager getInstance(Activity activity) {
        if (instance == null) {
            instance = new ChannelManager();
        }
        return instance;
    }

    public void initWithAdver(Activity activity, String adverExt, String channelExtData, HttpCallback<InitResult> callback) {
        init(activity, adverExt, channelExtData, callback, false);
    }

    /**
     * The same init with a loading dialog while it runs.
     */
    public void initWithAdverLoading(Activity activity, String adverExt, String channelExtData, HttpCallback<InitResult> callback) {
        init(activity, adverExt, channelExtData, callback, true);
    }

    private void init(Activity activity, String adverExt, String channelExtData, final HttpCallback<InitResult> callback,
                      boolean showLoading) {
        if (SdkAgent.isRepackaged()) {
            // A channel build signs with its fusion app key.
            CommonHolder.appSecret = CommonHolder.fusionAppKey;
        }
        // The wrapper forwards onStart and onError unchanged; only success is intercepted to fill
        // CommonHolder.
        OkHttpAsyncTask<InitResponse> task = new OkHttpAsyncTask<>(new HttpCallback<InitResponse>() {
            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public void onComplete(InitResponse response) {
                // These stores happen before callback.onComplete, so the caller already sees
                // initResult set, and CommonHolder.isSdkSessionValid can answer from it.
                CommonHolder.initResult = response.data;
                CommonHolder.ipInfo = response.data.getIp_info();
                CommonHolder.rebateAppId = response.data.getRebate_app_id();
                callback.onComplete(response.data);
            }

            @Override
            public void onError(SdkError error) {
                callback.onError(error);
            }
        }, InitResponse.class, activity, showLoading);
        task.setCancelAble(false);
        task.execute(NetMsgHandler.createInitRequest(activity, adverExt, channelExtData));
    }
}
