// Stand-in for the game's C++ side (the engine is not rebuilt here): LuaJavaBridge's natives.
package org.cocos2dx.lib.host;

import com.game.LuaJavaBridge;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(LuaJavaBridge.class)
public class ShadowLuaJavaBridge {

    @Implementation
    protected static void nativeBatteryChange(int battery, int batteryCharging) {
        NativeCalls.record("nativeBatteryChange", battery, batteryCharging);
    }
}
