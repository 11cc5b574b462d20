// Stand-in for the AppGallery Connect config API (ConfigLoader); not the vendor's code.
package shaded.agconnect.config.core;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** Loads the AppGallery Connect config (agconnect-services.json) from a provider. */
public final class ConfigLoader {

    private static final String TAG = "AGConnectStandIn";

    private static ConfigLoader sInstance;

    private final Context context;
    private JSONObject config;

    private ConfigLoader(Context context) {
        this.context = context;
    }

    public static synchronized ConfigLoader getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ConfigLoader(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
        }
        return sInstance;
    }

    /** Reads and parses the provider's stream now. A missing or bad config is only logged. */
    public void setSource(ConfigStreamProvider provider) {
        Context ctx = provider.getContext() != null ? provider.getContext() : context;
        InputStream in = provider.get(ctx);
        if (in == null) {
            Log.w(TAG, "agconnect-services.json is missing");
            return;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            config = new JSONObject(new String(out.toByteArray(), "UTF-8"));
            Log.i(TAG, "config loaded with " + config.length() + " sections");
        } catch (IOException e) {
            Log.w(TAG, "cannot read agconnect-services.json", e);
        } catch (JSONException e) {
            Log.w(TAG, "agconnect-services.json is not valid JSON", e);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
                // nothing to do
            }
        }
    }
}
