// Stand-in for the HMS game float window (BuoyClient); not the vendor's code.
package com.huawei.hms.jos.games.buoy;

import android.util.Log;

/** Shows or hides the game service's floating button. Only a flag here; changes are logged. */
public class BuoyClient {

    private static final String TAG = "BuoyStandIn";

    private boolean visible;

    public BuoyClient() {
    }

    public void showFloatWindow() {
        if (!visible) {
            visible = true;
            Log.i(TAG, "float window shown");
        }
    }

    public void hideFloatWindow() {
        if (visible) {
            visible = false;
            Log.i(TAG, "float window hidden");
        }
    }
}
