// Stand-in for an HMS IAP entity; not the vendor's code.
package com.huawei.hms.iap.entity;

import java.util.List;

/** Asks for the details of some products of one price type. */
public class ProductInfoReq {

    private int priceType;
    private List<String> productIds;

    /** 0: consumable, 1: non-consumable, 2: auto-renewable subscription. */
    public void setPriceType(int priceType) {
        this.priceType = priceType;
    }

    public void setProductIds(List<String> productIds) {
        this.productIds = productIds;
    }

    public List<String> getProductIds() {
        return productIds;
    }
}
