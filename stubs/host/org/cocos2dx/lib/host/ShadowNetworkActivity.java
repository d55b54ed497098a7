// Stand-in for the game's C++ side (the engine is not rebuilt here): NetworkActivity's natives.
package org.cocos2dx.lib.host;

import com.game.NetworkActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NetworkActivity.class)
public class ShadowNetworkActivity {

    @Implementation
    protected static void nativeNetworkStateChange(String state) {
        NativeCalls.record("nativeNetworkStateChange", state);
    }
}
