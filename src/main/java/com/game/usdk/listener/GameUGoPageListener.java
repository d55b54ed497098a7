/*
 * Platform's default performFeature always calls performFail with code -1 and names the feature
 * id.
 */
package com.game.usdk.listener;

/** Result of GameUSDK.performFeature. */
public interface GameUGoPageListener {
    void performSuccess(int code);

    void performFail(int code, String msg);
}
