/*
 * Has no failure method, so a cancelled or failed exit produces no call through it.
 */
package com.game.usdk.listener;

/** Told when the player confirms the exit. */
public interface GameUExitListener {
    void exitSuccess();
}
