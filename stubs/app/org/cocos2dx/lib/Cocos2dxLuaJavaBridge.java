// Stand-in for the cocos2d-x engine's Cocos2dxLuaJavaBridge (the engine is not rebuilt here).
package org.cocos2dx.lib;

/**
 * Calls back into Lua. Both calls live in the engine's C++; under Robolectric the shadow
 * org.cocos2dx.lib.host.ShadowCocos2dxLuaJavaBridge answers them.
 */
public class Cocos2dxLuaJavaBridge {

    public static native int callLuaFunctionWithString(int luaFunctionId, String value);

    public static native int releaseLuaFunction(int luaFunctionId);
}
