// Stand-in for an HMS IAP entity; not the vendor's code.
package com.huawei.hms.iap.entity;

/** Says the purchase was consumed. */
public class ConsumeOwnedPurchaseResult {

    public ConsumeOwnedPurchaseResult() {
    }
}
