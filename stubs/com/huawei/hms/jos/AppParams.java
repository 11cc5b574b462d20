// Stand-in for the HMS game service (com.huawei.hms.jos); not the vendor's code.
package com.huawei.hms.jos;

import com.huawei.hms.support.account.request.AccountAuthParams;

/** What JosAppsClient.init needs: the sign-in parameters and the anti-addiction callback. */
public class AppParams {

    private final AccountAuthParams authParams;
    private final AntiAddictionCallback antiAddictionCallback;

    public AppParams(AccountAuthParams authParams, AntiAddictionCallback antiAddictionCallback) {
        this.authParams = authParams;
        this.antiAddictionCallback = antiAddictionCallback;
    }

    AccountAuthParams getAuthParams() {
        return authParams;
    }

    AntiAddictionCallback getAntiAddictionCallback() {
        return antiAddictionCallback;
    }
}
