// Stand-in for the game's Lua side (the engine is not rebuilt here): the Lua bridge's natives.
package org.cocos2dx.lib.host;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Cocos2dxLuaJavaBridge.class)
public class ShadowCocos2dxLuaJavaBridge {

    @Implementation
    protected static int callLuaFunctionWithString(int luaFunctionId, String value) {
        NativeCalls.record("callLuaFunctionWithString", luaFunctionId, value);
        return 0;
    }

    @Implementation
    protected static int releaseLuaFunction(int luaFunctionId) {
        NativeCalls.record("releaseLuaFunction", luaFunctionId);
        return 0;
    }
}
