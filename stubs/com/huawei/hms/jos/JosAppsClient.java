// Stand-in for the HMS game service (com.huawei.hms.jos); not the vendor's code.
package com.huawei.hms.jos;

import android.util.Log;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.api.client.Status;

/** Initialises the game service for the app. */
public class JosAppsClient {

    private static final String TAG = "JosStandIn";

    private static int failingInits;
    private static int failStatus;

    JosAppsClient() {
    }

    /**
     * Makes the next {@code count} init calls fail with the given status code, as on a device
     * whose game service is not ready. Only a test calls this.
     */
    public static void failNextInits(int status, int count) {
        failStatus = status;
        failingInits = count;
    }

    /** Succeeds at once, with nothing to report, unless a test made it fail. */
    public Task<Void> init(AppParams appParams) {
        Log.i(TAG, "init authParams=" + appParams.getAuthParams()
                + " antiAddiction=" + (appParams.getAntiAddictionCallback() != null));
        if (failingInits > 0) {
            failingInits--;
            return Task.forException(new ApiException(new Status(failStatus, "game service not ready")));
        }
        return Task.forResult(null);
    }
}
