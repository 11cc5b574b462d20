// Stand-in for HMS Analytics (com.huawei.hms.analytics.HiAnalyticsInstance); not the vendor's code.
package com.huawei.hms.analytics;

import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/** Logs each event and records its name, in order, for tests to read. */
public class HiAnalyticsInstance {

    private static final String TAG = "HiAnalyticsStandIn";

    private static final List<String> sRecordedEvents = new ArrayList<String>();

    HiAnalyticsInstance() {
    }

    public void onEvent(String eventName, Bundle params) {
        synchronized (sRecordedEvents) {
            sRecordedEvents.add(eventName);
        }
        if (HiAnalyticsTools.isLogEnabled()) {
            Log.i(TAG, "onEvent " + eventName + " " + params);
        } else {
            Log.d(TAG, "onEvent " + eventName);
        }
    }

    /** A copy of the names of all events recorded so far in this process, oldest first. */
    public static List<String> getRecordedEvents() {
        synchronized (sRecordedEvents) {
            return new ArrayList<String>(sRecordedEvents);
        }
    }
}
