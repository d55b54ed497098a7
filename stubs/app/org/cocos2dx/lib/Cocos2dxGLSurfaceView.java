// Stand-in for the cocos2d-x engine's Cocos2dxGLSurfaceView (the engine is not rebuilt here).
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * The game's surface. The stand-in sets no renderer: it only takes the EGL configuration that the
 * activity chooses (setEGLConfigChooser is GLSurfaceView's own).
 */
public class Cocos2dxGLSurfaceView extends GLSurfaceView {

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
    }
}
