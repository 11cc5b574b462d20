/*
 * Carries one game role as plain string fields with getters and setters. The game fills it and
 * passes it through ValroVanSdk.setRoleData, and the platform sends it in the role report with its
 * own channel data.
 */
package com.valrovan.sdk.vo;

/**
 * The game's role. type: "1" created, "2" level up, "3" entered the game.
 */
public class GameRoleBean {

    /**
     * Text code, not a number; the values are listed in the class comment.
     */
    private String type;
    private String roleid;
    private String rolename;
    private String level;
    /**
     * Server id kept as text under an underscored name.
     */
    private String server_id;
    private String channel;
    /**
     * Kept as text with no format check.
     */
    private String roleCreateTime;
    private String ext;
    /**
     * Its accessors are getuId and setuId.
     */
    private String uId;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getRoleid() {
        return roleid;
    }

    public void setRoleid(String roleid) {
        this.roleid = roleid;
    }

    public String getRolename() {
        return rolename;
    }

    public void setRolename(String rolename) {
        this.rolename = rolename;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getServer_id() {
        return server_id;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getRoleCreateTime() {
        return roleCreateTime;
    }

    public void setRoleCreateTime(String roleCreateTime) {
        this.roleCreateTime = roleCreateTime;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getuId() {
        return uId;
    }

    public void setuId(String uId) {
        this.uId = uId;
    }
}
