/*
 * Platform.init passes it unchanged to the channel subclass's initPlatform, which reports through
 * it.
 */
package com.game.usdk.listener;

/** Result of GameUSDK.init. */
public interface GameUInitListener {
    void initSuccess();

    void initFail(int code, String msg);
}
