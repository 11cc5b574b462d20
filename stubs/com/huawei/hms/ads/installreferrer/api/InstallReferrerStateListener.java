// Stand-in for the HMS Ads install referrer API; not the vendor's code.
package com.huawei.hms.ads.installreferrer.api;

/** Told how the connection to the install referrer service went. */
public interface InstallReferrerStateListener {

    /** responseCode: 0 connected, 1 service unavailable, 2 feature not supported. */
    void onInstallReferrerSetupFinished(int responseCode);

    void onInstallReferrerServiceDisconnected();
}
