package com.valrovan.sdk.agent;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Builds the fusion version that requests carry: the channel build's fusion version followed by
 * the game's version name.
 */
public class FusionVersionHelper {

    /**
     * For example "3.2.0" in a game of version "1.4" gives "3.2.0_1.4". An empty version stays
     * empty.
     */
    public static String buildVersion(Context context, String fusionVersion) {
        if (fusionVersion == null || fusionVersion.isEmpty()) {
            return "";
        }
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName == null ? fusionVersion : fusionVersion + "_" + versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return fusionVersion;
        }
    }
}
