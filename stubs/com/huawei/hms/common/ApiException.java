// Stand-in for the HMS API failure (com.huawei.hms.common.ApiException); not the vendor's code.
package com.huawei.hms.common;

import com.huawei.hms.support.api.client.Status;

/** A failed HMS call, carrying the Status that says why. */
public class ApiException extends Exception {

    private static final long serialVersionUID = 1L;

    protected final Status mStatus;

    public ApiException(Status status) {
        super(status.getStatusCode() + ": " + status.getStatusMessage());
        this.mStatus = status;
    }

    public int getStatusCode() {
        return mStatus.getStatusCode();
    }

    public String getStatusMessage() {
        return mStatus.getStatusMessage();
    }
}
