/*
 * Builds the single platform object by reflection on the first request, then returns that same
 * object for every later request, whatever the type.
 */
package com.game.usdk;

import android.content.Context;
import android.util.Log;

/**
 * Makes the plugins. The platform class named by UNION_PLATFORM is both the user plugin (type 1)
 * and the pay plugin (type 2): it is created once, with GameUSDK's context.
 */
public class PluginFactory {

    private static PluginFactory instance;

    /**
     * Shared result for all types. It stays null until a construction succeeds.
     */
    private Object platform;

    private PluginFactory() {
    }

    public static synchronized PluginFactory getInstance() {
        if (instance == null) {
            instance = new PluginFactory();
        }
        return instance;
    }

    /** The plugin of the type, null when the platform class cannot be made. */
    public Object initPlugin(int type) {
        if (platform == null) {
            try {
                // Needs GameUSDK.onCreate to have loaded params and set the context. The named
                // class must have a public constructor that takes one Context.
                platform = Class.forName(GameUSDK.getInstance().getParams().getString("UNION_PLATFORM"))
                        .getConstructor(Context.class).newInstance(GameUSDK.getInstance().getContext());
            } catch (Exception e) {
                // Any failure, including a missing class or constructor, is only logged. platform
                // stays null, so the next call tries again.
                Log.e("PluginFactory", "initPlugin " + type + " failed", e);
            }
        }
        return platform;
    }
}
