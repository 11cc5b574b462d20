/*
 * Keeps at most one float view at a time in a shared singleton. show creates an ImageView, records
 * it with its close listener and adds it to the decor view on the UI thread; release clears both
 * fields, removes the view on the main thread and calls the listener. onCreate drops the
 * references without removing anything. A tap reads CommonHolder.initResult at click time, so a
 * later init changes which page opens.
 */
package com.valrovan.sdk.logic;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.valrovan.activity.FloatWebViewActivity;
import com.valrovan.sdk.common.CommonHolder;
import com.valrovan.sdk.util.Logger;
import com.valrovan.sdk.util.ResourceUtil;
import com.valrovan.sdk.util.ScreenUtil;
import com.valrovan.sdk.util.StringUtils;

/**
 * The SDK's float button: one small view on the left edge of the activity's content. A tap
 * opens the init result's h5 page.
 */
public class FloatManager {

    private static final String TAG = "FloatManager";
    private static final int SIZE_DP = 48;

    private static FloatManager instance;

    private View floatView;
    private CloseListener closeListener;

    private FloatManager() {
    }

    public static synchronized FloatManager getInstance() {
        if (instance == null) {
            instance = new FloatManager();
        }
        return instance;
    }

    /**
     * Forgets the view of an earlier activity.
     */
    public void onCreate() {
        floatView = null;
        closeListener = null;
    }

    /**
     * Adds the button unless one is showing.
     */
    public void show(final Activity activity, CloseListener listener) {
        // floatView is set below before the UI-thread add runs, so a second show right after the
        // first also returns here.
        if (floatView != null || activity == null) {
            return;
        }
        Logger.info.log(TAG, "show");
        closeListener = listener;
        final View view = createView(activity);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = CommonHolder.initResult == null ? null : CommonHolder.initResult.getH5Url();
                if (!StringUtils.isEmpty(url)) {
                    FloatWebViewActivity.start(activity, url);
                }
            }
        });
        floatView = view;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 48 dp converted to pixels for this screen, e.g. 144 px at density 3.0; width and
                // height are equal.
                int size = ScreenUtil.dp2px(activity, SIZE_DP);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size,
                        Gravity.START | Gravity.CENTER_VERTICAL);
                ((ViewGroup) activity.getWindow().getDecorView()).addView(view, params);
            }
        });
    }

    /**
     * Removes the button and tells its close listener; nothing when none is showing.
     */
    public void release() {
        // Fields are copied and cleared first, so a second release, or one made from inside the
        // listener, finds null and returns.
        final View view = floatView;
        CloseListener listener = closeListener;
        floatView = null;
        closeListener = null;
        if (view == null) {
            return;
        }
        Runnable remove = new Runnable() {
            @Override
            public void run() {
                if (view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
            }
        };
        // Runs at once on the main thread, else posts to it, since views may only be changed on
        // their own thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            remove.run();
        } else {
            new Handler(Looper.getMainLooper()).post(remove);
        }
        // The listener runs right away on the caller's thread, even when removal was only posted.
        if (listener != null) {
            listener.close();
        }
    }

    private View createView(Activity activity) {
        ImageView image = new ImageView(activity);
        image.setImageResource(ResourceUtil.getInstance(activity).getDrawableId("lnfusion_default_float"));
        return image;
    }

    public interface CloseListener {
        void close();
    }
}
