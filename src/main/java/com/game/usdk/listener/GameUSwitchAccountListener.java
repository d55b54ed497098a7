/*
 * Stored by GameUSDK.setSwitchAccountListener. Its two methods match those of GameULogoutListener.
 */
package com.game.usdk.listener;

/** Told when the player switches account on the channel's side. */
public interface GameUSwitchAccountListener {
    void logoutSuccess();

    void logoutFail(int code, String msg);
}
