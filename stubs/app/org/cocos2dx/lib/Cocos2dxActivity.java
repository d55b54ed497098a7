// Stand-in for the cocos2d-x engine's Cocos2dxActivity (the engine is not rebuilt here).
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * An Activity whose content is the view that onCreateView() gives. The stand-in has no renderer,
 * so runOnGLThread queues the event on the main thread, where it runs after the current callback
 * returns, as the GL thread would run it after the current frame.
 */
public class Cocos2dxActivity extends Activity {

    private final Handler glThread = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The engine's onCreate also loads native libraries; here only this view is set.
        setContentView(onCreateView());
    }

    public Cocos2dxGLSurfaceView onCreateView() {
        return new Cocos2dxGLSurfaceView(this);
    }

    public void runOnGLThread(Runnable runnable) {
        glThread.post(runnable);
    }
}
