/*
 * Carries one text field, pc_login_code, inside data, read through its getter.
 */
package com.valrovan.sdk.dto;

public class GetPcLoginCodeResponse extends BaseResponse {
    public PcLoginCode data;

    public static class PcLoginCode {
        private String pc_login_code;

        public String getPc_login_code() {
            return pc_login_code;
        }
    }
}
