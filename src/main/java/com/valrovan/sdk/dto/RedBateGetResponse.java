/*
 * Carries code, msg and next_target as text inside data, read through getters.
 */
package com.valrovan.sdk.dto;

public class RedBateGetResponse extends BaseResponse {
    public RedBateGet data;

    public static class RedBateGet {
        /**
         * This code and msg sit inside data, apart from BaseResponse's code and msg, so the two
         * pairs are read separately.
         */
        private String code;
        private String msg;
        private String next_target;

        public String getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }

        public String getNext_target() {
            return next_target;
        }
    }
}
