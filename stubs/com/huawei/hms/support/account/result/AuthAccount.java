// Stand-in for the HMS account kit (AuthAccount); not the vendor's code.
package com.huawei.hms.support.account.result;

/** The signed-in account. */
public class AuthAccount {

    private final String idToken;
    private final int accountFlag;

    public AuthAccount(String idToken, int accountFlag) {
        this.idToken = idToken;
        this.accountFlag = accountFlag;
    }

    public String getIdToken() {
        return idToken;
    }

    /** 0: an HMS account. */
    public int getAccountFlag() {
        return accountFlag;
    }
}
