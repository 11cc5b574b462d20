// Stand-in for an HMS IAP entity; not the vendor's code.
package com.huawei.hms.iap.entity;

import org.json.JSONException;
import org.json.JSONObject;

/** Reads the purchase data JSON that the store signed. Absent fields read as "". */
public class InAppPurchaseData {

    private final JSONObject json;

    public InAppPurchaseData(String inAppPurchaseData) throws JSONException {
        if (inAppPurchaseData == null) {
            throw new JSONException("no purchase data");
        }
        this.json = new JSONObject(inAppPurchaseData);
    }

    public String getDeveloperPayload() {
        return json.optString("developerPayload", "");
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken", "");
    }
}
