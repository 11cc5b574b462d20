/*
 * Countdown dialog that shows minutes and seconds over five minutes. A Handler message ticks once
 * on creation and then every 1000 ms, and each tick lowers the seconds and redraws both fields.
 * Either button, or the tick after 00:00, dismisses the dialog and removes queued ticks so the
 * countdown stops.
 */
package com.valrovan.sdk.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valrovan.sdk.util.ResourceUtil;

public class RedBateGetDialogNew extends AlertDialog {
    private Context mContext;
    private Button close_btn;
    private Button get_btn;
    private TextView min;
    private TextView sec;
    /**
     * With these start values the first tick shows 04:59, since min_t 5 drops to 4 and sec_t 60 to
     * 59.
     */
    private int sec_t = 60;
    private int min_t = 5;
    //倒计时handler消息的what值
    private int COUNT_TIME = 0;

    protected RedBateGetDialogNew(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }
    public RedBateGetDialogNew(Context context, int themeResId) {
        super(context, themeResId);
        this.mContext = context;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getInstance().getLayoutId("ln_fusion_rebate_get_dialog_new"));
        initView();
    }
    private void initView() {
        min=(TextView)findViewById(ResourceUtil.getInstance().getId("ln_fusion_redbate_min"));
        sec=(TextView) findViewById(ResourceUtil.getInstance().getId("ln_fusion_redbate_sec"));
        get_btn=(Button) findViewById(ResourceUtil.getInstance().getId("get_redBate_btn_new"));
        close_btn=(Button) findViewById(ResourceUtil.getInstance().getId("close_redBate_btn_new"));
        setClickAndDate();
        // The first tick runs without delay, and each tick queues the next.
        handler.sendEmptyMessage(COUNT_TIME);
    }
    private void setClickAndDate() {
        get_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                // Without removing queued messages the handler would keep ticking after dismissal.
                handler.removeCallbacksAndMessages(null);
            }
        });
        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                handler.removeCallbacksAndMessages(null);
            }
        });
    }
    /**
     * 更新倒计时显示
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // True only on the first tick, turning the starting 5 into 4.
            if (min_t == 5) {
                min_t--;
                min.setText("0" + min_t);
            }
            // When a minute's seconds run out, sec_t resets to 60 and min_t drops by one. The tick
            // after 00:00 closes the dialog, 300 ticks after the first. "0" + min_t is enough
            // because min_t stays one digit.
            if (sec_t <= 0) {
                if(min_t==0){
                    dismiss();
                    handler.removeCallbacksAndMessages(null);
                    return;
                }
                sec_t = 60;
                min_t--;
                min.setText("0" + min_t);
            }
            //首先sec初始化为60，在开始读数，当sec为个位数时，格式化字符串的初始化应为"0"+sec
            sec_t--;
            // Two-digit values print as they are and single digits get a leading zero, so 9 shows
            // as "09".
            if (sec_t>=10) {
                sec.setText(String.valueOf(sec_t));
            } else {
                sec.setText("0" + sec_t);
            }
            //1000ms后再次执行handler，即每秒更新一次
            handler.sendEmptyMessageDelayed(COUNT_TIME, 1000);
        }
    };
}
