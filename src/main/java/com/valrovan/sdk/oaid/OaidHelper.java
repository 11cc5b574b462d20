package com.valrovan.sdk.oaid;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Gets the device's OAID from the device id service. The callback runs exactly once: with the
 * OAID, or with "" when the service gives none, refuses, or throws.
 */
public class OaidHelper {

    private static final String TAG = "OaidHelper";

    /** Receives the OAID, "" when there is none. */
    public interface OaidCallback {
        void callback(String oaid);
    }

    public static void getOaid(Context context, final OaidCallback callback) {
        final AtomicBoolean answered = new AtomicBoolean(false);
        try {
            int code = MdidSdkHelper.InitSdk(context, true, new IIdentifierListener() {
                @Override
                public void OnSupport(boolean isSupport, IdSupplier supplier) {
                    String oaid = null;
                    if (isSupport && supplier != null) {
                        try {
                            oaid = supplier.getOAID();
                        } catch (Throwable e) {
                            Log.w(TAG, "getOAID failed", e);
                        }
                    }
                    answer(answered, callback, oaid);
                }
            });
            if (code != 0) {
                Log.w(TAG, "device id service refused: " + code);
                answer(answered, callback, null);
            }
        } catch (Throwable e) {
            Log.w(TAG, "device id service (or the callback) failed", e);
            answer(answered, callback, null);
        }
    }

    private static void answer(AtomicBoolean answered, OaidCallback callback, String oaid) {
        if (answered.compareAndSet(false, true)) {
            callback.callback(oaid != null ? oaid : "");
        }
    }
}
