// Stand-in for the MSA device id SDK's loader (com.bun.miitmdid.core.JLibrary); not the vendor's code.
package com.bun.miitmdid.core;

import android.content.Context;

/** Loads the device id SDK; here it only records that it was initialised. */
public final class JLibrary {

    private static volatile boolean sInitialized;

    private JLibrary() {
    }

    public static void InitEntry(Context context) {
        sInitialized = true;
    }

    static boolean isInitialized() {
        return sInitialized;
    }
}
