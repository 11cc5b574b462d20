// Stand-in for an HMS IAP entity; not the vendor's code.
package com.huawei.hms.iap.entity;

import java.util.List;

/** The products that a ProductInfoReq asked for. */
public class ProductInfoResult {

    private final List<ProductInfo> productInfoList;

    public ProductInfoResult(List<ProductInfo> productInfoList) {
        this.productInfoList = productInfoList;
    }

    public List<ProductInfo> getProductInfoList() {
        return productInfoList;
    }
}
