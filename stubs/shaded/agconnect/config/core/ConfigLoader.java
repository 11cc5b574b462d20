// Stand-in for the AppGallery Connect config API (ConfigLoader); not the vendor's code.
package shaded.agconnect.config.core;

import android.content.Context;

/** Takes the source of the AppGallery Connect config; nothing in the stand-ins reads the config. */
public final class ConfigLoader {

    private static ConfigLoader sInstance;

    private ConfigLoader() {
    }

    public static synchronized ConfigLoader getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ConfigLoader();
        }
        return sInstance;
    }

    public void setSource(ConfigStreamProvider provider) {
    }
}
