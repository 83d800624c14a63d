/*
 * Bridges the GL thread to the native engine. allAssetOk creates the engine from assetMgr.
 * onSurfaceChanged gives the engine a window on the view's current Surface. onDrawFrame renders
 * only while the engine exists, a window exists and the activity is not paused. The window flags
 * wndCreate and lastSurface are kept on the shared MyGLSurfaceView, so glsurface must be set
 * before the first surface or draw callback.
 */
package com.lorvoTor.FindThePresident;

import android.content.Context;
import android.content.res.AssetManager;
import android.opengl.GLSurfaceView;
import android.view.Surface;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class MyRenderer implements GLSurfaceView.Renderer {

    private     int     width, height;
    private     int     language = 0;
    private     float   fDeviceInch = 5.0F;

    /**
     * Every surface and draw callback dereferences this, so it must be assigned before the GL
     * thread starts calling in.
     */
    public  MyGLSurfaceView glsurface = null;
    public  AssetManager    assetMgr = null;

    private boolean assetsOk = false;
    private boolean paused = false;

    public MyRenderer(int w,
                      int h,
                      Context context,
                      int     lang,
                      float   deviceinch) {
        width   = w;
        height  = h;
        language = lang;
        fDeviceInch = deviceinch;
    }

    /**
     * Handed assetMgr as it stands, so assetMgr must be set first. Until this runs, onDrawFrame
     * draws nothing.
     */
    public void allAssetOk() {
        OgreActivityJNI.create(assetMgr);
        assetsOk = true;
    }

    public void onPause() {
        paused = true;
    }

    public void onResume() {
        paused = false;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int w, int h) {
        Surface surface = glsurface.getHolder().getSurface();
        // A different Surface object means the old native window is gone, so it is ended before a
        // new one is made. A repeat call with the same Surface makes no second window.
        if( glsurface.wndCreate && surface != glsurface.lastSurface ) {
            OgreActivityJNI.termWindow();
            glsurface.wndCreate = false;
        }
        if( !glsurface.wndCreate ) {
            OgreActivityJNI.initWindow(surface, width, height, language, fDeviceInch);
            glsurface.lastSurface = surface;
            glsurface.wndCreate = true;
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Frames are skipped until all three hold: the engine is created, a window exists, and
        // onPause has not been followed by onResume.
        if( assetsOk && glsurface.wndCreate && !paused ) {
            OgreActivityJNI.nativeRender(0, glsurface.getId());
            OgreActivityJNI.nativePostRender(0);
        }
    }
}
