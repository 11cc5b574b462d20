// Stand-in for the HMS game service (com.huawei.hms.jos.JosApps); not the vendor's code.
package com.huawei.hms.jos;

import android.content.Context;

/** Entry point of the game service clients. */
public final class JosApps {

    private JosApps() {
    }

    public static JosAppsClient getJosAppsClient(Context context) {
        return new JosAppsClient();
    }

    public static AppUpdateClient getAppUpdateClient(Context context) {
        return new AppUpdateClient();
    }
}
