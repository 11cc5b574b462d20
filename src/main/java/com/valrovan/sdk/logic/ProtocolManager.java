package com.valrovan.sdk.logic;

import android.content.Context;

import com.valrovan.sdk.util.PreferenceStore;
import com.valrovan.sdk.util.StringUtils;

/**
 * Keeps the user protocol's version and url from init, and stores which version the user agreed to.
 */
public class ProtocolManager {

    private static final String STORE = "ln_protocol";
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
    }

    /**
     * True when no protocol version is kept, or the user agreed to the kept version.
     */
    public boolean isAgreed(Context context) {
        return StringUtils.isEmpty(version)
                || version.equals(new PreferenceStore(context, STORE).getString(KEY_AGREED, null));
    }

    /**
     * Records the kept version as agreed.
     */
    public void agree(Context context) {
        if (!StringUtils.isEmpty(version)) {
            new PreferenceStore(context, STORE).putString(KEY_AGREED, version);
        }
    }

    public String getUrl() {
        return url;
    }
}
