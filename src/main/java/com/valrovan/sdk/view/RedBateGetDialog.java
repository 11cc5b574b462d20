/*
 * Dialog that shows a claim text and sends a claim request built from tk and type when its get
 * button is tapped. A response code of "0" shows the message in a centred toast. It then closes
 * the dialog when no next target is given, or shows the next target and swaps the get button for
 * the know button. Any other code, or a network error, only shows a toast and keeps the dialog
 * open. The close and know buttons dismiss it and turn clicks back on for the RebateFloatView
 * passed in.
 */
package com.valrovan.sdk.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.valrovan.sdk.error.SdkError;
import com.valrovan.sdk.common.NetCallback;
import com.valrovan.sdk.dto.RedBateGetResponse;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;
import com.valrovan.sdk.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 红包领取弹框
 */

public class RedBateGetDialog extends AlertDialog {
    private Context mContext;
    private Button close_btn;
    private String content;
    private String type;
    private String tk;
    private RebateFloatView mRebateFloatView;
    private TextView dialog_content;
    private Button get_btn;
    private View view;
    private TextView toast_content;
    private Button know_btn;
    private Toast toast;
    /**
     * 在显示的dialog集合
     */
    private static List<RedBateGetDialog> redBateGetDialogs = new ArrayList<>();

    /**
     * Leaves content, tk, type and the float view null, while the button handlers set up in
     * onCreate use them.
     */
    protected RedBateGetDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * 关闭所有已显示的dialog并清空集合
     */
    public static void disRedBateDialogs(){
        // Dismisses every dialog in the static list, which is shared by all instances, then
        // empties it. Entries arrive only through addRedBateGetDialog; the constructor does not
        // register the dialog.
        if (redBateGetDialogs != null){
            for (int i=0; i<redBateGetDialogs.size(); i++){
                redBateGetDialogs.get(i).dismiss();
                Log.e("lnsdk","关闭已显示的弹窗-"+i+ redBateGetDialogs.get(i));
            }
        }
        Log.e("lnsdk","红包弹窗关闭完毕，清空红包数组");
        redBateGetDialogs.clear();
    }

    /**
     * 显示的dialog添加到数组中
     */
    public static void addRedBateGetDialog(RedBateGetDialog dialog){
        // Duplicates are kept, so a dialog added twice is dismissed twice by disRedBateDialogs.
        redBateGetDialogs.add(dialog);
        Log.e("lnsdk","新增显示实例"+dialog);
    }

    /**
     * Views are built in onCreate on first show, so these values must be in place before show() is
     * called.
     */
    public RedBateGetDialog(Context context, String content, RebateFloatView rebateFloatView, String tk, String type, int themeResId) {
        super(context, themeResId);
        this.mContext = context;
        this.content = content;
        this.tk = tk;
        this.type = type;
        this.mRebateFloatView=rebateFloatView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getInstance().getLayoutId("ln_fusion_rebate_get_dialog"));
        initView();
    }

    private void initView() {
        close_btn=(Button)findViewById(ResourceUtil.getInstance().getId("redBate_get_close"));
        dialog_content=(TextView) findViewById(ResourceUtil.getInstance().getId("dialog_content"));
        get_btn=(Button) findViewById(ResourceUtil.getInstance().getId("get_redBate_btn"));
        know_btn=(Button) findViewById(ResourceUtil.getInstance().getId("get_redBate_know_btn"));
        // The toast layout is inflated once per dialog and reused by every toast below;
        // toast_content is the text inside it.
        view = LayoutInflater.from(mContext).inflate(ResourceUtil.getInstance().getLayoutId("ln_fusion_redbate_toast"), null);
        toast = new Toast(mContext);
        toast_content = (TextView) view.findViewById(ResourceUtil.getInstance().getId("toast_content"));
        setClickAndDate();
    }

    private void setClickAndDate() {
        // Text from the constructor, replaced by the next target after a successful claim.
        dialog_content.setText(content);
        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                // The close and know buttons both take these same two steps.
                mRebateFloatView.setIsCanClick(true);
            }
        });
        know_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                mRebateFloatView.setIsCanClick(true);
            }
        });
        get_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the claim request built from tk and type. An error shows its message
                // in a centered long toast and leaves the dialog open.
                OkHttpAsyncTask<RedBateGetResponse> task = new OkHttpAsyncTask<RedBateGetResponse>(new NetCallback<RedBateGetResponse>() {
                    @Override
                    public void onError(SdkError error) {
                        Log.e("lnsdk",error.getMessage());
                        toast.setView(RedBateGetDialog.this.view);
                        toast_content.setText(error.getMessage());
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.setDuration(Toast.LENGTH_LONG);
                        toast.setView(RedBateGetDialog.this.view);
                        toast.show();
                    }
                    @Override
                    public void onStart() {
                        Log.e("lnsdk","onStart");
                    }
                    @Override
                    public void onComplete(RedBateGetResponse response) {
                        Log.e("lnsdk",response.data.getMsg());
                        String code=response.data.getCode();
                        // "0" is the only code treated as success.
                        if(code.equals("0")){
                            toast.setView(RedBateGetDialog.this.view);
                            toast_content.setText(response.data.getMsg());
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.setDuration(Toast.LENGTH_LONG);
                            toast.setView(RedBateGetDialog.this.view);
                            toast.show();
                            // Checks for null and empty. With no next target the claim is
                            // finished, so the dialog closes and the float view accepts clicks
                            // again.
                            if(response.data.getNext_target()==null||response.data.getNext_target().equals("")||response.data.getNext_target().isEmpty()||response.data.getNext_target().equals(null)){
                                Log.e("lnsdk","领取-getNext_target-null"+response.data.getNext_target());
                                dismiss();
                                mRebateFloatView.setIsCanClick(true);
                            }else {
                                Log.e("lnsdk","领取-getNext_target-no-null"+response.data.getNext_target());
                                // The dialog stays open with the next target shown. Only the know
                                // button remains, and it closes the dialog.
                                dialog_content.setText(response.data.getNext_target());
                                get_btn.setVisibility(View.GONE);
                                know_btn.setVisibility(View.VISIBLE);
                            }

                        }else {
                            // On any other code the get button stays visible, so the claim can be
                            // sent again.
                            toast.setView(RedBateGetDialog.this.view);
                            toast_content.setText(response.data.getMsg());
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.setDuration(Toast.LENGTH_LONG);
                            toast.setView(RedBateGetDialog.this.view);
                            toast.show();
                        }
                    }
                }, RedBateGetResponse.class, mContext, false);
                task.setCancelAble(false);
                // The request comes from NetMsgHandler with the tk and type given to the
                // constructor.
                task.execute(NetMsgHandler.createRedBateGetRequest(tk,type));
            }
        });
    }
}
