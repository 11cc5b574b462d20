// Stand-in for the HMS Ads install referrer API; not the vendor's code.
package com.huawei.hms.ads.installreferrer.api;

/** The referrer that the app was installed with. */
public class ReferrerDetails {

    private final String installReferrer;

    ReferrerDetails(String installReferrer) {
        this.installReferrer = installReferrer;
    }

    public String getInstallReferrer() {
        return installReferrer;
    }
}
