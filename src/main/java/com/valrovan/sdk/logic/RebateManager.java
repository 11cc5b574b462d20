/*
 * Drives the rebate popups in an activity: a floating rebate view added to the activity's window,
 * a questionnaire dialog, and a countdown-cover check. requestRebateAct fetches the activity data.
 * RebateActCallback then posts ShowFloatViewTask, ShowQuestionnaireTask and ShowRaffleTask on
 * handler, and these call back into showFloatView and showQuestionnaire. floatView is the single
 * view these paths share: showFloatView replaces it, removeFloatView detaches it and release
 * forgets it.
 */
package com.valrovan.sdk.logic;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.valrovan.sdk.common.CommonHolder;
import com.valrovan.sdk.common.RequestCallback;
import com.valrovan.sdk.dto.RebateActResponse;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;
import com.valrovan.sdk.util.Md5Util;
import com.valrovan.sdk.view.RebateFloatView;
import com.valrovan.sdk.view.WenjuanPopupDialog;
import com.valrovan.sdk.vo.GameRoleBean;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class RebateManager {

    private String logTag = "RebateManger";

    private static RebateManager instance;

    private RebateFloatView floatView;
    private GameRoleBean roleBean;

    /**
     * new Handler() binds to the Looper of the thread that first calls getInstance. The delayed
     * popup tasks therefore run on that thread, which must have a Looper.
     */
    Handler handler = new Handler();

    private RebateManager() {
    }

    public static synchronized RebateManager getInstance() {
        if (instance == null) {
            instance = new RebateManager();
        }
        return instance;
    }

    /**
     * Drops the popups still queued on the handler, the view reference and the singleton, so the
     * next getInstance returns a fresh manager. It does not detach an attached view;
     * removeFloatView does that.
     */
    public void release(){
        handler.removeCallbacksAndMessages(null);
        floatView = null;
        instance = null;
    };

    /**
     * 新红包请求相关方法
     */
    public void checkCountDownCover(final Activity activity ,String gameID){
        // The sign is the MD5 of the appid joined with a fixed suffix.
        String need_md5 = gameID+"vavSlt6Z7KOH/E70Dryl/w==";

        OkHttpClient mOkHttpClient = new OkHttpClient();
        FormBody formBody = new FormBody.Builder()
                .add("appid",gameID)
                .add("sign", Md5Util.md5(need_md5))
                .build();
        String url = CommonHolder.rebateHost + "/api/App/countDownCover";

        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();
        // enqueue runs the call on OkHttp's threads, so both callbacks run off the main thread. A
        // failure is only logged.
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                Log.e(logTag,"新红包-onFailure:"+e.toString());
            }

            @Override
            public void onResponse(Call call,final Response response) throws IOException {
                String ret = response.body().string();
                Log.e(logTag,"ret:" + ret);

                // An empty body, or either form of the not-found text, means there is no data, and
                // the method stops here.
                if (ret.isEmpty() || ret.equals("File not found.") || ret.equals("File not found")){
                    Log.e(logTag,"新红包-获取返回数据为空");
                    return;
                }

                try {
                    JSONObject dataJson = new JSONObject(ret);
                    // code is compared as text, so a numeric 200 and the string "200" both match.
                    // Any other code shows nothing.
                    String code = dataJson.get("code").toString();
                    Log.e(logTag,"code:" + code);
                    if (code.equals("200")) {
                        Log.e(logTag,"新红包-code:"+code +"-200-"+"显示红包");
                        //显示悬浮框
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The view is built on the UI thread and stored in floatView; this
                                // method adds nothing to the window itself.
                                floatView = new RebateFloatView(activity);
                            }
                        });
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    public RebateFloatView getFloatView(){
        return floatView.getRebateFloatView();
    }

    /**
     * 活动消息
     */
    public void requestRebateAct(final Activity activity, GameRoleBean gameRoleBean) {
        // The role is kept on the manager. The reply goes to RebateActCallback, which schedules
        // the popups.
        this.roleBean = gameRoleBean;
        final RequestCallback<RebateActResponse> callback = new RebateActCallback(this, activity);
        OkHttpAsyncTask okHttpAsyncTask = new OkHttpAsyncTask<>(callback, RebateActResponse.class, activity, false);
        okHttpAsyncTask.setCancelAble(false);
        okHttpAsyncTask.execute(NetMsgHandler.createRebateActRequest(gameRoleBean));
    }

    /**
     * 显示悬浮框
     */
    final void showFloatView(final Activity activity, RebateActResponse data){
        // Any earlier view is detached first. removeView throws IllegalArgumentException when that
        // view is not attached; the exception is printed and ignored, so a new view is still
        // built.
        try {
            if (floatView != null){
                activity.getWindowManager().removeView(floatView);
            }
        }catch (IllegalArgumentException e){
            e.printStackTrace();
        }

        final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        // The view lives inside the activity's own window. Not focusable, so keys stay with the
        // activity; not touch modal, so touches outside the view reach the window behind. It sits
        // on the start edge, centred vertically and sized to its content.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        layoutParams.gravity = Gravity.START|Gravity.CENTER_VERTICAL;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.format = PixelFormat.RGBA_8888;
        // The activity's window is also switched to fullscreen.
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The address is url?access_token=…&tk=…&time=…&is_vertical_open=…, built from the current
        // user's token, the reply's tk and the time in milliseconds, so each call yields a new
        // address. CommonHolder.currentUser must be set.
        floatView = new RebateFloatView(activity, layoutParams, data.data.getUrl() + "?access_token=" + CommonHolder.currentUser.getAccessToken()
                + "&tk=" + data.data.getTk() + "&time=" + System.currentTimeMillis()+"&is_vertical_open="+ data.data.getIs_vertical_open(),
                data.data.getReg_content(),data.data.getIs_red(), data.data.getTk(), "0",data.data.getStyle(),data.data.getIs_vertical_open());

        try {
            // This method is called from the handler's tasks, so addView is posted to the UI
            // thread. The view then starts its auto-hide, and opens its web view at once when
            // auto_popup is "1".
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.getWindowManager().addView(floatView, layoutParams);
                    floatView.autoHide();
                    if (data.data.getAuto_popup().equals("1")){
                        floatView.showWebView();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示问卷调查
     */
    final void showQuestionnaire(final Activity activity, RebateActResponse data){
        // Only a popup of type "questionnaire" opens a dialog, which loads popup_info's url. Any
        // exception while reading the popup info or opening the dialog is printed and ignored.
        try {
            String action  = data.data.getPopup_info().getType();
            String popUrl  = data.data.getPopup_info().getUrl();
            if (data.data.getPopup_info() != null ) {
                if (action.equals("questionnaire")){
                    new WenjuanPopupDialog(activity, true,popUrl).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeFloatView(final Activity activity){
        try {
            // Errors such as a view that is not attached are printed. floatView is kept, so
            // showWebView can still reach it.
            activity.getWindowManager().removeView(floatView);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void showWebView(){
        // Does nothing until a float view has been created.
        if (floatView != null){
            floatView.showWebView();
        }
    }
}
