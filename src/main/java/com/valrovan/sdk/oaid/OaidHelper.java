package com.valrovan.sdk.oaid;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

/**
 * Gets the device's OAID from the device id service: the callback gets the OAID, or "" when the
 * service gives none or refuses.
 */
public class OaidHelper {

    private static final String TAG = "OaidHelper";

    /** Receives the OAID, "" when there is none. */
    public interface OaidCallback {
        void callback(String oaid);
    }

    public static void getOaid(Context context, final OaidCallback callback) {
        int code = MdidSdkHelper.InitSdk(context, true, new IIdentifierListener() {
            @Override
            public void OnSupport(boolean isSupport, IdSupplier supplier) {
                String oaid = isSupport && supplier != null ? supplier.getOAID() : null;
                callback.callback(oaid != null ? oaid : "");
            }
        });
        if (code != 0) {
            Log.w(TAG, "device id service refused: " + code);
            callback.callback("");
        }
    }
}
