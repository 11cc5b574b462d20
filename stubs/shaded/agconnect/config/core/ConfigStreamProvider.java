// Stand-in for the AppGallery Connect config API (ConfigStreamProvider); not the vendor's code.
package shaded.agconnect.config.core;

import android.content.Context;

import java.io.InputStream;

/** Supplies the stream of the agconnect-services.json config. */
public abstract class ConfigStreamProvider {

    public ConfigStreamProvider(Context context) {
    }

    /** The config stream, or null when it cannot be opened. */
    public abstract InputStream get(Context context);
}
