package com.valrovan.sdk.logic;

import android.content.Context;

import com.valrovan.sdk.util.PreferenceStore;
import com.valrovan.sdk.util.StringUtils;

/**
 * Keeps the user protocol's version and url from init and which version the user agreed to.
 */
public class ProtocolManager {

    private static final String STORE = "ln_protocol";
    private static final String KEY_VERSION = "version";
    private static final String KEY_URL = "url";
    private static final String KEY_AGREED = "agreed_version";

    private static ProtocolManager instance;

    private String version;
    private String url;

    private ProtocolManager() {
    }

    public static synchronized ProtocolManager getInstance() {
        if (instance == null) {
            instance = new ProtocolManager();
        }
        return instance;
    }

    public void saveProtocol(Context context, String version, String url) {
        this.version = version;
        this.url = url;
        PreferenceStore store = new PreferenceStore(context, STORE);
        store.putString(KEY_VERSION, version);
        store.putString(KEY_URL, url);
    }

    /**
     * True when no protocol version is kept, or the user agreed to the kept version.
     */
    public boolean isAgreed(Context context) {
        PreferenceStore store = load(context);
        return StringUtils.isEmpty(version) || version.equals(store.getString(KEY_AGREED, null));
    }

    /**
     * Records the kept version as agreed.
     */
    public void agree(Context context) {
        PreferenceStore store = load(context);
        if (!StringUtils.isEmpty(version)) {
            store.putString(KEY_AGREED, version);
        }
    }

    public String getUrl() {
        return url;
    }

    /**
     * Falls back to the stored protocol when none was saved in this process.
     */
    private PreferenceStore load(Context context) {
        PreferenceStore store = new PreferenceStore(context, STORE);
        if (version == null) {
            version = store.getString(KEY_VERSION, null);
            url = store.getString(KEY_URL, null);
        }
        return store;
    }
}
