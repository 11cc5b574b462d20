// Stand-in for the HMS account kit (AccountAuthService); not the vendor's code.
package com.huawei.hms.support.account.service;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.result.AuthAccount;

import java.util.UUID;

/** Signs the device's account in and out. The device is always signed in to HMS here. */
public class AccountAuthService {

    private static final String TAG = "AccountStandIn";
    /** Action of the (stand-in) sign-in screen's Intent. */
    public static final String ACTION_SIGN_IN = "com.huawei.hms.account.standin.SIGN_IN";

    private final Activity activity;
    private final AccountAuthParams params;

    public AccountAuthService(Activity activity, AccountAuthParams params) {
        this.activity = activity;
        this.params = params;
    }

    /** Succeeds at once with an account holding a fresh id token. */
    public Task<AuthAccount> silentSignIn() {
        Log.i(TAG, "silentSignIn " + params);
        return Task.forResult(newAccount());
    }

    /** The Intent of the sign-in screen, for startActivityForResult. */
    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN).setPackage(activity.getPackageName());
    }

    public Task<Void> signOut() {
        Log.i(TAG, "signOut");
        return Task.forResult(null);
    }

    /** A signed-in HMS account (flag 0) with a new random id token. */
    public static AuthAccount newAccount() {
        return new AuthAccount(UUID.randomUUID().toString().replace("-", ""), 0);
    }
}
