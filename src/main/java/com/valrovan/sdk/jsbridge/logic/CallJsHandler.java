package com.valrovan.sdk.jsbridge.logic;

import android.os.Handler;
import android.os.Looper;

import com.valrovan.sdk.jsbridge.LnJsWebView;
import com.valrovan.sdk.util.StringUtils;

import org.json.JSONObject;

/**
 * Answers one page call: runs the page's callback function with a result. Adapters declare
 * nested subclasses marked {@link com.valrovan.sdk.jsbridge.reactive.annotation.ValroVanJavascriptCallback},
 * which need a public no-arg constructor.
 */
public class CallJsHandler {

    private String callbackFuncName;
    private LnJsWebView webView;

    public void setCallbackFuncName(String callbackFuncName) {
        this.callbackFuncName = callbackFuncName;
    }

    public void setupWebview(LnJsWebView webView) {
        this.webView = webView;
    }

    /**
     * Runs {@code callbackFunc("result")} in the page (the result as a JS string literal) on the
     * main thread. Does nothing without a callback name or web view.
     */
    public void callback(String result) {
        if (StringUtils.isEmpty(callbackFuncName) || webView == null) {
            return;
        }
        final LnJsWebView view = webView;
        final String script = callbackFuncName + "(" + JSONObject.quote(result == null ? "" : result) + ")";
        if (Looper.myLooper() == Looper.getMainLooper()) {
            view.evaluateJavascript(script, null);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    view.evaluateJavascript(script, null);
                }
            });
        }
    }
}
