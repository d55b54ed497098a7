/*
 * Logged-in account stored in ServerUrls.currentUser. SdkManager treats it as logged in only when
 * both userId and token are non-empty.
 */
package com.ixvilia.bean;

/**
 * 登录用户
 */
public class User {

    private String token;

    private String userId;

    private String loginName;

    private String nickName;

    public User(String token, String userId, String loginName, String nickName) {
        this.token = token;
        this.userId = userId;
        this.loginName = loginName;
        this.nickName = nickName;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getNickName() {
        return nickName;
    }

    /**
     * The nickname is the only field that can change after construction.
     */
    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
}
