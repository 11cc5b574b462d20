// Stand-in for the HMS resource loader (com.huawei.hms.utils.ResourceLoaderUtil); not the vendor's code.
package com.huawei.hms.utils;

import android.content.Context;

/** Holds the context that HMS resources are loaded from. */
public final class ResourceLoaderUtil {

    private static volatile Context sContext;

    private ResourceLoaderUtil() {
    }

    public static void setmContext(Context context) {
        sContext = context;
    }
}
