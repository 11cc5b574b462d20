// Stand-in for HMS Analytics (com.huawei.hms.analytics.HiAnalyticsTools); not the vendor's code.
package com.huawei.hms.analytics;

/** Analytics switches. */
public final class HiAnalyticsTools {

    private static volatile boolean sLogEnabled;

    private HiAnalyticsTools() {
    }

    /** Makes HiAnalyticsInstance log each event with its parameters. */
    public static void enableLog() {
        sLogEnabled = true;
    }

    static boolean isLogEnabled() {
        return sLogEnabled;
    }
}
