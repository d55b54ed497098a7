/*
 * Runs ZzManager.init once per process, from Application.onCreate, and passes the application
 * itself as the context.
 */
package com.game;

import android.app.Application;

import com.ixvilia.ZzManager;

/**
 * The manifest's Application: starts the channel SDK before any activity is created.
 */
public class GameApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ZzManager.init(this);
    }
}
