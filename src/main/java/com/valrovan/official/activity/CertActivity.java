/*
 * Real-name certification form. showCertUI packs the server's message, both times and the two
 * flags into extras. onCreate turns the times into whole minutes left and builds the form. submit
 * checks the fields and posts them. A success stores the new CertResult in ValroVanContext and
 * closes normally. An error only shows a toast and leaves the form open. Every close goes through
 * close, which reports once to the static CertResult callback and finishes.
 */
package com.valrovan.official.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.vo.CertResult;
import com.valrovan.sdk.common.RequestCallback;
import com.valrovan.sdk.dto.CertResponse;
import com.valrovan.sdk.error.SdkError;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;
import com.valrovan.sdk.util.ScreenUtil;
import com.valrovan.sdk.util.StringUtils;

/**
 * The real-name certification screen. It shows the server's message and the time left, sends the
 * name and id number to the server, and reports how it closed to the CertResult callback: normal
 * after a successful certification, not normal by the close button, abnormal by the back key.
 */
public class CertActivity extends Activity {

    /**
     * Extra keys shared by showCertUI and onCreate.
     */
    private static final String EXTRA_CERT_MSG = "cert_msg";
    private static final String EXTRA_CURRENT_TIME = "current_time";
    private static final String EXTRA_EXPIRE_TIME = "expire_time";
    private static final String EXTRA_NEED_FINISH = "need_finish";
    private static final String EXTRA_SHOW_CLOSE = "show_close";

    /**
     * Kept to hand back to the callback as its tips.
     */
    private String certMsg;
    /**
     * Not acted on here; only passed on to the callback.
     */
    private boolean isNeedFinish;
    /**
     * Set by the first close so later closes report nothing.
     */
    private boolean closed;
    private EditText nameInput;
    private EditText idInput;

    /**
     * @param currentTime the server's time, in seconds
     * @param expireTime  when the time left runs out, in seconds
     */
    public static void showCertUI(Context context, String certMsg, long currentTime, long expireTime,
                                  boolean isNeedFinish, boolean showClose) {
        Intent intent = new Intent(context, CertActivity.class);
        intent.putExtra(EXTRA_CERT_MSG, certMsg);
        intent.putExtra(EXTRA_CURRENT_TIME, currentTime);
        intent.putExtra(EXTRA_EXPIRE_TIME, expireTime);
        intent.putExtra(EXTRA_NEED_FINISH, isNeedFinish);
        intent.putExtra(EXTRA_SHOW_CLOSE, showClose);
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or
            // Android throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setFinishOnTouchOutside(false);
        Intent intent = getIntent();
        certMsg = intent.getStringExtra(EXTRA_CERT_MSG);
        isNeedFinish = intent.getBooleanExtra(EXTRA_NEED_FINISH, false);
        // Missing extras read as 0, so both missing gives 0 seconds left.
        long secondsLeft = intent.getLongExtra(EXTRA_EXPIRE_TIME, 0) - intent.getLongExtra(EXTRA_CURRENT_TIME, 0);
        // Rounds up to whole minutes and never goes below 0: 61 s gives (61+59)/60 = 2, 60 s gives
        // 1, 0 gives 0, and -120 s gives -61/60 = -1, which max turns into 0.
        long minutesLeft = Math.max(0, (secondsLeft + 59) / 60);

        int padding = ScreenUtil.dp2px(this, 16);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(this);
        title.setText("实名认证");
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setGravity(Gravity.CENTER);
        addRow(root, title);

        TextView message = new TextView(this);
        message.setText(certMsg);
        addRow(root, message);

        TextView timeLeft = new TextView(this);
        timeLeft.setText("剩余时间：" + minutesLeft + "分钟");
        addRow(root, timeLeft);

        nameInput = new EditText(this);
        nameInput.setHint("请输入真实姓名");
        nameInput.setSingleLine(true);
        addRow(root, nameInput);

        idInput = new EditText(this);
        idInput.setHint("请输入身份证号码");
        idInput.setSingleLine(true);
        // Input stops at 18 characters.
        idInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(18)});
        addRow(root, idInput);

        Button submit = new Button(this);
        submit.setText("提交认证");
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        addRow(root, submit);

        Button close = new Button(this);
        close.setText("关闭");
        // Hidden unless the caller asked for it, so without it only a success or the back key
        // closes the screen.
        close.setVisibility(intent.getBooleanExtra(EXTRA_SHOW_CLOSE, false) ? View.VISIBLE : View.GONE);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button reports neither normal nor abnormal.
                close(false, false);
            }
        });
        addRow(root, close);
        setContentView(root);
    }

    private static void addRow(LinearLayout root, View view) {
        root.addView(view, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void submit() {
        // Trimmed, so blank input counts as empty and no request is sent.
        String name = nameInput.getText().toString().trim();
        String idNumber = idInput.getText().toString().trim();
        if (StringUtils.isEmpty(name) || StringUtils.isEmpty(idNumber)) {
            Toast.makeText(this, "请填写姓名和身份证号码", Toast.LENGTH_SHORT).show();
            return;
        }
        new OkHttpAsyncTask<>(new RequestCallback<CertResponse>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(CertResponse response) {
                // Replaces the status set at login with the server's answer to this certification.
                ValroVanContext.certResult = new CertResult(response.data.getForce_cert_status());
                close(true, false);
            }

            @Override
            public void onError(SdkError e) {
                // Falls back to a fixed message when the error has none; the form stays open for
                // another try.
                String msg = StringUtils.isEmpty(e.getMessage()) ? "认证失败，请稍后重试" : e.getMessage();
                Toast.makeText(CertActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        }, CertResponse.class, this).execute(NetMsgHandler.createCertRequest(name, idNumber));
    }

    @Override
    public void onBackPressed() {
        // The back key is the only abnormal close.
        close(false, true);
    }

    /**
     * Reports the close to the CertResult callback once, then finishes.
     */
    private void close(boolean isNormalClose, boolean isAbnormalClose) {
        // Stops a second report, for example back pressed while a success is closing the screen.
        if (closed) {
            return;
        }
        closed = true;
        // Read at close time, so a callback set after the screen opened is the one told.
        CertResult.CertCallback callback = CertResult.getCertCallback();
        if (callback != null) {
            callback.onClose(isNormalClose, isNeedFinish, isAbnormalClose, certMsg);
        }
        finish();
    }
}
