/*
 * Carries the online report answer as public fields with no getters: three times, two int flags,
 * cert_msg and expire_time.
 */
package com.valrovan.sdk.dto;

public class UploadOnlineResponse extends BaseResponse {
    public OnlineData data;

    public static class OnlineData {
        public long current_time;
        public long online_time;
        public long limit_time;
        public int is_allow_online;
        public int type;
        public String cert_msg;
        public long expire_time;
    }
}
