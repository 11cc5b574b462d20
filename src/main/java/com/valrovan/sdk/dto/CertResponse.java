/*
 * Carries force_cert_status inside data as an int, read through its getter.
 */
package com.valrovan.sdk.dto;

public class CertResponse extends BaseResponse {
    public CertData data;

    public static class CertData {
        private int force_cert_status;

        public int getForce_cert_status() {
            return force_cert_status;
        }
    }
}
