// Stand-in for the HMS IAP intent helper (IapClientHelper); not the vendor's code.
package com.huawei.hms.iap.util;

import android.content.Intent;

import com.huawei.hms.iap.IapStandIn;

/** Reads the result Intent of an IAP resolution screen. */
public final class IapClientHelper {

    private IapClientHelper() {
    }

    /** The return code, 0 (success) when the Intent carries none. */
    public static int parseRespCodeFromIntent(Intent intent) {
        return intent == null ? 0 : intent.getIntExtra(IapStandIn.EXTRA_RETURN_CODE, 0);
    }

    /** The carrier id, or "" when the Intent carries none. */
    public static String parseCarrierIdFromIntent(Intent intent) {
        String carrierId = intent == null ? null : intent.getStringExtra(IapStandIn.EXTRA_CARRIER_ID);
        return carrierId != null ? carrierId : "";
    }
}
