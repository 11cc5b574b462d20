/*
 * Shows one URL in a WebView under a close button. start and startForResult both build their
 * Intent through createIntent, which carries the URL in one extra that onCreate reads. The close
 * button and the back key both go through close, which sets RESULT_OK and finishes. onDestroy
 * takes the WebView out of the layout and destroys it.
 */
package com.valrovan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.valrovan.sdk.util.StringUtils;

/**
 * A full-screen web page with a close button, in a plain WebView with JavaScript on.
 * Closing sets RESULT_OK, which the cash desk's caller waits for.
 */
public class FloatWebViewActivity extends Activity {

    /**
     * The one key shared by createIntent and onCreate; changing it in one place breaks loading.
     */
    private static final String EXTRA_URL = "url";

    private WebView webView;

    public static void start(Activity activity, String url) {
        activity.startActivity(createIntent(activity, url));
    }

    public static void startForResult(Activity activity, String url, int requestCode) {
        activity.startActivityForResult(createIntent(activity, url), requestCode);
    }

    private static Intent createIntent(Activity activity, String url) {
        return new Intent(activity, FloatWebViewActivity.class).putExtra(EXTRA_URL, url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        Button close = new Button(this);
        close.setText("关闭");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        closeParams.gravity = Gravity.END;
        root.addView(close, closeParams);

        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // Height 0 with weight 1 makes the WebView take all the height left under the button.
        root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);

        String url = getIntent().getStringExtra(EXTRA_URL);
        // A missing or empty URL leaves a blank page rather than loading nothing-strings.
        if (!StringUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        close();
    }

    private void close() {
        // Both ways of closing give RESULT_OK, so a caller cannot tell the button from the back
        // key.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Detached from its parent before destroy, and nulled so the check skips it afterwards.
        if (webView != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
