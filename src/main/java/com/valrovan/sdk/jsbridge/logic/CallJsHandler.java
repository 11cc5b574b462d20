package com.valrovan.sdk.jsbridge.logic;

import com.valrovan.sdk.jsbridge.LnJsWebView;

/**
 * The answer path of one page call: the page's callback function and its web view. Adapters
 * declare nested subclasses marked
 * {@link com.valrovan.sdk.jsbridge.reactive.annotation.ValroVanJavascriptCallback}, which need a
 * public no-arg constructor; RxUtil fills one per call.
 */
public class CallJsHandler {

    protected String callbackFuncName;
    protected LnJsWebView webView;

    public void setCallbackFuncName(String callbackFuncName) {
        this.callbackFuncName = callbackFuncName;
    }

    public void setupWebview(LnJsWebView webView) {
        this.webView = webView;
    }
}
