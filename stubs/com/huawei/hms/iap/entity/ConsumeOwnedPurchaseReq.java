// Stand-in for an HMS IAP entity; not the vendor's code.
package com.huawei.hms.iap.entity;

/** Asks to consume the owned purchase with this purchase token. */
public class ConsumeOwnedPurchaseReq {

    private String purchaseToken;

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
