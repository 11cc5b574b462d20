// Stand-in for an HMS IAP entity; not the vendor's code.
package com.huawei.hms.iap.entity;

/** One product on sale. */
public class ProductInfo {

    private final String productId;

    public ProductInfo(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }
}
