// Stand-in for the operator's SDK (not served by any registry): the role that uploadRoleInfo reports.
package com.shunbang.dysdk.entity;

public class RoleData {
    private String cpId;
    private String appId;
    private String level;
    private String loginToken;
    private String roleId;
    private String roleName;
    private int serverId;
    private String serverName;
    private String vip;

    public RoleData setCpId(String cpId) {
        this.cpId = cpId;
        return this;
    }

    public RoleData setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public RoleData setLevel(String level) {
        this.level = level;
        return this;
    }

    public RoleData setLoginToken(String loginToken) {
        this.loginToken = loginToken;
        return this;
    }

    public RoleData setRoleId(String roleId) {
        this.roleId = roleId;
        return this;
    }

    public RoleData setRoleName(String roleName) {
        this.roleName = roleName;
        return this;
    }

    public RoleData setServerId(int serverId) {
        this.serverId = serverId;
        return this;
    }

    public RoleData setServerName(String serverName) {
        this.serverName = serverName;
        return this;
    }

    public RoleData setVip(String vip) {
        this.vip = vip;
        return this;
    }

    @Override
    public String toString() {
        return "cpId=" + cpId + " appId=" + appId + " serverId=" + serverId + " serverName=" + serverName
                + " roleId=" + roleId + " roleName=" + roleName + " level=" + level + " vip=" + vip
                + " loginToken=" + loginToken;
    }
}
