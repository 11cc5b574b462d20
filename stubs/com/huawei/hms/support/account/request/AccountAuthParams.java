// Stand-in for the HMS account kit (AccountAuthParams); not the vendor's code.
package com.huawei.hms.support.account.request;

/** What a sign-in asks for. */
public class AccountAuthParams {

    /** Sign-in for a game: the player's id is what is asked for. */
    public static final AccountAuthParams DEFAULT_AUTH_REQUEST_PARAM_GAME = new AccountAuthParams("game");

    private final String scope;

    AccountAuthParams(String scope) {
        this.scope = scope;
    }

    String getScope() {
        return scope;
    }

    @Override
    public String toString() {
        return "AccountAuthParams{" + scope + "}";
    }
}
