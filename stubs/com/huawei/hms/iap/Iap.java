// Stand-in for the HMS IAP entry point (com.huawei.hms.iap.Iap); not the vendor's code.
package com.huawei.hms.iap;

import android.app.Activity;

/** Entry point of in-app purchases. */
public final class Iap {

    private Iap() {
    }

    public static IapClient getIapClient(Activity activity) {
        return new IapClient(activity);
    }
}
