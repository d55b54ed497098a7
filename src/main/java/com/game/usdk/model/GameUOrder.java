/*
 * Mutable holder that the game fills before calling GameUSDK.pay. Platform.pay turns each field
 * into a form field of the union backend's order request.
 */
package com.game.usdk.model;

/**
 * The game's order, created at the union backend before the channel's pay screen opens.
 */
public class GameUOrder {

    /**
     * String fields left null are dropped from that request. The numeric fields are always sent,
     * as 0 when unset.
     */
    private String cpOrderId;
    private String productId;
    private String productName;
    /**
     * This is a float, so String.valueOf sends 6f as "6.0" and 0.1f as "0.1", and the backend sees
     * that text.
     */
    private float realPayMoney;
    private int radio;
    private int serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    /**
     * Kept as a String; nothing here checks that it holds only digits.
     */
    private String orderTime;
    /**
     * Sent exactly as given; this class computes no signature.
     */
    private String sign;
    private String ext;
    /**
     * Set by the caller. This class does not fill it from GameUSDK.getChildGameId.
     */
    private String childGameId;

    public String getCpOrderId() { return cpOrderId; }
    public void setCpOrderId(String cpOrderId) { this.cpOrderId = cpOrderId; }
    public String getProductId() { return productId; }
    public void setProductId(String productId) { this.productId = productId; }
    public String getProductName() { return productName; }
    public void setProductName(String productName) { this.productName = productName; }
    /** The price in yuan. */
    public float getRealPayMoney() { return realPayMoney; }
    public void setRealPayMoney(float realPayMoney) { this.realPayMoney = realPayMoney; }
    /** Game currency per yuan. */
    public int getRadio() { return radio; }
    public void setRadio(int radio) { this.radio = radio; }
    public int getServerId() { return serverId; }
    public void setServerId(int serverId) { this.serverId = serverId; }
    public String getServerName() { return serverName; }
    public void setServerName(String serverName) { this.serverName = serverName; }
    public String getRoleId() { return roleId; }
    public void setRoleId(String roleId) { this.roleId = roleId; }
    public String getRoleName() { return roleName; }
    public void setRoleName(String roleName) { this.roleName = roleName; }
    /** Milliseconds since the epoch. */
    public String getOrderTime() { return orderTime; }
    public void setOrderTime(String orderTime) { this.orderTime = orderTime; }
    public String getSign() { return sign; }
    public void setSign(String sign) { this.sign = sign; }
    /** Passed through to the game's server unchanged. */
    public String getExt() { return ext; }
    public void setExt(String ext) { this.ext = ext; }
    public String getChildGameId() { return childGameId; }
    public void setChildGameId(String childGameId) { this.childGameId = childGameId; }
}
