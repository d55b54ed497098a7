/*
 * Platform's default logout calls neither method; only an overriding subclass reports through it.
 */
package com.game.usdk.listener;

/** Result of GameUSDK.logout. */
public interface GameULogoutListener {
    void logoutSuccess();

    void logoutFail(int code, String msg);
}
