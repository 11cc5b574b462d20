/*
 * Carries an order's state: is_paid as an int and amount as a long, read through getters.
 */
package com.valrovan.sdk.dto;

public class OrderStatusResponse extends BaseResponse {
    public OrderStatus data;

    public static class OrderStatus {
        private int is_paid;
        private long amount;

        public int getIs_paid() {
            return is_paid;
        }

        public long getAmount() {
            return amount;
        }
    }
}
