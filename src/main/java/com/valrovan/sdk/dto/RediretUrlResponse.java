/*
 * Carries one text url inside data, read through its getter.
 */
package com.valrovan.sdk.dto;

public class RediretUrlResponse extends BaseResponse {
    public RedirectUrl data;

    public static class RedirectUrl {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
