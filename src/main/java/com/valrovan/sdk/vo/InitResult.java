/*
 * Holds the server init answer under snake_case field names. Each int switch is read through a
 * boolean getter that is true only for the value 1, so 0, 2 or a missing field, which leaves the
 * int at 0, all read as off. The text fields are returned as stored and may be null.
 */
package com.valrovan.sdk.vo;

/**
 * The server init's answer: the app's switches, texts and the SDK access token.
 */
public class InitResult {

    /**
     * 1 opens login; any other value reads as closed.
     */
    private int open_login;
    private int open_pay;
    private int anti_addiction;
    /**
     * 0 when the answer leaves it out.
     */
    private int alive;
    private String login_notice;
    private String protocal_version;
    private String protocal_url;
    private String record_number;
    private String record_number_url;
    private String h5_url;
    private String vertify_key;
    /**
     * Read through isVertify, true only for 1.
     */
    private int is_vertify;
    private String access_token;
    private String ip_info;
    private String rebate_app_id;

    public boolean isOpenLogin() {
        return open_login == 1;
    }

    public boolean isOpenPay() {
        return open_pay == 1;
    }

    public boolean isAntiAddiction() {
        return anti_addiction == 1;
    }

    /**
     * Seconds between two online-time uploads.
     */
    public int getAlive() {
        // Returned as stored, with no default or minimum applied.
        return alive;
    }

    public String getLoginNotice() {
        return login_notice;
    }

    public String getProtocal_version() {
        return protocal_version;
    }

    public String getProtocal_url() {
        return protocal_url;
    }

    public String getRecord_number() {
        return record_number;
    }

    public String getRecord_number_url() {
        return record_number_url;
    }

    public String getH5Url() {
        return h5_url;
    }

    public String getVertifyKey() {
        return vertify_key;
    }

    public boolean isVertify() {
        return is_vertify == 1;
    }

    public String getAccessToken() {
        return access_token;
    }

    public String getIp_info() {
        return ip_info;
    }

    public String getRebate_app_id() {
        return rebate_app_id;
    }
}
