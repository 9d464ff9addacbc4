/*
 * Runs the engine on an OpenGL ES 2.0 surface. On every surface size change, the render thread
 * passes the new size to WimpLib.init, and calls WimpLib.initApp only the first time in the
 * process. Each frame then calls WimpLib.step.
 */
package com.quavolia.wimp;

import android.content.Context;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 引擎的绘制表面：渲染线程在尺寸确定时初始化引擎，每帧推进一步
 */
public class WimpView extends GLSurfaceView {

    /**
     * Static, so a view created later in the same process skips initApp while still calling init
     * with its own size.
     */
    private static boolean appInitialized = false;

    public WimpView(Context context) {
        super(context);
        setEGLContextClientVersion(2);
        setRenderer(new Renderer());
    }

    static class Renderer implements GLSurfaceView.Renderer {

        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        }

        public void onSurfaceChanged(GL10 gl, int width, int height) {
            WimpLib.init(width, height);
            if (!appInitialized) {
                WimpLib.initApp();
                appInitialized = true;
            }
        }

        public void onDrawFrame(GL10 gl) {
            WimpLib.step();
        }
    }
}
