// Stand-in for the HMS game service (com.huawei.hms.jos); not the vendor's code.
package com.huawei.hms.jos;

import android.util.Log;

import com.huawei.hmf.tasks.Task;

/** Initialises the game service for the app. */
public class JosAppsClient {

    private static final String TAG = "JosStandIn";

    JosAppsClient() {
    }

    /** Succeeds at once, with nothing to report. */
    public Task<Void> init(AppParams appParams) {
        Log.i(TAG, "init authParams=" + appParams.getAuthParams()
                + " antiAddiction=" + (appParams.getAntiAddictionCallback() != null));
        return Task.forResult(null);
    }
}
