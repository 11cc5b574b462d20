/*
 * Survey popup that cannot be cancelled and has a transparent background. When jumping is enabled,
 * tapping its picture area opens the given URL with an ACTION_VIEW intent. The close icon
 * dismisses it.
 */
package com.valrovan.sdk.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valrovan.sdk.util.ResourceUtil;

/**
 * @Class: WenjuanPopupDialog
 * @Description: 问卷调查弹窗
 */
public class WenjuanPopupDialog extends AlertDialog{
    private Activity mActivity;
    private LinearLayout mImgLayout;
    private ImageView mImgClose;
    private String mJumpUrl;
    private boolean mIsJump;

    public WenjuanPopupDialog(Activity activity, boolean isJump,String jumpUrl) {
        super(activity);
        mIsJump=isJump;
        mJumpUrl=jumpUrl;
        mActivity=activity;
    }

    @Override
    protected void onCreate (Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // The back key and touches outside the popup are ignored.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        this.setContentView(ResourceUtil.getInstance(mActivity).getLayoutId("ln_fusion_wenjuanpopup_dialog_layout"));
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        initListener();
    }

    private void initListener() {
        mImgLayout = (LinearLayout) findViewById(ResourceUtil.getInstance(mActivity).getId("ly_wenjuanpopup_pic"));
        mImgClose = (ImageView) findViewById(ResourceUtil.getInstance(mActivity).getId("img_wenjuanpopup_close"));

        mImgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With isJump false, a tap on the picture does nothing.
                if (mIsJump) {
                    try{
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri     content_url = Uri.parse(mJumpUrl);
                        intent.setData(content_url);
                        mActivity.startActivity(intent);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });

        mImgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
