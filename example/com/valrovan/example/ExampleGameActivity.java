/*
 * Runs a game's side of the SDK from start to one purchase. onCreate registers the global SDK
 * listener, forwards onCreate and calls init. A successful init prints the channel label and
 * starts login. A successful login calls enterGame, which sends the role and then starts a charge.
 * Either charge outcome sets payAnswered, which a caller polls through isPayAnswered. Every
 * lifecycle and result callback is forwarded to the SDK: after super on the way up, and before
 * super on the way down.
 */
package com.valrovan.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.valrovan.sdk.open.CallbackHandler;
import com.valrovan.sdk.open.ValroVanSdk;
import com.valrovan.sdk.vo.AppInfo;
import com.valrovan.sdk.vo.GameRoleBean;
import com.valrovan.sdk.vo.PayResult;

import org.json.JSONObject;

/**
 * A game's activity as a game writes it: it sets the SDK's listeners, hands its lifecycle and
 * results to the SDK, then inits, logs in, enters the game with a role and buys one item. It prints
 * what the SDK tells it.
 */
public class ExampleGameActivity extends Activity {

    /**
     * Assigned first in onCreate; every later override dereferences it, so they rely on onCreate
     * having run.
     */
    private ValroVanSdk sdk;
    /**
     * Starts false and becomes true on either charge outcome; nothing resets it.
     */
    private boolean payAnswered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sdk = ValroVanSdk.getInstance(this);
        // Set before init and login so their answers find a listener; being static, it replaces
        // any listener set earlier.
        CallbackHandler.setSdkListener(new CallbackHandler.OnSdkListener() {
            @Override
            public void onLoginSuccess(String unionUid, String token) {
                print("login succeeded: union uid " + unionUid);
                // The role and the charge wait for this point, so they only run once a union uid
                // exists.
                enterGame();
            }

            @Override
            public void onLoginFailure(int code, String msg) {
                print("login failed: " + code + " " + msg);
            }

            @Override
            public void onLogoutSuccess() {
                print("logged out");
            }

            @Override
            public void onMethodResult(String method, JSONObject data) {
                print("method " + method + " answered " + data);
            }
        });
        sdk.onCreate(this);
        sdk.init(this, new AppInfo("2001", "3b9d5e7a1c4f6028"), new CallbackHandler.OnInitListener() {
            @Override
            public void onSuccess() {
                // The method's result is concatenated as is, so a null answer prints "null".
                print("init succeeded, channel " + sdk.invokeMethod(ExampleGameActivity.this, "getChannelLabel", ""));
                sdk.login(ExampleGameActivity.this);
            }

            @Override
            public void onFailure(int code, String desc) {
                print("init failed: " + code + " " + desc);
            }
        });
    }

    private void enterGame() {
        GameRoleBean role = new GameRoleBean();
        role.setType("3");
        role.setRoleid("10001");
        role.setRolename("Knight");
        role.setLevel("12");
        role.setServer_id("s1");
        role.setChannel("huawei");
        // Whole seconds since the epoch: for example 12345678 ms / 1000 gives "12345".
        role.setRoleCreateTime(String.valueOf(System.currentTimeMillis() / 1000));
        role.setExt("");
        // The role is sent before the charge, so the charge follows a role in the same session.
        sdk.setRoleData(this, role);
        print("role sent: " + role.getRolename() + " (" + role.getRoleid() + ") on server " + role.getServer_id());
        // Arguments are positional; the listener's two branches both end the wait that
        // isPayAnswered reports.
        sdk.charge(this, "cp-order-1", "60 gold", 600, "s1", "Knight", "12", false, "ext", "10001", "",
                new CallbackHandler.OnChargeListener() {
                    @Override
                    public void onSuccess(PayResult result) {
                        payAnswered = true;
                        print("pay succeeded on " + result.getPayIdentify());
                    }

                    @Override
                    public void onFailure(int code, String desc) {
                        payAnswered = true;
                        print("pay answered: " + code + " " + desc);
                    }
                });
    }

    public boolean isPayAnswered() {
        return payAnswered;
    }

    /**
     * The "[game] " prefix keeps the game's lines apart from the other output of the run.
     */
    private static void print(String line) {
        System.out.println("[game] " + line);
    }

    @Override
    protected void onStart() {
        super.onStart();
        sdk.onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        sdk.onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        sdk.onResume(this);
    }

    @Override
    protected void onPause() {
        // The SDK hears of teardown before the activity does, mirroring the setup callbacks above.
        sdk.onPause(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        sdk.onStop(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        sdk.onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        sdk.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        sdk.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        sdk.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
