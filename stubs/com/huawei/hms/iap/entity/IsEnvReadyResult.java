// Stand-in for an HMS IAP entity; not the vendor's code.
package com.huawei.hms.iap.entity;

/** Says the purchase environment is ready, with the SIM carrier id (may be ""). */
public class IsEnvReadyResult {

    private final String carrierId;

    public IsEnvReadyResult(String carrierId) {
        this.carrierId = carrierId;
    }

    public String getCarrierId() {
        return carrierId;
    }
}
