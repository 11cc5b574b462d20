// Stand-in for HMS Analytics (com.huawei.hms.analytics.HiAnalytics); not the vendor's code.
package com.huawei.hms.analytics;

import android.content.Context;

/** Entry point of the analytics stand-in. */
public final class HiAnalytics {

    private static HiAnalyticsInstance sInstance;

    private HiAnalytics() {
    }

    /** The one analytics instance of the process, created on first use. */
    public static synchronized HiAnalyticsInstance getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new HiAnalyticsInstance();
        }
        return sInstance;
    }
}
