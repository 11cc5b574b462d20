/*
 * Runs one signed form POST per task. execute registers the task in a shared set, calls onStart
 * and may show a loading dialog; a new thread then sends the request built by buildHttpRequest and
 * parses the reply. The result is posted to the main thread, where the task finishes (it leaves
 * the set and closes the dialog) before onComplete or onError runs. stopAllHttpTask walks the same
 * set, finishing cancelable tasks and marking them so their posted result is dropped.
 */
package com.valrovan.sdk.oknet;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import com.google.gson.Gson;
import com.valrovan.sdk.agent.SdkAgent;
import com.valrovan.sdk.common.CommonHolder;
import com.valrovan.sdk.common.RequestCallback;
import com.valrovan.sdk.dto.BaseRequest;
import com.valrovan.sdk.error.SdkError;
import com.valrovan.sdk.util.Logger;
import com.valrovan.sdk.util.Md5Util;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONObject;

/**
 * Sends one request to the SDK server off the main thread and answers its callback on the main
 * thread: onComplete for code 0, else onError.
 */
public class OkHttpAsyncTask<T> {

    private static final String TAG = "OkHttpAsyncTask";
    /**
     * One client shared by all tasks.
     */
    private static final OkHttpClient client = new OkHttpClient();
    /**
     * Copy-on-write, so stopAllHttpTask can iterate while tasks remove themselves in finish().
     */
    private static final Set<OkHttpAsyncTask<?>> runningTasks = new CopyOnWriteArraySet<>();

    private final RequestCallback<T> callback;
    private final Class<T> clazz;
    private final Context context;
    private final boolean showLoading;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean cancelAble = true;
    /**
     * Volatile because stopAllHttpTask may write it on another thread than the main-thread check
     * that reads it.
     */
    private volatile boolean cancelled;
    private ProgressDialog loadingDialog;

    public OkHttpAsyncTask(RequestCallback<T> callback, Class<T> clazz, Context context) {
        this(callback, clazz, context, true);
    }

    /**
     * @param showLoading whether a loading dialog shows on an Activity while the request runs
     */
    public OkHttpAsyncTask(RequestCallback<T> callback, Class<T> clazz, Context context, boolean showLoading) {
        this.callback = callback;
        this.clazz = clazz;
        this.context = context;
        this.showLoading = showLoading;
    }

    /**
     * A task that is not cancelable is kept by stopAllHttpTask.
     */
    public void setCancelAble(boolean cancelAble) {
        this.cancelAble = cancelAble;
    }

    /**
     * Cancels every running cancelable task; their callbacks are not called.
     */
    public static void stopAllHttpTask() {
        for (OkHttpAsyncTask<?> task : runningTasks) {
            if (task.cancelAble) {
                // Marked before finish(), so the result posted later returns early instead of
                // calling back or finishing twice.
                task.cancelled = true;
                task.finish();
            }
        }
    }

    public void execute(final BaseRequest request) {
        // Registered first, so stopAllHttpTask can reach the task from the moment it starts.
        runningTasks.add(this);
        // onStart runs on the calling thread, before the network work begins.
        callback.onStart();
        // Only an Activity that is not finishing can host the dialog; other contexts get none. The
        // dialog is indeterminate and cannot be cancelled by the user.
        if (showLoading && context instanceof Activity && !((Activity) context).isFinishing()) {
            loadingDialog = ProgressDialog.show(context, null, "加载中...", true, false);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                SdkError error = null;
                T result = null;
                try {
                    // Runs off the main thread; a failure to connect or read lands in the catch
                    // below.
                    String body = client.newCall(buildHttpRequest(request)).execute().body().string();
                    Logger.debug.log(TAG, request.getApiUrl() + " -> " + body);
                    JSONObject json = new JSONObject(body);
                    // A missing code counts as -1, so only an explicit code 0 succeeds.
                    // {"code":0,...} is parsed whole into clazz, while {"code":3,"msg":"bad"}
                    // becomes SdkError(3, "bad").
                    int code = json.optInt("code", -1);
                    if (code == 0) {
                        result = new Gson().fromJson(body, clazz);
                    } else {
                        error = new SdkError(code, json.optString("msg"));
                    }
                } catch (Exception e) {
                    // Network failures, non-JSON bodies and parse errors all become code -100,
                    // carrying the api path.
                    error = new SdkError(-100, e.getMessage(), request.getApiUrl(), e);
                }
                final SdkError finalError = error;
                final T finalResult = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A task cancelled by stopAllHttpTask was already finished there, so its
                        // result is dropped here.
                        if (cancelled) {
                            return;
                        }
                        // Finished before the callback, so the dialog is closed and the set is
                        // clean even if the callback starts another request.
                        finish();
                        if (finalError != null) {
                            callback.onError(finalError);
                        } else {
                            callback.onComplete(finalResult);
                        }
                    }
                });
            }
        }).start();
    }

    private void finish() {
        runningTasks.remove(this);
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * The request's fields plus the app id and channel, signed with md5 of the sorted key=value
     * pairs joined by '&' followed by the request's key.
     */
    private Request buildHttpRequest(BaseRequest request) {
        TreeMap<String, String> params = new TreeMap<>();
        for (Map.Entry<String, String> entry : request.makeUpKeyValueMap().entrySet()) {
            // Null values are skipped, so they appear in neither the signature nor the form.
            if (entry.getValue() != null) {
                params.put(entry.getKey(), entry.getValue());
            }
        }
        // Put after the request's fields, so these two keys replace any field of the same name the
        // request set.
        params.put("app_id", SdkAgent.isRepackaged() ? CommonHolder.fusionAppId : CommonHolder.appId);
        params.put("channel", CommonHolder.channel);
        StringBuilder signText = new StringBuilder();
        FormBody.Builder form = new FormBody.Builder();
        // TreeMap order gives sorted keys. Fields b=2 and a=1 with app_id x and channel c sign
        // "a=1&app_id=x&b=2&channel=c" followed by the secret.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (signText.length() > 0) {
                signText.append('&');
            }
            signText.append(entry.getKey()).append('=').append(entry.getValue());
            form.add(entry.getKey(), entry.getValue());
        }
        // The sign field is added after the loop, so it is never part of its own signature text.
        form.add("sign", Md5Util.md5(signText + request.getAppsecret()));
        return new Request.Builder().url(NetMsgHandler.getBaseUrl() + request.getApiUrl()).post(form.build()).build();
    }
}
