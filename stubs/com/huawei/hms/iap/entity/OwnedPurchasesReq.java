// Stand-in for an HMS IAP entity; not the vendor's code.
package com.huawei.hms.iap.entity;

/** Asks for the purchases of one price type that are owned and not yet consumed. */
public class OwnedPurchasesReq {

    private int priceType;

    /** 0: consumable, 1: non-consumable, 2: auto-renewable subscription. */
    public void setPriceType(int priceType) {
        this.priceType = priceType;
    }

    public int getPriceType() {
        return priceType;
    }
}
