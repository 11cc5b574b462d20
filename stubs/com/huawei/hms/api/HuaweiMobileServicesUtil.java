// Stand-in for the HMS core utility (com.huawei.hms.api.HuaweiMobileServicesUtil); not the vendor's code.
package com.huawei.hms.api;

import android.app.Application;

/** Holds the application that the HMS kits work in. */
public final class HuaweiMobileServicesUtil {

    private static volatile Application sApplication;

    private HuaweiMobileServicesUtil() {
    }

    public static void setApplication(Application application) {
        sApplication = application;
    }
}
