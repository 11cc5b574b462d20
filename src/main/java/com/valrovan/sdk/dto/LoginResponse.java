/*
 * Wraps a login answer whose data is the user: three text ids, a token, two int flags and a mobile
 * number, each readable only through a getter.
 */
package com.valrovan.sdk.dto;

public class LoginResponse extends BaseResponse {
    public LoginData data;

    /**
     * The logged-in user.
     */
    public static class LoginData {
        private String union_uid;
        private String game_key;
        private String session_key;
        private String token;
        private int is_new_user;
        private int force_cert_status;
        private String mobile;

        public String getUnion_uid() {
            return union_uid;
        }

        public String getGame_key() {
            return game_key;
        }

        public String getSession_key() {
            return session_key;
        }

        /**
         * The user's token for the requests that need a logged-in user.
         */
        public String getAccessToken() {
            // The token field is exposed as getAccessToken, so the accessor's name differs from
            // the field's.
            return token;
        }

        public int getIs_new_user() {
            return is_new_user;
        }

        public int getForce_cert_status() {
            return force_cert_status;
        }

        public String getMobile() {
            return mobile;
        }
    }
}
