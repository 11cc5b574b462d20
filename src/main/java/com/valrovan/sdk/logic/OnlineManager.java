/*
 * Sends one online-time upload per call through OkHttpAsyncTask and hands the parsed
 * UploadOnlineResponse, or the error, to the caller's callback on the main thread.
 */
package com.valrovan.sdk.logic;

import android.content.Context;

import com.valrovan.sdk.common.HttpCallback;
import com.valrovan.sdk.dto.UploadOnlineResponse;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;

/**
 * Uploads the time played; the answer carries the anti-addiction state.
 */
public class OnlineManager {

    private static OnlineManager instance;

    public static synchronized OnlineManager getInstance() {
        if (instance == null) {
            instance = new OnlineManager();
        }
        return instance;
    }

    /**
     * @param time seconds played since the last upload
     */
    public void uploadOnline(Context context, HttpCallback<UploadOnlineResponse> callback, String roleId, String serverId,
                             String channel, long time) {
        // No loading dialog is shown because showLoading is false. time is sent as its decimal
        // text, so 300 becomes "300".
        new OkHttpAsyncTask<>(callback, UploadOnlineResponse.class, context, false)
                .execute(NetMsgHandler.createUploadOnlineRequest(roleId, serverId, channel, time));
    }

    public interface OnlineTimeListener {
        void onTick(long time);
    }
}
