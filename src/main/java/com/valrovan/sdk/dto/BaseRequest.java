package com.valrovan.sdk.dto;

import java.util.TreeMap;

/**
 * One request to the SDK server: its path, the key that signs it, and its fields.
 */
public abstract class BaseRequest {

    private String apiUrl;
    private String appsecret;

    public String getApiUrl() {
        return apiUrl;
    }

    public void setApiUrl(String apiUrl) {
        this.apiUrl = apiUrl;
    }

    public String getAppsecret() {
        return appsecret;
    }

    public void setAppsecret(String appsecret) {
        this.appsecret = appsecret;
    }

    /**
     * The fields sent; null values are left out.
     */
    public abstract TreeMap<String, String> makeUpKeyValueMap();
}
