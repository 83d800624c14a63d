/*
 * Declares the static native entry points of the engine for rendering, window lifecycle, touch
 * input, ads, in-app purchase data and ratings. The class holds no state, and each call goes
 * straight to native code, which must be loaded before the first call or Java throws
 * UnsatisfiedLinkError.
 */
package com.lorvoTor.FindThePresident;

import android.content.res.AssetManager;
import android.view.Surface;

public class OgreActivityJNI
{
  public static native void create(AssetManager manager);
  public static native void initWindow(Surface surface, int w, int h, int lang, float deviceInch);
  public static native int nativeRender(int isFromGUI, int glsurfaceviewid );
  public static native float nativePostRender( int isFromGUI );
  public static native void termWindow();
  public static native void destroy();
  /**
   * `id` is the pointer index and `count` the number of pointers in the event; `MyGLSurfaceView`
   * passes y already flipped to bottom-up.
   */
  public static native void nativeOnMove(int id, int count, float xi, float yi);
  public static native void nativeOnDown(int id, int count, float xi, float yi);
  public static native void nativeOnUp(int id, int count, float xi, float yi);
  public static native int  nativeGetVolume();
  public static native int  nativeGetSound( int isyncDisplay);
  public static native int  nativeSetAskInternetRequired( int iact);
  public static native int  nativeGetShowAd();
  public static native int  nativeSetAdReady(int iact);
  public static native int  nativeSetAdClosed();
  public static native int  nativeGetShowAdReward();
  public static native int  nativeSetAdRewardReady(int iact);
  public static native int  nativeSetAdRewardClosed(int iact);
  /**
   * `bpl` is 1 when `sprices` is non-empty and 0 otherwise.
   */
  public static native void nativeSetInappData(int inapp1_state, int inappc2_state, int inapp3_state, int inapp4_state, int bpl, String sprices);
  public static native int  nativeGetInAppAsked();
  public static native int  nativeGetRateIt();
  public static native int  nativeSetRateItAccepted();
  public static native void nativeSetisp( int isp, int value );
  public static native int  nativeGetFullversion();
}
