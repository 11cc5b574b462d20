// Stand-in for the HMS account kit (AccountAuthManager); not the vendor's code.
package com.huawei.hms.support.account;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.account.service.AccountAuthService;
import com.huawei.hms.support.api.client.Status;

/** Entry point of the account kit. */
public final class AccountAuthManager {

    /** Stand-in status code: the sign-in screen gave no result. */
    private static final int NO_SIGN_IN_RESULT = 2012;

    private AccountAuthManager() {
    }

    public static AccountAuthService getService(Activity activity, AccountAuthParams params) {
        return new AccountAuthService(activity, params);
    }

    /**
     * Reads the sign-in screen's result: succeeds with the signed-in account when there is a result
     * Intent, else fails with an ApiException.
     */
    public static Task<AuthAccount> parseAuthResultFromIntent(Intent data) {
        if (data == null) {
            return Task.forException(new ApiException(new Status(NO_SIGN_IN_RESULT, "no sign-in result")));
        }
        return Task.forResult(AccountAuthService.newAccount());
    }
}
