package com.valrovan.sdk.oknet;

import static org.junit.Assert.assertNull;

import com.valrovan.sdk.SdkTestBase;
import com.valrovan.sdk.common.CommonHolder;
import com.valrovan.sdk.common.RequestCallback;
import com.valrovan.sdk.dto.AppUpdateResponse;
import com.valrovan.sdk.error.SdkError;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;

public class OkHttpAsyncTaskTest extends SdkTestBase {

    private AppUpdateResponse answer;
    private SdkError error;

    @Before
    public void createSdk() {
        sdk();
        CommonHolder.appSecret = CommonHolder.fusionAppKey;
    }

    private OkHttpAsyncTask<AppUpdateResponse> task() {
        return new OkHttpAsyncTask<>(new RequestCallback<AppUpdateResponse>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(AppUpdateResponse response) {
                answer = response;
            }

            @Override
            public void onError(SdkError e) {
                error = e;
            }
        }, AppUpdateResponse.class, activity, false);
    }

    @Test
    public void stopAllHttpTaskDropsCancelableTasksAndKeepsTheOthers() throws Exception {
        final int[] kept = {0};
        OkHttpAsyncTask<AppUpdateResponse> dropped = task();
        OkHttpAsyncTask<AppUpdateResponse> notCancelable = new OkHttpAsyncTask<>(new RequestCallback<AppUpdateResponse>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(AppUpdateResponse response) {
                kept[0]++;
            }

            @Override
            public void onError(SdkError e) {
                kept[0]++;
            }
        }, AppUpdateResponse.class, activity, false);
        notCancelable.setCancelAble(false);
        dropped.execute(NetMsgHandler.createAppUpdateRequest(activity));
        notCancelable.execute(NetMsgHandler.createAppUpdateRequest(activity));
        OkHttpAsyncTask.stopAllHttpTask();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return kept[0] == 1;
            }
        });
        Thread.sleep(200);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return true;
            }
        });
        assertNull(answer);
        assertNull(error);
    }
}
