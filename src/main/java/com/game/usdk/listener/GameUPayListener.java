/*
 * From Platform.pay, payFail carries the union backend's code, or -1 when the order request itself
 * fails.
 */
package com.game.usdk.listener;

/** Result of GameUSDK.pay. */
public interface GameUPayListener {
    void paySuccess();

    void payFail(int code, String msg);
}
