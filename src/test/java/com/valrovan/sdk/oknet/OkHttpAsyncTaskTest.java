/*
 * Checks that OkHttpAsyncTask.stopAllHttpTask drops only tasks still marked cancelable. Two
 * update-check tasks record their name in events on either answer; one is set not cancelable, both
 * run, all are stopped, and after the kept answer the test waits briefly so a late answer from the
 * dropped task would show up.
 */
package com.valrovan.sdk.oknet;

import static org.junit.Assert.assertEquals;

import com.valrovan.sdk.SdkTestBase;
import com.valrovan.sdk.common.CommonHolder;
import com.valrovan.sdk.common.RequestCallback;
import com.valrovan.sdk.dto.AppUpdateResponse;
import com.valrovan.sdk.error.SdkError;

import org.junit.Test;

public class OkHttpAsyncTaskTest extends SdkTestBase {

    /** A task whose answer, of either kind, is recorded in events under its name. */
    private OkHttpAsyncTask<AppUpdateResponse> task(final String name) {
        return new OkHttpAsyncTask<>(new RequestCallback<AppUpdateResponse>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(AppUpdateResponse response) {
                events.add(name);
            }

            @Override
            public void onError(SdkError e) {
                events.add(name);
            }
        }, AppUpdateResponse.class, activity, false);
    }

    @Test
    public void stopAllHttpTaskDropsCancelableTasksAndKeepsTheOthers() throws Exception {
        sdk();
        CommonHolder.appSecret = CommonHolder.fusionAppKey;
        OkHttpAsyncTask<AppUpdateResponse> notCancelable = task("kept");
        notCancelable.setCancelAble(false);
        task("dropped").execute(NetMsgHandler.createAppUpdateRequest(activity));
        notCancelable.execute(NetMsgHandler.createAppUpdateRequest(activity));
        OkHttpAsyncTask.stopAllHttpTask();
        // "kept" arrives on success or on error, so this passes without a working server.
        awaitEvent("kept");
        // Gives the stopped task time to answer if stopping had failed to drop it.
        Thread.sleep(200);
        await(() -> true);
        assertEquals("[kept]", events.toString());
    }
}
