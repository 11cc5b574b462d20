/*
 * Looks up resource ids by name at runtime in the app's own package, through one shared instance.
 * The first getInstance call fixes the application context that every later lookup uses.
 */
package com.valrovan.sdk.util;

import android.content.Context;

import com.valrovan.sdk.common.CommonHolder;

/**
 * Finds the SDK's resources by name in the game's package.
 */
public class ResourceUtil {

    private static ResourceUtil instance;

    private Context context;

    private ResourceUtil(Context context) {
        // Keeps the application context, so the shared instance does not hold on to an activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Uses the context given earlier, or the current activity.
     */
    public static ResourceUtil getInstance() {
        // Once an instance exists, the current activity passed here is ignored.
        return getInstance(CommonHolder.currentActivity);
    }

    public static synchronized ResourceUtil getInstance(Context context) {
        if (instance == null) {
            instance = new ResourceUtil(context);
        }
        return instance;
    }

    private int getIdentifier(String name, String type) {
        // Returns 0 when the package has no resource of that name and type.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public int getLayoutId(String name) {
        return getIdentifier(name, "layout");
    }

    public int getId(String name) {
        return getIdentifier(name, "id");
    }

    public int getDrawableId(String name) {
        return getIdentifier(name, "drawable");
    }

    public int getStyleId(String name) {
        return getIdentifier(name, "style");
    }
}
