/*
 * Shows a modal notice and calls a listener when it closes. show keeps the listener in a static
 * field, since it cannot travel in the Intent, and passes title and text as extras. onCreate
 * builds its layout with buildNoticeView, which the update screen reuses. The button and the back
 * key both go through close, which clears the static listener before calling it.
 */
package com.valrovan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valrovan.sdk.util.ScreenUtil;

/**
 * A notice dialog with a title, a text and a close button. Closing it, by the button or the back
 * key, calls the listener once.
 */
public class FusionNoticeDialogActivity extends Activity {

    /**
     * Extra keys shared by show and onCreate.
     */
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_TEXT = "text";

    /**
     * The listener of the notice being shown; it cannot travel in the Intent.
     */
    private static OnCloseListener listener;

    public static void show(Activity activity, String title, String text, OnCloseListener onCloseListener) {
        // Only one listener is held: a second show before the first notice closes replaces the
        // first listener.
        listener = onCloseListener;
        Intent intent = new Intent(activity, FusionNoticeDialogActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_TEXT, text);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touches outside do nothing, so only the button and the back key close it and reach the
        // listener.
        setFinishOnTouchOutside(false);

        setContentView(buildNoticeView(this, getIntent().getStringExtra(EXTRA_TITLE),
                getIntent().getStringExtra(EXTRA_TEXT), "关闭", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        close();
                    }
                }));
    }

    /**
     * A title, a scrolling text and one button below them.
     */
    static LinearLayout buildNoticeView(Activity activity, String titleText, String bodyText, String buttonText,
                                        View.OnClickListener onClick) {
        // 16 dp of padding around the view; the title gets half of it, 8 dp, below it.
        int padding = ScreenUtil.dp2px(activity, 16);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(activity);
        title.setText(titleText);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setGravity(Gravity.CENTER);
        title.setPadding(0, 0, 0, padding / 2);
        root.addView(title, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView text = new TextView(activity);
        text.setText(bodyText);
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(text);
        // Height 0 with weight 1 lets the scroll take the leftover height, so a long text scrolls
        // and the button stays in view.
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        Button button = new Button(activity);
        button.setText(buttonText);
        button.setOnClickListener(onClick);
        root.addView(button, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    @Override
    public void onBackPressed() {
        close();
    }

    private void close() {
        // The listener is taken and the field cleared before the call, so a second close, from a
        // double tap or back after the button, finds null and calls nothing. finish comes before
        // the callback.
        OnCloseListener l = listener;
        listener = null;
        finish();
        if (l != null) {
            l.onClose();
        }
    }

    public interface OnCloseListener {
        void onClose();
    }
}
