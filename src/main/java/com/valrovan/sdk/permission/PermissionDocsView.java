/*
 * Builds a LinearLayout that inflates a layout resource looked up by name and puts a
 * caller-supplied title and body text into its two text views. The manager creates one and adds it
 * to an Activity's window, and the stored Activity is what lets the manager later remove it
 * through that same window manager.
 */
package com.valrovan.sdk.permission;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrovan.official.view.LoginSuccessView;
import com.valrovan.sdk.util.ResourceUtil;

public class PermissionDocsView extends LinearLayout {

    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private LoginSuccessView.Listener listener;
    private String title;
    private String docs;
    private Activity activity;

    public PermissionDocsView(Activity activity,String title, String docs, WindowManager.LayoutParams params) {
        super(activity, null);
        this.windowManager = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        this.layoutParams = params;
        this.activity = activity;
        this.title =title;
        this.docs = docs;
        // Inflation must come before fillViews, because the two text views it looks up only exist
        // once the layout has been inflated into this view.
        inflate(activity, ResourceUtil.getInstance(activity).getLayoutId("ln_fusion_permission_docs_view_layout"), this);
        fillViews();
    }

    private void fillViews() {
        TextView tv_permission_title = (TextView)findViewById(ResourceUtil.getInstance(activity).getId("tv_permission_title"));
        TextView tv_permission_docs = (TextView)findViewById(ResourceUtil.getInstance(activity).getId("tv_permission_docs"));
        tv_permission_title.setText(title);
        tv_permission_docs.setText(docs);
    }

    /**
     * The manager calls this to reach the window manager of the Activity the view was added to.
     */
    public Activity getActivity(){
        return this.activity;
    }

    public interface CloseListener{
        void closeListener();
    }

}
