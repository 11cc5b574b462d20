package com.valrovan.sdk.dto;

public class OrderStatusResponse extends BaseResponse {
    public OrderStatus data;

    public static class OrderStatus {
        private String order_id;
        private int is_paid;
        private long amount;

        public String getOrder_id() {
            return order_id;
        }

        public int getIs_paid() {
            return is_paid;
        }

        public long getAmount() {
            return amount;
        }
    }
}
