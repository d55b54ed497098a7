/*
 * Mutable carrier of puid, ptoken and pdata, which Platform.loginVerifyToken posts to the union
 * backend's login path.
 */
package com.game.usdk.model;

import android.content.Context;

/**
 * The channel's user, sent to the union backend for verification.
 */
public class GameUPlatformUser {

    private String puid;
    private String ptoken;
    private String pdata;

    /**
     * The context is ignored and every field starts as null. Any field still null is left out of
     * the login request.
     */
    public GameUPlatformUser(Context context) {
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public String getPtoken() {
        return ptoken;
    }

    public void setPtoken(String ptoken) {
        this.ptoken = ptoken;
    }

    public String getPdata() {
        return pdata;
    }

    public void setPdata(String pdata) {
        this.pdata = pdata;
    }
}
