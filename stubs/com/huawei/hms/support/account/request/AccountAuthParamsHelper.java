// Stand-in for the HMS account kit (AccountAuthParamsHelper); not the vendor's code.
package com.huawei.hms.support.account.request;

/** Builds AccountAuthParams from a base set. */
public class AccountAuthParamsHelper {

    private final AccountAuthParams base;

    public AccountAuthParamsHelper(AccountAuthParams base) {
        this.base = base;
    }

    public AccountAuthParams createParams() {
        return new AccountAuthParams(base.getScope());
    }
}
