package com.valrovan.sdk.vo;

/**
 * The game's app id and secret on the SDK server.
 */
public class AppInfo {

    private String appId;
    private String appSeceret;

    public AppInfo(String appId, String appSeceret) {
        this.appId = appId;
        this.appSeceret = appSeceret;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppSeceret() {
        return appSeceret;
    }
}
