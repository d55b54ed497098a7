// Stand-in for the game's C++ side (the engine is not rebuilt here): UsdkActivity's natives.
package org.cocos2dx.lib.host;

import com.game.UsdkActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(UsdkActivity.class)
public class ShadowUsdkActivity {

    @Implementation
    protected static void nativeSDKExitGame() {
        NativeCalls.record("nativeSDKExitGame");
    }

    @Implementation
    protected static void nativeLoginSuccess() {
        NativeCalls.record("nativeLoginSuccess");
    }

    @Implementation
    protected static void nativeLoginFail(int code, String message) {
        NativeCalls.record("nativeLoginFail", code, message);
    }

    @Implementation
    protected static void nativeLogoutSuccess() {
        NativeCalls.record("nativeLogoutSuccess");
    }

    @Implementation
    protected static void nativeLogoutFail(int code, String message) {
        NativeCalls.record("nativeLogoutFail", code, message);
    }

    @Implementation
    protected static void nativeSDKPayCallBack(int code, String message) {
        NativeCalls.record("nativeSDKPayCallBack", code, message);
    }

    @Implementation
    protected static void nativeBindPhoneCallBack(int code) {
        NativeCalls.record("nativeBindPhoneCallBack", code);
    }
}
