// Stand-in for the game's C++ side (the engine is not rebuilt here): AppActivity's natives.
package org.cocos2dx.lib.host;

import com.game.AppActivity;
import com.zz2217.wcyx.BuildConfig;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(AppActivity.class)
public class ShadowAppActivity extends ShadowActivity {

    /** What the game answers to nativeIsLandScape. */
    public static boolean landscape = true;

    @Implementation
    protected static boolean nativeIsDebug() {
        NativeCalls.record("nativeIsDebug");
        return BuildConfig.DEBUG;
    }

    @Implementation
    protected static boolean nativeIsLandScape() {
        NativeCalls.record("nativeIsLandScape");
        return landscape;
    }
}
