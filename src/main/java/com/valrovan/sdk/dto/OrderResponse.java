package com.valrovan.sdk.dto;

import com.google.gson.JsonObject;

/**
 * The placed order: check_pay, config.sku, gold and order_id, handed on to the paying platform.
 */
public class OrderResponse extends BaseResponse {
    private JsonObject data;

    public JsonObject getData() {
        return data;
    }
}
