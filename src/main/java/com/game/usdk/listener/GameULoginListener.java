/*
 * Platform calls loginFail with the backend's code, or with -1 when the request fails or the
 * answer has no token.
 */
package com.game.usdk.listener;

import com.game.usdk.model.GameUser;

/** Result of GameUSDK.login: the union user once the union backend verified the login. */
public interface GameULoginListener {
    void loginSuccess(GameUser user);

    void loginFail(int code, String msg);
}
