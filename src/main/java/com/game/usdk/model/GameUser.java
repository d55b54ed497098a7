/*
 * Immutable wrapper for the token that Platform.loginSuccess reads from the backend's login
 * answer.
 */
package com.game.usdk.model;

/**
 * The player as the union backend knows them after a verified login.
 */
public class GameUser {

    private final String token;

    public GameUser(String token) {
        this.token = token;
    }

    /** The union token the backend issued. */
    public String getToken() {
        return token;
    }
}
