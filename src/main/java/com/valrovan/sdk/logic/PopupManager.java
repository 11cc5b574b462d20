package com.valrovan.sdk.logic;

import android.app.Activity;
import android.content.pm.ActivityInfo;

/**
 * Opens the rebate popup page and keeps it so it can be shown again after another page closes.
 */
public class PopupManager {

    private static PopupManager instance;

    private String popupUrl;
    private String popupVerticalOpen;

    private PopupManager() {
    }

    public static synchronized PopupManager getInstance() {
        if (instance == null) {
            instance = new PopupManager();
        }
        return instance;
    }

    /**
     * Opens url and keeps it as the popup. With isVerticalOpen "1" the activity is held in
     * portrait while the page shows and gets its previous orientation back on dismiss.
     */
    public void openWebView(Activity activity, String url, String isVerticalOpen) {
        popupUrl = url;
        popupVerticalOpen = isVerticalOpen;
        SdkWebManager.getInstance().openWebView(activity, url,
                new PopupListener(activity, "1".equals(isVerticalOpen)));
    }

    /**
     * Shows the kept popup again; nothing when none is kept.
     */
    public void showPopup(Activity activity) {
        if (popupUrl != null) {
            openWebView(activity, popupUrl, popupVerticalOpen);
        }
    }

    private static class PopupListener implements SdkWebManager.WebViewListener {
        private final Activity activity;
        private final boolean vertical;
        private int previousOrientation;

        PopupListener(Activity activity, boolean vertical) {
            this.activity = activity;
            this.vertical = vertical;
        }

        @Override
        public void show() {
            // Read here, after any earlier page has given its orientation back.
            if (vertical) {
                previousOrientation = activity.getRequestedOrientation();
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        @Override
        public void dismiss() {
            if (vertical) {
                activity.setRequestedOrientation(previousOrientation);
            }
        }
    }
}
