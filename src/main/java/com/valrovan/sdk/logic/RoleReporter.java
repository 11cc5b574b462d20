/*
 * Sends one role report per call through OkHttpAsyncTask. It wraps the caller's callback so every
 * outcome is logged first and then forwarded when a callback was given.
 */
package com.valrovan.sdk.logic;

import android.content.Context;

import com.valrovan.sdk.common.RequestCallback;
import com.valrovan.sdk.dto.BaseResponse;
import com.valrovan.sdk.error.SdkError;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;
import com.valrovan.sdk.util.Logger;
import com.valrovan.sdk.vo.GameRoleBean;

/**
 * Reports the game's roles to the server.
 */
public class RoleReporter {

    private static final String TAG = "RoleReporter";
    private static RoleReporter instance;

    public static synchronized RoleReporter getInstance() {
        if (instance == null) {
            instance = new RoleReporter();
        }
        return instance;
    }

    /**
     * @param callback may be null when the caller needs no answer
     */
    public void reportRole(Context context, GameRoleBean role, String adverExt, String channelExtData,
                           final RequestCallback<BaseResponse> callback) {
        // The wrapper lets callers pass null: each method checks callback before forwarding, while
        // the log lines run regardless. showLoading is false at the end, so no progress dialog
        // appears.
        OkHttpAsyncTask<BaseResponse> task = new OkHttpAsyncTask<>(new RequestCallback<BaseResponse>() {
            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onComplete(BaseResponse response) {
                Logger.info.log(TAG, "role reported");
                if (callback != null) {
                    callback.onComplete(response);
                }
            }

            @Override
            public void onError(SdkError error) {
                Logger.info.log(TAG, "role report failed: " + error.getMessage());
                if (callback != null) {
                    callback.onError(error);
                }
            }
        }, BaseResponse.class, context, false);
        // Not cancelable, so OkHttpAsyncTask.stopAllHttpTask leaves the report running and its
        // callbacks still fire.
        task.setCancelAble(false);
        task.execute(NetMsgHandler.createRoleRequest(role, adverExt, channelExtData));
    }
}
