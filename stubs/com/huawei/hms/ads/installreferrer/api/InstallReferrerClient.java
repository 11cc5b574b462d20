// Stand-in for the HMS Ads install referrer API; not the vendor's code.
package com.huawei.hms.ads.installreferrer.api;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import java.io.IOException;

/**
 * Client of the app market's install referrer service. There is no app market here, so the
 * connection always finishes with "service unavailable" and the referrer is empty.
 */
public class InstallReferrerClient {

    private static final String TAG = "InstallReferrerStandIn";
    private static final int SERVICE_UNAVAILABLE = 1;

    private InstallReferrerClient() {
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(InstallReferrerStateListener listener) {
        Log.i(TAG, "no app market: service unavailable");
        listener.onInstallReferrerSetupFinished(SERVICE_UNAVAILABLE);
    }

    /** Ends the connection; with no app market there is nothing bound to release. */
    public void endConnection() {
        Log.i(TAG, "connection ended");
    }

    public ReferrerDetails getInstallReferrer() throws RemoteException, IOException {
        return new ReferrerDetails("");
    }

    /** Builds an InstallReferrerClient. */
    public static class Builder {

        Builder() {
        }

        public InstallReferrerClient build() {
            return new InstallReferrerClient();
        }
    }
}
