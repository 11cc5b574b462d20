/*
 * Gives page JavaScript two entry points that act on the shared SdkWebManager web view. One only
 * closes the view; the other closes it and then reopens it for the activity this adapter holds.
 */
package com.valrovan.sdk.jsbridge.logic;

import android.app.Activity;

import com.valrovan.sdk.jsbridge.reactive.annotation.ValroVanJavascriptInterface;
import com.valrovan.sdk.logic.SdkWebManager;

/**
 * 抽奖活动
 */
public class RaffleApiAdapter {
    /** The Constant TAG. */
    protected static final String TAG = "js.method";
    
    protected Activity mActivity;

    public RaffleApiAdapter(Activity activity) {
        mActivity = activity;
        }

    /**
     * 关闭webView
     */
    @ValroVanJavascriptInterface
    public void closeRaffle(){
        SdkWebManager.getInstance().closeWebView();
    }

    @ValroVanJavascriptInterface
    public void openLnWebView(){
        // The view is closed first, then showWebView is posted to the UI thread; with a null
        // activity the view simply stays closed.
        SdkWebManager.getInstance().closeWebView();
        if(mActivity != null){
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SdkWebManager.getInstance().showWebView(mActivity);
                }
            });
        }
    }
}
