package com.valrovan.sdk.logic;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.valrovan.sdk.common.CommonHolder;
import com.valrovan.sdk.dto.RebateActResponse;
import com.valrovan.sdk.jsbridge.LnJsWebView;
import com.valrovan.sdk.jsbridge.logic.RaffleApiAdapter;
import com.valrovan.sdk.jsbridge.logic.SdkApiAdapter;
import com.valrovan.sdk.jsbridge.reactive.RxUtil;
import com.valrovan.sdk.util.Logger;
import com.valrovan.sdk.util.StringUtils;

/**
 * Shows the SDK's web pages (raffle, rebate, center) one at a time in a full-screen dialog
 * whose page can call the SDK's adapters. Call it on the main thread.
 */
public class SdkWebManager {

    private static final String TAG = "SdkWebManager";

    private static SdkWebManager instance;

    private Page current;
    private RebateActResponse rebateActResponse;

    private SdkWebManager() {
    }

    public static synchronized SdkWebManager getInstance() {
        if (instance == null) {
            instance = new SdkWebManager();
        }
        return instance;
    }

    /**
     * Shows the raffle page over a transparent background.
     */
    public void showRaffle(Activity activity, String url, WebViewListener listener) {
        showPage(activity, url, listener, true);
    }

    public void openWebView(Activity activity, String url, WebViewListener listener) {
        showPage(activity, url, listener, false);
    }

    /**
     * Dismisses the page showing, if any; its listener hears dismiss() right away.
     */
    public void closeWebView() {
        if (current != null) {
            current.finish();
        }
    }

    public void setRebateActResponse(RebateActResponse response) {
        this.rebateActResponse = response;
    }

    /**
     * Opens the kept rebate page with the user's token; nothing when no rebate activity is kept.
     */
    public void showWebView(Activity activity) {
        if (rebateActResponse == null || rebateActResponse.data == null
                || StringUtils.isEmpty(rebateActResponse.data.getUrl())) {
            return;
        }
        String token = CommonHolder.currentUser == null ? "" : CommonHolder.currentUser.getAccessToken();
        String url = rebateActResponse.data.getUrl() + "?access_token=" + token
                + "&tk=" + rebateActResponse.data.getTk();
        openWebView(activity, url, null);
    }

    private void showPage(Activity activity, String url, WebViewListener listener, boolean transparent) {
        Logger.info.log(TAG, "show " + url);
        // A dismissed page's listener may open another page; the new page replaces that too.
        while (current != null) {
            current.finish();
        }
        Dialog dialog = new Dialog(activity, transparent
                ? android.R.style.Theme_Translucent_NoTitleBar_Fullscreen
                : android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        LnJsWebView webView = new LnJsWebView(activity);
        if (transparent) {
            webView.setBackgroundColor(Color.TRANSPARENT);
        }
        dialog.setContentView(webView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        RxUtil.get().register(webView, new SdkApiAdapter(activity));
        RxUtil.get().register(webView, new RaffleApiAdapter(activity));

        final Page page = new Page(dialog, webView, listener);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                page.finish();
            }
        });
        current = page;
        webView.loadUrl(url);
        dialog.show();
        if (listener != null) {
            listener.show();
        }
    }

    /**
     * One shown page. finish() runs once, however the dialog goes away.
     */
    private class Page {
        final Dialog dialog;
        final LnJsWebView webView;
        final WebViewListener listener;
        boolean finished;

        Page(Dialog dialog, LnJsWebView webView, WebViewListener listener) {
            this.dialog = dialog;
            this.webView = webView;
            this.listener = listener;
        }

        void finish() {
            if (finished) {
                return;
            }
            finished = true;
            if (current == this) {
                current = null;
            }
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // Destroyed later: the page may be the one whose call is running now.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    webView.destroy();
                }
            });
            if (listener != null) {
                listener.dismiss();
            }
        }
    }

    public interface WebViewListener {
        void show();

        void dismiss();
    }
}
