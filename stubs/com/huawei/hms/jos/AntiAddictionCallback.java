// Stand-in for the HMS game service (com.huawei.hms.jos); not the vendor's code.
package com.huawei.hms.jos;

/** Told when anti-addiction rules require the game to exit. */
public interface AntiAddictionCallback {

    void onExit();
}
