package com.valrovan.sdk.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valrovan.sdk.jsbridge.dto.CallNativeRequest;
import com.valrovan.sdk.jsbridge.reactive.RxUtil;
import com.valrovan.sdk.util.Logger;

/**
 * A WebView whose pages can call the SDK: {@code window.lnsdk.callNative(json)} with
 * {"funcName":"...","params":[...],"callbackFunc":"..."} runs the matching registered adapter
 * method through {@link RxUtil}.
 */
public class LnJsWebView extends WebView {

    private static final String TAG = "LnJsWebView";
    public static final String JS_NAME = "lnsdk";

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public LnJsWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient());
        addJavascriptInterface(new JsInterface(), JS_NAME);
    }

    /**
     * The object the page sees as {@code window.lnsdk}.
     */
    public static class JsInterface {

        /**
         * Called on a background thread on devices; the request is posted to the main thread.
         * Text that is not a JSON object is ignored.
         */
        @JavascriptInterface
        public void callNative(String json) {
            Logger.debug.log(TAG, "callNative " + json);
            final CallNativeRequest request = CallNativeRequest.fromJson(json);
            if (request == null) {
                return;
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    RxUtil.get().post(request);
                }
            });
        }
    }
}
