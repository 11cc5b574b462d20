// Stand-in for the HMS IAP failure (com.huawei.hms.iap.IapApiException); not the vendor's code.
package com.huawei.hms.iap;

import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.api.client.Status;

/** A failed IAP call, with its Status. */
public class IapApiException extends ApiException {

    private static final long serialVersionUID = 1L;

    public IapApiException(Status status) {
        super(status);
    }

    public Status getStatus() {
        return mStatus;
    }
}
