// Stand-in for an HMS IAP entity; not the vendor's code.
package com.huawei.hms.iap.entity;

import com.huawei.hms.support.api.client.Status;

/** Holds the Status whose resolution is the store's purchase screen. */
public class PurchaseIntentResult {

    private final Status status;

    public PurchaseIntentResult(Status status) {
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }
}
