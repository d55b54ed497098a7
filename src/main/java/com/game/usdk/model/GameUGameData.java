/*
 * Plain holder of one role report, which GameUSDK.reportData hands to GameUProxyUser; Platform's
 * default reportData ignores it. Several fields have only a setter and are read back only through
 * toString.
 */
package com.game.usdk.model;

/**
 * A role report. dataType says what happened (1002-1004 are the ones the channel takes).
 */
public class GameUGameData {

    private int dataType;
    private String zoneId;
    private String zoneName;
    private String roleId;
    private String roleName;
    private String partyName;
    /**
     * vipLevel is a String, while roleLevel and power are ints, so callers must format levels
     * differently.
     */
    private String vipLevel;
    /**
     * Numeric fields that are never set read as 0, and String fields as null. Nothing here
     * validates either.
     */
    private int balance;
    private int roleLevel;
    private String roleBronLevel;
    /**
     * Both time fields are free-form strings; this class enforces no format.
     */
    private String roleCTime;
    private String roleLevelMTime;
    private int power;

    public int getDataType() { return dataType; }
    public void setDataType(int dataType) { this.dataType = dataType; }
    public String getZoneId() { return zoneId; }
    public void setZoneId(String zoneId) { this.zoneId = zoneId; }
    public String getZoneName() { return zoneName; }
    public void setZoneName(String zoneName) { this.zoneName = zoneName; }
    /**
     * roleId, partyName, balance, roleCTime and roleLevelMTime have setters only. toString is the
     * one place in this class that reads them.
     */
    public void setRoleId(String roleId) { this.roleId = roleId; }
    public String getRoleName() { return roleName; }
    public void setRoleName(String roleName) { this.roleName = roleName; }
    public void setPartyName(String partyName) { this.partyName = partyName; }
    public String getVipLevel() { return vipLevel; }
    public void setVipLevel(String vipLevel) { this.vipLevel = vipLevel; }
    public void setBalance(int balance) { this.balance = balance; }
    public int getRoleLevel() { return roleLevel; }
    public void setRoleLevel(int roleLevel) { this.roleLevel = roleLevel; }
    /** The role's level at creation; the game never sets it, so it is null. */
    public String getRoleBronLevel() { return roleBronLevel; }
    public void setRoleCTime(String roleCTime) { this.roleCTime = roleCTime; }
    public void setRoleLevelMTime(String roleLevelMTime) { this.roleLevelMTime = roleLevelMTime; }
    public int getPower() { return power; }
    public void setPower(int power) { this.power = power; }

    /**
     * Lists every field that has a setter, in declaration order, for logging. Null values print as
     * "null".
     */
    @Override
    public String toString() {
        return "GameUGameData{dataType=" + dataType + ", zoneId=" + zoneId + ", zoneName=" + zoneName
                + ", roleId=" + roleId + ", roleName=" + roleName + ", partyName=" + partyName
                + ", vipLevel=" + vipLevel + ", balance=" + balance + ", roleLevel=" + roleLevel
                + ", roleCTime=" + roleCTime + ", roleLevelMTime=" + roleLevelMTime + ", power=" + power + "}";
    }
}
