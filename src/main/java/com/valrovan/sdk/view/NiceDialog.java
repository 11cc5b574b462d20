package com.valrovan.sdk.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.valrovan.sdk.util.ScreenUtil;

/**
 * A small builder around a Dialog: a layout, a background, a width as a share of the screen
 * and a cancelable flag. The listener binds the views once the layout is set.
 */
public class NiceDialog {

    private final Activity activity;
    private Dialog dialog;
    private float screenWidthPercent;
    private int layoutRes;
    private int backgroundRes;
    private boolean cancel = true;
    private DialogViewListener dialogViewListener;

    public NiceDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * 0 or less keeps the layout's own width.
     */
    public NiceDialog setScreenWidthPercent(float percent) {
        this.screenWidthPercent = percent;
        return this;
    }

    public NiceDialog setLayoutRes(int layoutRes) {
        this.layoutRes = layoutRes;
        return this;
    }

    /**
     * 0 keeps the theme's background.
     */
    public NiceDialog setBackgroundRes(int backgroundRes) {
        this.backgroundRes = backgroundRes;
        return this;
    }

    public NiceDialog setCancel(boolean cancel) {
        this.cancel = cancel;
        return this;
    }

    public NiceDialog setDialogViewListener(DialogViewListener listener) {
        this.dialogViewListener = listener;
        return this;
    }

    /**
     * Builds the dialog, lets the listener bind its views and shows it.
     */
    public void show() {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layoutRes);
        dialog.setCancelable(cancel);
        dialog.setCanceledOnTouchOutside(cancel);
        Window window = dialog.getWindow();
        if (window != null) {
            if (backgroundRes != 0) {
                window.setBackgroundDrawableResource(backgroundRes);
            }
            if (screenWidthPercent > 0) {
                WindowManager.LayoutParams params = window.getAttributes();
                params.width = (int) (ScreenUtil.getScreenWidth(activity) * screenWidthPercent);
                window.setAttributes(params);
            }
        }
        if (dialogViewListener != null) {
            dialogViewListener.bindViewListener(this);
        }
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * A view of the layout, or null before {@link #show()}.
     */
    public View findViewById(int id) {
        return dialog == null ? null : dialog.findViewById(id);
    }

    public interface DialogViewListener {
        void bindViewListener(NiceDialog dialog);
    }
}
