/*
 * Gates a login on the user protocol. checkLogin answers true at once when ProtocolManager reports
 * the kept version agreed; otherwise it shows one modal dialog with the protocol url and returns
 * false. The dialog field is the only state. The agree button records the version and starts the
 * SDK login again, and the decline button reports failure -109 through CallbackHandler.
 */
package com.valrovan.sdk.logic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.TextView;

import com.valrovan.sdk.open.CallbackHandler;
import com.valrovan.sdk.open.ValroVanSdk;

/**
 * Lets a login go on only after the user agreed to the current protocol.
 */
public class LoginChecker {

    private static LoginChecker instance;

    /**
     * The dialog now built. Either button sets it back to null, so the next check can build a
     * fresh one.
     */
    private AlertDialog dialog;

    private LoginChecker() {
    }

    public static synchronized LoginChecker getInstance() {
        if (instance == null) {
            instance = new LoginChecker();
        }
        return instance;
    }

    /**
     * True when the protocol is agreed. Otherwise shows it and returns false: agreeing starts the
     * login again, declining fails it with -109.
     */
    public boolean checkLogin(final Activity activity) {
        final ProtocolManager protocol = ProtocolManager.getInstance();
        if (protocol.isAgreed(activity)) {
            return true;
        }
        // A second call while the dialog is up returns false without stacking another dialog.
        if (dialog != null && dialog.isShowing()) {
            return false;
        }
        String url = protocol.getUrl() == null ? "" : protocol.getUrl();
        SpannableString message = new SpannableString("请阅读并同意用户协议后继续登录：\n" + url);
        // Turns the url in the message into a tappable web link; an empty url leaves only plain
        // text.
        Linkify.addLinks(message, Linkify.WEB_URLS);
        // Not cancelable, so back or an outside tap cannot close it; only the two buttons end it.
        dialog = new AlertDialog.Builder(activity)
                .setTitle("用户协议")
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        dialog = null;
                        protocol.agree(activity);
                        // agree() has just stored the kept version that isAgreed compares against,
                        // so the repeated checkLogin lets this login through.
                        ValroVanSdk.getInstance(activity).login(activity);
                    }
                })
                .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        dialog = null;
                        CallbackHandler.onLoginFailure(-109, "用户拒绝了用户协议");
                    }
                })
                .create();
        dialog.show();
        // Looked up after show(), when the dialog's views exist. The link movement method makes
        // the link respond to taps, and the null check covers a layout without that id.
        TextView text = (TextView) dialog.findViewById(android.R.id.message);
        if (text != null) {
            text.setMovementMethod(LinkMovementMethod.getInstance());
        }
        return false;
    }
}
