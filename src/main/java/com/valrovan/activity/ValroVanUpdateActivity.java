/*
 * Shows a mandatory update notice. start passes the URL, title and content as extras. onCreate
 * builds the same layout as the notice dialog, with a button that hands the URL to
 * AppUpdateManager.openLink. Touches outside and the back key do not close it.
 */
package com.valrovan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.valrovan.sdk.logic.AppUpdateManager;

/**
 * The mandatory update screen: title, content and a button that opens the update link. It cannot
 * be dismissed.
 */
public class ValroVanUpdateActivity extends Activity {

    /**
     * Extra keys shared by start and onCreate.
     */
    private static final String EXTRA_URL = "url";
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_CONTENT = "content";

    public static void start(Activity activity, String url, String title, String content) {
        Intent intent = new Intent(activity, ValroVanUpdateActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_CONTENT, content);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setFinishOnTouchOutside(false);
        // Read once and made final so the click listener can capture it.
        final String url = getIntent().getStringExtra(EXTRA_URL);

        setContentView(FusionNoticeDialogActivity.buildNoticeView(this, getIntent().getStringExtra(EXTRA_TITLE),
                getIntent().getStringExtra(EXTRA_CONTENT), "立即更新", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The screen does not finish after opening the link, so it is still there
                        // when the user comes back.
                        AppUpdateManager.getInstance().openLink(ValroVanUpdateActivity.this, url);
                    }
                }));
    }

    @Override
    public void onBackPressed() {
        // The update is mandatory: back does nothing.
    }
}
