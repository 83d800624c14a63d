/*
 * Hosts the OpenGL surface and its renderer, which is built from the screen size, language and
 * device size. Lifecycle events are passed on to the renderer. Touches go to native code with y
 * measured from the bottom. After every touch event, the purchase states and price list held in
 * the public fields are pushed to native code.
 */
package com.lorvoTor.FindThePresident;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.Surface;

class MyGLSurfaceView extends GLSurfaceView {

    /**
     * `height` flips touch y for native code: with height 1920, a touch at y 100 is sent as 1820.
     */
    private     int     width, height;

    MyRenderer mRenderer = null;

    protected Surface   lastSurface = null;
    public    boolean wndCreate = false;
    private   int         language = 0;
    private   float       fDeviceInch = 5.0F;

    public    String      sPriceList = "";
    public int valueinapp1 = 0;
    public int valueinappc2 = 0;
    public int valueinapp3 = 0;
    public int valueinapp4 = 0;

    private   boolean     paused = false;

    public MyGLSurfaceView(Context context,
                           int w,
                           int h,
                           int     lang,
                           float   deviceinch) {
        super(context);

        width   = w;
        height  = h;
        language = lang;
        fDeviceInch = deviceinch;

        mRenderer = new MyRenderer(width, height, context, language, fDeviceInch);
        if( mRenderer != null) {
            setRenderer(mRenderer);
        }
        // Gives the renderer a back-reference to this view, and the app assets if it has none yet.
        mRenderer.glsurface = this;

        if( mRenderer.assetMgr == null ) {
            mRenderer.assetMgr = getResources().getAssets();
        }
    }

    public void myinit( ) {

        if( mRenderer != null )
            mRenderer.allAssetOk();

    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;

        if( mRenderer != null ) {
            mRenderer.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;

        if( mRenderer != null ) {
            mRenderer.onResume();
        }
    }

    /**
     * Every pointer is reported on MOVE, DOWN and UP. POINTER_DOWN and POINTER_UP report only the
     * pointer at `getActionIndex`, so extra fingers are seen individually.
     */
    @Override
    public boolean onTouchEvent(final MotionEvent event) {

        int actionCode  = event.getAction() & MotionEvent.ACTION_MASK;
        int count = event.getPointerCount();

        for (  int ii = 0; ii < count; ++ii ) {

            if (actionCode == MotionEvent.ACTION_MOVE) {
                OgreActivityJNI.nativeOnMove(ii, count, event.getX(ii), height - event.getY(ii));
            }

            if (actionCode == MotionEvent.ACTION_DOWN) {
                OgreActivityJNI.nativeOnDown(ii, count, event.getX(ii), height - event.getY(ii));
            }

            if (actionCode == MotionEvent.ACTION_UP) {
                OgreActivityJNI.nativeOnUp(ii, count, event.getX(ii), height - event.getY(ii));
            }

            // multiswipe
            if (actionCode == MotionEvent.ACTION_POINTER_DOWN && ii == event.getActionIndex()) {
                OgreActivityJNI.nativeOnDown(ii, count, event.getX(ii), height - event.getY(ii));
            }

            if (actionCode == MotionEvent.ACTION_POINTER_UP && ii == event.getActionIndex()) {
                OgreActivityJNI.nativeOnUp(ii, count, event.getX(ii), height - event.getY(ii));
            }
        }

        // The flag tells native code whether a price list is present at all.
        int bpl = 0;
        if( !sPriceList.isEmpty() ) {
            bpl = 1;
        }

        OgreActivityJNI.nativeSetInappData(valueinapp1, valueinappc2, valueinapp3, valueinapp4, bpl, sPriceList);

        // Cleared after sending so a token purchase is passed to native code only once; later
        // touches send 0.
        valueinappc2 = 0;

        return true;
    }
}
