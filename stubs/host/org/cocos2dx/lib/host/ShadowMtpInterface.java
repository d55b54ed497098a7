// Stand-in for the game's C++ side (the engine is not rebuilt here): MtpInterface's natives.
package org.cocos2dx.lib.host;

import com.game.MtpInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MtpInterface.class)
public class ShadowMtpInterface {

    @Implementation
    protected static void nativeMtpDectectResult(String s) {
        NativeCalls.record("nativeMtpDectectResult", s);
    }

    @Implementation
    protected static void nativeMtpHeartBeat(String s) {
        NativeCalls.record("nativeMtpHeartBeat", s);
    }
}
