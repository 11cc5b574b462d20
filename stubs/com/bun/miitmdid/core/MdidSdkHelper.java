// Stand-in for the MSA device id SDK (device id service); not the vendor's code.
package com.bun.miitmdid.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import java.util.UUID;

/**
 * Asks the device id service. The device's OAID is a random UUID kept in the SharedPreferences
 * file "miit_standin", created on first use, so it stays the same on the same device.
 */
public final class MdidSdkHelper {

    private static final String TAG = "MdidStandIn";
    private static final String PREFS = "miit_standin";
    private static final String KEY_OAID = "oaid";

    private MdidSdkHelper() {
    }

    /**
     * Calls listener.OnSupport(true, supplier) at once.
     *
     * @return 0, the call was made
     */
    public static int InitSdk(Context context, boolean isGetOAID, IIdentifierListener listener) {
        if (!JLibrary.isInitialized()) {
            Log.d(TAG, "InitSdk before JLibrary.InitEntry");
        }
        final String oaid = isGetOAID ? oaid(context) : null;
        listener.OnSupport(true, new IdSupplier() {
            @Override
            public String getOAID() {
                return oaid;
            }
        });
        return 0;
    }

    private static synchronized String oaid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_OAID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_OAID, id).commit();
        }
        return id;
    }
}
